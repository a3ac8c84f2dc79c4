package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for Firebase Messaging's message (stubs/, see README): the sender ("from"), the
 * notification body ("gcm.notification.body") and every other string extra as data.
 */
public class RemoteMessage {
    private static final String BODY = "gcm.notification.body";

    /** The notification part of a message. */
    public static class Notification {
        private final String body;

        Notification(String body) {
            this.body = body;
        }

        public String getBody() {
            return body;
        }
    }

    private final String from;
    private final Notification notification;
    private final Map<String, String> data = new HashMap<>();

    public RemoteMessage(Bundle extras) {
        from = extras.getString("from");
        notification = extras.getString(BODY) == null ? null : new Notification(extras.getString(BODY));
        for (String key : extras.keySet()) {
            if (!key.equals("from") && !key.equals(BODY) && extras.get(key) instanceof String) {
                data.put(key, extras.getString(key));
            }
        }
    }

    public String getFrom() {
        return from;
    }

    public Map<String, String> getData() {
        return data;
    }

    public Notification getNotification() {
        return notification;
    }
}
