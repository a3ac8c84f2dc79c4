package com.firebase.jobdispatcher;

import android.content.Context;

/** Stand-in for Firebase JobDispatcher's Play services driver (stubs/, see README): runs jobs in this app. */
public class GooglePlayDriver {
    final Context context;

    public GooglePlayDriver(Context context) {
        this.context = context;
    }
}
