package com.google.android.gms.analytics;

import android.content.Context;

/** Stand-in for Google Analytics (stubs/, see README): trackers keep their hits in memory. */
public class GoogleAnalytics {
    private static final GoogleAnalytics instance = new GoogleAnalytics();

    public static GoogleAnalytics getInstance(Context context) {
        return instance;
    }

    public Tracker newTracker(int configResId) {
        return new Tracker();
    }
}
