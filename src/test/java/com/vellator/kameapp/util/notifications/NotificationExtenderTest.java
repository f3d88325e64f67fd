/*
 * Drives the OneSignal handlers the app registers. A received invitation push refreshes the
 * dashboard's event and news bubbles and posts a system notification, which MainActivity clears on
 * resume; with notifications disabled nothing is posted. Opening the push goes through
 * LandingActivity to EventDetailActivity for that event, and initPushMessaging sends a tag for
 * each stored channel. The event is created by another user, so it counts as new for me.
 */
package com.vellator.kameapp.util.notifications;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.onesignal.OSNotification;
import com.onesignal.OSNotificationOpenResult;
import com.onesignal.OSNotificationPayload;
import com.onesignal.OneSignal;
import com.vellator.kameapp.AppTest;
import com.vellator.kameapp.KameApplication;
import com.vellator.kameapp.R;
import com.vellator.kameapp.activity.detail.EventDetailActivity;
import com.vellator.kameapp.activity.landing.LandingActivity;
import com.vellator.kameapp.activity.main.MainActivity;
import com.vellator.kameapp.util.Preferences;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.util.Collections;

public class NotificationExtenderTest extends AppTest {

    @Test // a received push refreshes the badges and is shown until the main screen resumes; opening it opens the event
    public void push() throws Exception {
        String me = signIn();
        String owner = signIn();
        as(me);
        // An ActivityController is kept so the screen can be paused and resumed later.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        View d = main.get().getSupportFragmentManager().findFragmentByTag("Dashboard").getView();
        TextView events = d.findViewById(R.id.events_bubble_label), news = d.findViewById(R.id.news_bubble_label);
        // Both bubbles must first settle at 0, so the later "1|1" is caused by the push.
        waitFor(() -> events.getText().equals("0") && news.getText().equals("0"));
        as(owner);
        // The owner creates the event and invites me; its id goes into the payload as a string.
        String id = String.valueOf(create("Pachanga " + me, 24, me).id);
        as(me);
        OSNotification push = new OSNotification();
        push.payload = new OSNotificationPayload();
        push.payload.body = "Te han invitado";
        push.payload.additionalData = new JSONObject().put("event", id).put("loc-key", "INVITED");
        // The handler is reached through OneSignal's static getter, so the test calls what the app
        // registered.
        OneSignal.getNotificationReceivedHandler().notificationReceived(push);
        waitFor(() -> text(d, R.id.events_bubble_label, R.id.news_bubble_label).equals("1|1"));
        NotificationManager manager = main.get().getSystemService(NotificationManager.class);
        assertEquals("Te han invitado", shadowOf(manager).getAllNotifications().get(0).extras.getString(Notification.EXTRA_TEXT));
        // Resuming MainActivity removes the posted notification.
        main.pause().resume();
        assertEquals(0, shadowOf(manager).size());
        Preferences.putBoolean(Preferences.KEY_NOTIFICATION_DISABLE, true);
        OneSignal.getNotificationReceivedHandler().notificationReceived(push);
        // With KEY_NOTIFICATION_DISABLE set, the same push posts nothing.
        assertEquals(0, shadowOf(manager).size());
        OSNotificationOpenResult opened = new OSNotificationOpenResult();
        opened.notification = push;
        OneSignal.getNotificationOpenedHandler().notificationOpened(opened);
        // Opening starts LandingActivity; building it is what starts the event detail.
        Robolectric.buildActivity(LandingActivity.class, started(LandingActivity.class.getName())).setup();
        Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(EventDetailActivity.class.getName(), open.getComponent().getClassName());
        // Exactly one activity followed, the detail.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        Activity detail = Robolectric.buildActivity(EventDetailActivity.class, open).setup().get();
        waitFor(() -> text(detail, R.id.event_name).equals("Pachanga " + me));
        Preferences.putStringsArray(Preferences.KEY_CHANNELS, Collections.singleton("public-" + id));
        KameApplication.getApplication().initPushMessaging();
        // Each stored channel becomes a "sendTag <channel>=true" entry in the OneSignal log.
        assertTrue(ShadowLog.getLogsForTag("OneSignal").stream().anyMatch(l -> l.msg.equals("sendTag public-" + id + "=true")));
    }
}
