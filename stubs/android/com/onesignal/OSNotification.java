// Stand-in for com.onesignal.OSNotification (OneSignal 3 SDK, a push service not had here): a
// received push.
package com.onesignal;

public class OSNotification {
    public OSNotificationPayload payload;
}
