/*
 * Sets up the process and holds shared services. On start it sets up crash reporting and restores
 * the saved app language from the "AppSettings" preferences. It then records the instance,
 * initializes analytics and Facebook app events, and on Android O and later creates the
 * notification channel. Other code reaches it through getInstance and uses the lazily created
 * Volley queue and analytics tracker.
 */
package com.alvorio.dailyhoroscope.helper;

import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.SharedPreferences;
import android.os.Build;

import av.app.timetravel.lite.R;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.crashlytics.android.Crashlytics;
import com.facebook.appevents.AppEventsLogger;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import io.fabric.sdk.android.Fabric;

import java.util.Locale;

/**
 * Application class holding the shared request queue and analytics tracker.
 */
public class MyApplication extends Application{

	public static final String logTag = MyApplication.class.getSimpleName();
	private RequestQueue requestQueue;

	private static GoogleAnalytics analytics;
	private static Tracker tracker;

	private static MyApplication instance;

	@Override
	public void onCreate ()
	{

		super.onCreate ();

		Fabric.with(this, new Crashlytics());
		SharedPreferences appSettings = getSharedPreferences("AppSettings", MODE_PRIVATE);

		// A stored value, even an empty one, overrides the default taken from AppConfig.
		if(appSettings.contains("AppLanguage"))
			AppConfig.appLanguage=appSettings.getString("AppLanguage", "");

		// A null or empty result falls back to a default computed the same way as in AppConfig, so
		// setAppLanguage always receives a non-empty code.
		if(AppConfig.appLanguage!=null && !AppConfig.appLanguage.isEmpty()) {
			AppUtils.setAppLanguage(AppConfig.appLanguage, this);
		} else {
			AppConfig.appLanguage = "hnp".toUpperCase(Locale.ENGLISH).equals("HNP") ? "ENG" : "hnp".toUpperCase(Locale.ENGLISH);
			AppUtils.setAppLanguage(AppConfig.appLanguage, this);
		}

		// Set only after the language setup, so getInstance returns null until onCreate reaches
		// this line.
		instance = this;
		// Must run before getDefaultTracker, which reads this field to build the tracker.
		analytics = GoogleAnalytics.getInstance(this);

		//Initializing Facebook app event Analytics sdk
		AppEventsLogger.activateApp(this);

		// The channel the reminder and push notifications are posted on.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).createNotificationChannel(
					new NotificationChannel("dh_channel_id", getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT));
		}
	}

	public static synchronized MyApplication getInstance ()
	{
		return instance;
	}

	public RequestQueue getRequestQueue()
	{
		// Created on first use from the application context, so the queue is not bound to any
		// single activity.
		if (requestQueue==null)
			requestQueue= Volley.newRequestQueue(getApplicationContext());
		return requestQueue;
	}

	public <T> void addToRequestQueue(Request<T> request)
	{
		// Every request gets the same tag, the class's simple name, so
		// RequestQueue.cancelAll(logTag) can cancel them together.
		request.setTag(logTag);
		getRequestQueue().add(request);
	}

	synchronized public Tracker getDefaultTracker() {
		// Synchronized lazy creation, so concurrent callers share one tracker built from the
		// global_tracker configuration.
		if (tracker == null) {
			tracker = analytics.newTracker(R.xml.global_tracker);
		}
		return tracker;
	}
}
