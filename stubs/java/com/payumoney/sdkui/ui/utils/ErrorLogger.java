package com.payumoney.sdkui.ui.utils;

import android.util.Log;

/** Stand-in for the PayUmoney SDK's error logger (stubs/, see README): writes to the log. */
public final class ErrorLogger {
    private static final ErrorLogger instance = new ErrorLogger();

    public static ErrorLogger getInstance() {
        return instance;
    }

    public void logException(String tag, Exception e) {
        Log.e("PayUmoney", tag, e);
    }
}
