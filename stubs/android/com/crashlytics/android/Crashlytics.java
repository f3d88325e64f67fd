// Stand-in for com.crashlytics.android.Crashlytics (Fabric's crash reporting kit, a service not
// had here): what the app would send to Crashlytics is written to the log.
package com.crashlytics.android;

import android.util.Log;

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {

    private static final String TAG = "Crashlytics";

    public static void log(int priority, String tag, String msg) {
        Log.println(priority, tag, msg);
    }

    public static void logException(Throwable throwable) {
        Log.e(TAG, "logException", throwable);
    }

    public static void setUserName(String name) {
        Log.i(TAG, "setUserName " + name);
    }
}
