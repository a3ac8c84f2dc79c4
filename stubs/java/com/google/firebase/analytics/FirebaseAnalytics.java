package com.google.firebase.analytics;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Stand-in for Firebase Analytics (stubs/, see README): keeps events and properties in memory. */
public class FirebaseAnalytics {
    private static final FirebaseAnalytics instance = new FirebaseAnalytics();
    public final List<String> events = new ArrayList<>();
    public final Map<String, String> userProperties = new HashMap<>();
    public String currentScreen;

    public static final class Event {
        public static final String LOGIN = "login";
        public static final String SIGN_UP = "sign_up";
        public static final String SELECT_CONTENT = "select_content";
        public static final String CHECKOUT_PROGRESS = "checkout_progress";
    }

    public static final class Param {
        public static final String SIGN_UP_METHOD = "sign_up_method";
        public static final String ITEM_ID = "item_id";
        public static final String ITEM_NAME = "item_name";
        public static final String CONTENT_TYPE = "content_type";
        public static final String CAMPAIGN = "campaign";
    }

    public static FirebaseAnalytics getInstance(Context context) {
        return instance;
    }

    public void logEvent(String name, Bundle params) {
        // Only the name is kept; parameters are dropped and nothing is sent, unlike the real
        // logEvent.
        events.add(name);
    }

    public void setCurrentScreen(Activity activity, String screenName, String screenClassOverride) {
        // The activity and class override are ignored.
        currentScreen = screenName;
    }

    public void setUserProperty(String name, String value) {
        userProperties.put(name, value);
    }
}
