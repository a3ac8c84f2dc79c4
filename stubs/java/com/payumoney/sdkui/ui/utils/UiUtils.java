package com.payumoney.sdkui.ui.utils;

import android.content.Context;
import android.os.IBinder;
import android.view.inputmethod.InputMethodManager;

import java.util.Locale;

/** Stand-in for the PayUmoney SDK's UI helpers (stubs/, see README). */
public final class UiUtils {
    private UiUtils() {
    }

    public static void hideSoftKeyboard(Context context, IBinder windowToken) {
        ((InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(windowToken, 0);
    }

    public static String formatAmount(double amount) {
        return String.format(Locale.ENGLISH, "%.2f", amount);
    }
}
