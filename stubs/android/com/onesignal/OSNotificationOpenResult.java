// Stand-in for com.onesignal.OSNotificationOpenResult (OneSignal 3 SDK, a push service not had
// here): a push the user opened.
package com.onesignal;

public class OSNotificationOpenResult {
    public OSNotification notification;
}
