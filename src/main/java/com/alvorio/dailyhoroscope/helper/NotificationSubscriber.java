package com.alvorio.dailyhoroscope.helper;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessaging;

/**
 * Records purchase flags in the "AppSettings" preferences and maps their combination to one topic
 * name.
 */
public class NotificationSubscriber {

	public NotificationSubscriber() {

	}

	// Stores a purchase flag under the given key
	public void savePurchase(Activity activity, String type) {
		SharedPreferences prefs;
		try {
			// This is the same preferences file MyApplication reads the language from.
			prefs = activity.getSharedPreferences("AppSettings", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = prefs.edit();
			editor.putBoolean(type, true);
			// commit() writes synchronously, so the flag is stored before a later
			// reportPurchaseStatus reads it.
			editor.commit();
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
	}

	// Subscribes to the messaging topic matching the stored purchases

	public void reportPurchaseStatus(Activity activity) {

		// Keys must match the type strings passed to savePurchase. Keys that were never saved read
		// as false.
		SharedPreferences preferences = activity.getSharedPreferences("AppSettings", Context.MODE_PRIVATE);

		// The three flags give eight combinations, each with its own branch below, so exactly one
		// branch runs per call.
		boolean isPurchasedDailyHoroscope = preferences.getBoolean("daily_horoscope_report", false);
		Log.d("Subscriptions", "isPurchasedDailyHoroscope " + isPurchasedDailyHoroscope);

		boolean isPurchasedIndepthHoroscopeReport = preferences.getBoolean("in_depth_horoscope_report.749", false);
		Log.d("Subscriptions", "isPurchasedIndepthHoroscopeReport " + isPurchasedIndepthHoroscopeReport);

		boolean isPurchasedHoroscopeMatchingReport = preferences.getBoolean("horoscope_matching_report", false);
		Log.d("Subscriptions", "isPurchasedHoroscopeMatchingReport " + isPurchasedHoroscopeMatchingReport);

		// Daily Horoscope is true
		if (isPurchasedDailyHoroscope && !isPurchasedIndepthHoroscopeReport && !isPurchasedHoroscopeMatchingReport) {
			FirebaseMessaging.getInstance().a("PurchasedDailyHoroscope");
		}
		// In-Depth Horoscope report is true
		else if (!isPurchasedDailyHoroscope && isPurchasedIndepthHoroscopeReport && !isPurchasedHoroscopeMatchingReport) {
			FirebaseMessaging.getInstance().a("PurchasedIndepthHoroscopeReport");

		}
		// Horoscope Matching report is true
		else if (!isPurchasedDailyHoroscope && !isPurchasedIndepthHoroscopeReport && isPurchasedHoroscopeMatchingReport) {
			FirebaseMessaging.getInstance().a("PurchasedHoroscopeMatchingReport");

		}
		// Both Daily Horoscope and In-Depth reports are true
		else if (isPurchasedDailyHoroscope && isPurchasedIndepthHoroscopeReport && !isPurchasedHoroscopeMatchingReport) {
			// b receives the single-purchase topic names covered by this combination.
			FirebaseMessaging.getInstance().a("PurchasedDailyHoroscopeAndPurchasedIndepthHoroscopeReport");

			FirebaseMessaging.getInstance().b("PurchasedDailyHoroscope");
			FirebaseMessaging.getInstance().b("PurchasedIndepthHoroscopeReport");
		}
		// Daily horoscope and Horoscope Matching report are true
		else if (isPurchasedDailyHoroscope && !isPurchasedIndepthHoroscopeReport && isPurchasedHoroscopeMatchingReport) {
			FirebaseMessaging.getInstance().a("PurchasedDailyHoroscopeAndPurchasedHoroscopeMatchingReport");

			FirebaseMessaging.getInstance().b("PurchasedDailyHoroscope");
			FirebaseMessaging.getInstance().b("PurchasedHoroscopeMatchingReport");
		}
		// InDepth horoscope and Horoscope Matching report are true
		else if (!isPurchasedDailyHoroscope && isPurchasedIndepthHoroscopeReport && isPurchasedHoroscopeMatchingReport) {

			FirebaseMessaging.getInstance().a("PurchasedIndepthHoroscopeReportAndPurchasedHoroscopeMatchingReport");
			FirebaseMessaging.getInstance().b("PurchasedIndepthHoroscopeReport");
			FirebaseMessaging.getInstance().b("PurchasedHoroscopeMatchingReport");
		}
		// Daily Horoscope , In-Depth Horoscope Report and Horoscope
		// Matching report are true
		else if (isPurchasedDailyHoroscope && isPurchasedIndepthHoroscopeReport && isPurchasedHoroscopeMatchingReport) {
			// b receives all six topic names of the smaller combinations contained in this one.
			FirebaseMessaging.getInstance().a("PurchasedDailyHoroscopeAndPurchasedIndepthHoroscopeReportAndPurchasedHoroscopeMatchingReport");

			FirebaseMessaging.getInstance().b("PurchasedDailyHoroscope");
			FirebaseMessaging.getInstance().b("PurchasedIndepthHoroscopeReport");
			FirebaseMessaging.getInstance().b("PurchasedHoroscopeMatchingReport");
			FirebaseMessaging.getInstance().b("PurchasedDailyHoroscopeAndPurchasedIndepthHoroscopeReport");
			FirebaseMessaging.getInstance().b("PurchasedDailyHoroscopeAndPurchasedHoroscopeMatchingReport");
			FirebaseMessaging.getInstance().b("PurchasedIndepthHoroscopeReportAndPurchasedHoroscopeMatchingReport");
		} else if (!isPurchasedDailyHoroscope && !isPurchasedIndepthHoroscopeReport && !isPurchasedHoroscopeMatchingReport) {

			// Reached when no flag is set, including when none was ever saved.
			FirebaseMessaging.getInstance().a("NotPurchasedAnything");

		}
	}
}
