package com.alvorio.dailyhoroscope;

import com.alvorio.dailyhoroscope.helper.MyApplication;
import com.facebook.internal.FacebookInitProvider;

import org.robolectric.Robolectric;

/**
 * Stand-in for the host's start-up (stubs/start, see README), named in robolectric.properties for
 * the start and the tests: Android creates the manifest's content providers before
 * Application.onCreate, Robolectric's test runs don't, so this does it for the one the app has,
 * facebook-core's FacebookInitProvider, then runs the app's own MyApplication; then it registers
 * the Play Store billing stand-in for the store's BIND intent, as the device has it.
 */
public class HostApplication extends MyApplication {
    @Override
    public void onCreate() {
        Robolectric.buildContentProvider(FacebookInitProvider.class).create("av.app.timetravel.lite.FacebookInitProvider");
        super.onCreate();
        PlayBillingStandIn.install(this, new PlayBillingStandIn());
    }
}
