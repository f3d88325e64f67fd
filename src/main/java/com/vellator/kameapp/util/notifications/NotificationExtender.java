package com.vellator.kameapp.util.notifications;

import android.content.Context;
import android.content.Intent;

import com.google.common.base.Strings;
import com.google.gson.Gson;
import com.onesignal.OSNotification;
import com.onesignal.OSNotificationOpenResult;
import com.onesignal.OneSignal;
import com.vellator.kameapp.activity.landing.LandingActivity;
import com.vellator.kameapp.activity.main.MainActivity;
import com.vellator.kameapp.util.notifications.models.AlertPayload;

/**
 * OneSignal's handler of received and opened pushes. A push's additionalData is an AlertPayload;
 * when it names an event, opening the push opens that event through LandingActivity, with the
 * payload's loc-key as the notification category.
 */
public class NotificationExtender implements OneSignal.NotificationOpenedHandler, OneSignal.NotificationReceivedHandler {

    private final Context mContext;

    public NotificationExtender(Context context) {
        mContext = context;
    }

    /**
     * Refreshes the badges of a live main screen and shows the push as the app's notification.
     */
    @Override
    public void notificationReceived(OSNotification notification) {
        MainActivity.onPushReceived();
        PushNotificationsReceiver.showNotification(mContext, notification.payload.title,
                notification.payload.body, getOpenIntent(notification));
    }

    @Override
    public void notificationOpened(OSNotificationOpenResult result) {
        mContext.startActivity(getOpenIntent(result.notification));
    }

    private Intent getOpenIntent(OSNotification notification) {
        Intent intent = new Intent(mContext, LandingActivity.class);
        // Started from the application context, outside any task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (notification.payload.additionalData != null) {
            AlertPayload alert = new Gson().fromJson(notification.payload.additionalData.toString(), AlertPayload.class);
            if (alert.getEvent() != null) {
                intent.putExtra("com.vellator.extras.NOTIFICATION_CATEGORY", Strings.nullToEmpty(alert.getLoc_key()));
                intent.putExtra("com.vellator.extras.EVENT", alert.getEvent());
            }
        }
        return intent;
    }
}
