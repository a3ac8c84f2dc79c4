package com.payumoney.core.analytics;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/** Stand-in for the PayUmoney SDK's event tracker (stubs/, see README): events kept in memory. */
public final class AnalyticsTracker {
    static final List<String> events = new ArrayList<>();

    private AnalyticsTracker() {
    }

    public static void trackEvent(Context context, String event, HashMap<String, Object> values, String channel) {
        events.add(channel + ":" + event + values);
    }
}
