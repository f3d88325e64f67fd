// Stand-in for com.onesignal.OneSignal (OneSignal 3 SDK, a push service not had here): init keeps
// the app's handlers, which a test gets from getNotificationReceivedHandler /
// getNotificationOpenedHandler to deliver a push; tags and clearing are written to the log.
package com.onesignal;

import android.content.Context;
import android.util.Log;

public class OneSignal {

    private static final String TAG = "OneSignal";

    private static NotificationOpenedHandler openedHandler;
    private static NotificationReceivedHandler receivedHandler;

    public enum OSInFocusDisplayOption {
        Notification
    }

    public interface NotificationOpenedHandler {
        void notificationOpened(OSNotificationOpenResult result);
    }

    public interface NotificationReceivedHandler {
        void notificationReceived(OSNotification notification);
    }

    public interface IdsAvailableHandler {
        void idsAvailable(String userId, String registrationId);
    }

    public static class Builder {
        private NotificationOpenedHandler openedHandler;
        private NotificationReceivedHandler receivedHandler;
        private OSInFocusDisplayOption displayOption;

        public Builder setNotificationOpenedHandler(NotificationOpenedHandler handler) {
            openedHandler = handler;
            return this;
        }

        public Builder setNotificationReceivedHandler(NotificationReceivedHandler handler) {
            receivedHandler = handler;
            return this;
        }

        public Builder inFocusDisplaying(OSInFocusDisplayOption option) {
            displayOption = option;
            return this;
        }

        public void init() {
            OneSignal.openedHandler = openedHandler;
            OneSignal.receivedHandler = receivedHandler;
            Log.i(TAG, "init, in focus: " + displayOption);
        }
    }

    public static Builder startInit(Context context) {
        return new Builder();
    }

    public static void clearOneSignalNotifications() {
        Log.i(TAG, "clearOneSignalNotifications");
    }

    /** There is no push service here, so there are no ids: the handler gets nulls. */
    public static void idsAvailable(IdsAvailableHandler handler) {
        handler.idsAvailable(null, null);
    }

    public static void sendTag(String key, String value) {
        Log.i(TAG, "sendTag " + key + "=" + value);
    }

    public static NotificationOpenedHandler getNotificationOpenedHandler() {
        return openedHandler;
    }

    public static NotificationReceivedHandler getNotificationReceivedHandler() {
        return receivedHandler;
    }
}
