package com.vellator.kameapp.util.notifications;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.vellator.kameapp.util.Preferences;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the received pushes as one notification of the app, listing every message since the app
 * was last opened, with the sound and vibration the profile switches ask for.
 */
public class PushNotificationsReceiver {

    private static final int NOTIFICATION_ID = 1;

    /**
     * Messages of the pushes received since the last resetInfo.
     */
    private static final List<String> sMessages = new ArrayList<>();

    /**
     * Nothing is shown while the profile's disable switch is on. Tapping the notification starts
     * openIntent.
     */
    public static void showNotification(Context context, String title, String message, Intent openIntent) {
        if (Preferences.getBoolean(Preferences.KEY_NOTIFICATION_DISABLE)) {
            return;
        }
        boolean sound = Preferences.getBoolean(Preferences.KEY_NOTIFICATION_SOUND);
        boolean vibration = Preferences.getBoolean(Preferences.KEY_NOTIFICATION_VIBRATION);
        sMessages.add(message);
        CharSequence appName = context.getApplicationInfo().loadLabel(context.getPackageManager());

        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // From API 26 sound and vibration belong to the channel, so each combination has its own.
        String channelId = "push" + (sound ? "_sound" : "") + (vibration ? "_vibration" : "");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(channelId, appName, NotificationManager.IMPORTANCE_DEFAULT);
            if (!sound) {
                channel.setSound(null, null);
            }
            channel.enableVibration(vibration);
            manager.createNotificationChannel(channel);
        }

        NotificationCompat.InboxStyle style = new NotificationCompat.InboxStyle();
        for (String line : sMessages) {
            style.addLine(line);
        }
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelId)
                .setSmallIcon(android.R.drawable.stat_notify_chat)
                .setContentTitle(title != null ? title : appName)
                .setContentText(message)
                .setStyle(style)
                .setNumber(sMessages.size())
                .setAutoCancel(true)
                .setDefaults((sound ? NotificationCompat.DEFAULT_SOUND : 0) | (vibration ? NotificationCompat.DEFAULT_VIBRATE : 0))
                .setContentIntent(PendingIntent.getActivity(context, 0, openIntent,
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        manager.notify(NOTIFICATION_ID, builder.build());
    }

    /**
     * Forgets the messages received so far and removes the app's notifications.
     */
    public static void resetInfo(Context context) {
        sMessages.clear();
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
    }
}
