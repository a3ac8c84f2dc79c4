package com.facebook.notifications;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Facebook's in-app notification cards (stubs/, see README): a push carrying a
 * "fb_push_card" payload is a card; presented cards are kept in memory, nothing is drawn.
 */
public final class NotificationsManager {
    static final List<Bundle> presented = new ArrayList<>();

    private NotificationsManager() {
    }

    public static boolean canPresentCard(Bundle payload) {
        return payload.containsKey("fb_push_card");
    }

    public static void presentNotification(Context context, Bundle payload, Intent fallback) {
        presented.add(payload);
    }
}
