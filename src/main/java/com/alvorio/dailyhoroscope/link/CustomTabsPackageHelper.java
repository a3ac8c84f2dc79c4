package com.alvorio.dailyhoroscope.link;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.support.customtabs.CustomTabsService;

/**
 * Finds a browser that serves Custom Tabs.
 */
public class CustomTabsPackageHelper {

    /**
     * The package of the first browser for web links that also offers the Custom Tabs service, or
     * null when there is none.
     */
    public static String getPackageNameToUse(Context context) {
        PackageManager pm = context.getPackageManager();
        Intent browse = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.example.com"));
        for (ResolveInfo browser : pm.queryIntentActivities(browse, 0)) {
            Intent service = new Intent(CustomTabsService.ACTION_CUSTOM_TABS_CONNECTION)
                    .setPackage(browser.activityInfo.packageName);
            if (pm.resolveService(service, 0) != null) {
                return browser.activityInfo.packageName;
            }
        }
        return null;
    }
}
