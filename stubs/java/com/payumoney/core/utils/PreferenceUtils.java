package com.payumoney.core.utils;

import android.content.Context;

/** Stand-in for the PayUmoney SDK's preferences (stubs/, see README). */
public final class PreferenceUtils {
    private PreferenceUtils() {
    }

    public static void putString(Context context, String key, String value) {
        context.getSharedPreferences("payumoney", Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }
}
