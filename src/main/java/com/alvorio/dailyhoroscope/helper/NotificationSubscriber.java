/*
 * Keeps purchase flags in the "AppSettings" preferences and maps them onto Firebase Cloud
 * Messaging topics. savePurchase writes a true flag under a purchase key. reportPurchaseStatus
 * later reads three of those keys and subscribes the device to the one topic that names exactly
 * that combination of purchases. Only keys that match the three read in reportPurchaseStatus
 * change which topic is chosen.
 */
package com.alvorio.dailyhoroscope.helper;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessaging;

public class NotificationSubscriber {

	public NotificationSubscriber() {

	}

	// Stores a purchase flag under the given key
	public void savePurchase(Activity activity, String type) {
		// A null activity throws NullPointerException on the next line; it is caught and printed,
		// so nothing is stored and the caller sees no error.
		SharedPreferences prefs;
		try {
			prefs = activity.getSharedPreferences("AppSettings", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = prefs.edit();
			editor.putBoolean(type, true);
			// commit writes to disk before returning, so the flag is stored before a following
			// reportPurchaseStatus reads it.
			editor.commit();
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
	}

	// Subscribes to the messaging topic matching the stored purchases

	public void reportPurchaseStatus(Activity activity) {

		// Flags that were never saved read as false, so a device where savePurchase never ran
		// takes the final branch.
		SharedPreferences preferences = activity.getSharedPreferences("AppSettings", Context.MODE_PRIVATE);

		boolean isPurchasedDailyHoroscope = preferences.getBoolean("daily_horoscope_report", false);
		Log.d("Subscriptions", "isPurchasedDailyHoroscope " + isPurchasedDailyHoroscope);

		// This key carries a suffix in its name, so savePurchase must be given that exact string
		// for this purchase to count.
		boolean isPurchasedIndepthHoroscopeReport = preferences.getBoolean("in_depth_horoscope_report.749", false);
		Log.d("Subscriptions", "isPurchasedIndepthHoroscopeReport " + isPurchasedIndepthHoroscopeReport);

		boolean isPurchasedHoroscopeMatchingReport = preferences.getBoolean("horoscope_matching_report", false);
		Log.d("Subscriptions", "isPurchasedHoroscopeMatchingReport " + isPurchasedHoroscopeMatchingReport);

		// Daily Horoscope is true
		if (isPurchasedDailyHoroscope && !isPurchasedIndepthHoroscopeReport && !isPurchasedHoroscopeMatchingReport) {
			// Reached only when the daily flag alone is true. The three flags give eight
			// combinations and the eight branches each cover one of them, so exactly one branch
			// runs per call.
			FirebaseMessaging.getInstance().subscribeToTopic("PurchasedDailyHoroscope");
		}
		// In-Depth Horoscope report is true
		else if (!isPurchasedDailyHoroscope && isPurchasedIndepthHoroscopeReport && !isPurchasedHoroscopeMatchingReport) {
			FirebaseMessaging.getInstance().subscribeToTopic("PurchasedIndepthHoroscopeReport");

		}
		// Horoscope Matching report is true
		else if (!isPurchasedDailyHoroscope && !isPurchasedIndepthHoroscopeReport && isPurchasedHoroscopeMatchingReport) {
			FirebaseMessaging.getInstance().subscribeToTopic("PurchasedHoroscopeMatchingReport");

		}
		// Both Daily Horoscope and In-Depth reports are true
		else if (isPurchasedDailyHoroscope && isPurchasedIndepthHoroscopeReport && !isPurchasedHoroscopeMatchingReport) {
			// unsubscribeFromTopic receives the single-purchase topic names covered by this combination.
			FirebaseMessaging.getInstance().subscribeToTopic("PurchasedDailyHoroscopeAndPurchasedIndepthHoroscopeReport");

			FirebaseMessaging.getInstance().unsubscribeFromTopic("PurchasedDailyHoroscope");
			FirebaseMessaging.getInstance().unsubscribeFromTopic("PurchasedIndepthHoroscopeReport");
		}
		// Daily horoscope and Horoscope Matching report are true
		else if (isPurchasedDailyHoroscope && !isPurchasedIndepthHoroscopeReport && isPurchasedHoroscopeMatchingReport) {
			// For example, daily true, in-depth false and matching true land here: the device
			// joins the combined topic and leaves both single-purchase topics.
			FirebaseMessaging.getInstance().subscribeToTopic("PurchasedDailyHoroscopeAndPurchasedHoroscopeMatchingReport");

			FirebaseMessaging.getInstance().unsubscribeFromTopic("PurchasedDailyHoroscope");
			FirebaseMessaging.getInstance().unsubscribeFromTopic("PurchasedHoroscopeMatchingReport");
		}
		// InDepth horoscope and Horoscope Matching report are true
		else if (!isPurchasedDailyHoroscope && isPurchasedIndepthHoroscopeReport && isPurchasedHoroscopeMatchingReport) {

			FirebaseMessaging.getInstance().subscribeToTopic("PurchasedIndepthHoroscopeReportAndPurchasedHoroscopeMatchingReport");
			FirebaseMessaging.getInstance().unsubscribeFromTopic("PurchasedIndepthHoroscopeReport");
			FirebaseMessaging.getInstance().unsubscribeFromTopic("PurchasedHoroscopeMatchingReport");
		}
		// Daily Horoscope , In-Depth Horoscope Report and Horoscope
		// Matching report are true
		else if (isPurchasedDailyHoroscope && isPurchasedIndepthHoroscopeReport && isPurchasedHoroscopeMatchingReport) {
			// unsubscribeFromTopic receives all six topic names of the smaller combinations contained in this one.
			FirebaseMessaging.getInstance().subscribeToTopic("PurchasedDailyHoroscopeAndPurchasedIndepthHoroscopeReportAndPurchasedHoroscopeMatchingReport");

			FirebaseMessaging.getInstance().unsubscribeFromTopic("PurchasedDailyHoroscope");
			FirebaseMessaging.getInstance().unsubscribeFromTopic("PurchasedIndepthHoroscopeReport");
			FirebaseMessaging.getInstance().unsubscribeFromTopic("PurchasedHoroscopeMatchingReport");
			FirebaseMessaging.getInstance().unsubscribeFromTopic("PurchasedDailyHoroscopeAndPurchasedIndepthHoroscopeReport");
			FirebaseMessaging.getInstance().unsubscribeFromTopic("PurchasedDailyHoroscopeAndPurchasedHoroscopeMatchingReport");
			FirebaseMessaging.getInstance().unsubscribeFromTopic("PurchasedIndepthHoroscopeReportAndPurchasedHoroscopeMatchingReport");
		} else if (!isPurchasedDailyHoroscope && !isPurchasedIndepthHoroscopeReport && !isPurchasedHoroscopeMatchingReport) {

			// Reached only when no flag is set; this branch unsubscribes from nothing.
			FirebaseMessaging.getInstance().subscribeToTopic("NotPurchasedAnything");

		}
	}
}
