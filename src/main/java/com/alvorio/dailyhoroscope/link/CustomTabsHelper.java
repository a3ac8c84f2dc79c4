/*
 * Opens a URI in a Custom Tab pinned to the browser package chosen by CustomTabsPackageHelper, or
 * passes it to the FallbackHandler when that returns null; with a null handler nothing opens.
 * Either way, the "info" extra is first removed from the calling activity's intent.
 */
package com.alvorio.dailyhoroscope.link;

import android.app.Activity;
import android.net.Uri;
import android.support.customtabs.CustomTabsIntent;

import com.alvorio.dailyhoroscope.helper.AppLogger;

public class CustomTabsHelper {
	public static void open(Activity activity, CustomTabsIntent customTabsIntent, Uri uri, FallbackHandler fallbackHandler) {
		String packageName = CustomTabsPackageHelper.getPackageNameToUse(activity);

		// Remove the "info" extra if present
		if(activity.getIntent().getStringExtra("info")!=null)
			activity.getIntent().removeExtra("info");

		if (packageName == null) {
			if (fallbackHandler!=null) fallbackHandler.onFallback(activity, uri);
		} else {
			customTabsIntent.intent.setPackage(packageName);
			AppLogger.debugQuiet("URL >>"+uri);
			customTabsIntent.launchUrl(activity, uri);

		}
	}

	public static interface FallbackHandler {
		public void onFallback(Activity activity, Uri uri);
	}
}
