// Stand-in for com.google.android.gms.analytics.GoogleAnalytics (Google Analytics of Play
// services, not served here): hands out trackers that write their hits to the log.
package com.google.android.gms.analytics;

import android.content.Context;

public class GoogleAnalytics {

    public static GoogleAnalytics getInstance(Context context) {
        return new GoogleAnalytics();
    }

    public Tracker newTracker(int configResId) {
        return new Tracker();
    }
}
