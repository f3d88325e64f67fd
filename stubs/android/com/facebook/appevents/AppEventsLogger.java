// Stand-in for com.facebook.appevents.AppEventsLogger (Facebook SDK app events, a service not had
// here): the app activation is written to the log.
package com.facebook.appevents;

import android.app.Application;
import android.util.Log;

public class AppEventsLogger {

    public static void activateApp(Application application) {
        Log.i("AppEventsLogger", "activateApp " + application.getPackageName());
    }
}
