// Stand-in for com.onesignal.OSNotificationPayload (OneSignal 3 SDK, a push service not had
// here): what a push carries.
package com.onesignal;

import org.json.JSONObject;

public class OSNotificationPayload {
    public String title;
    public String body;
    public JSONObject additionalData;
}
