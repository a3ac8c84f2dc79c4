/*
 * Fallback for CustomTabsHelper that picks a screen by a substring of the URI. "t=por" opens
 * MatchSampleReport with the URI as the "uri" extra, "t=hor" opens HoroscopeSampleReport without
 * it, and anything else goes to an ACTION_VIEW intent.
 */
package com.alvorio.dailyhoroscope.link;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.alvorio.dailyhoroscope.Activity.HoroscopeSampleReport;
import com.alvorio.dailyhoroscope.Activity.MatchSampleReport;
import com.alvorio.dailyhoroscope.helper.AppLogger;

public class SampleReportFallback implements CustomTabsHelper.FallbackHandler {

	@Override
	public void onFallback(Activity activity, Uri uri) {

		AppLogger.debugQuiet("fallback "+uri.toString());

		// Checked first, so a URI containing both markers goes to the match report.
		if(uri.toString().contains("t=por")){
			Intent matchIntent=new Intent(activity, MatchSampleReport.class);
			matchIntent.putExtra("uri",uri.toString());
			activity.startActivity(matchIntent);
		} else if(uri.toString().contains("t=hor")){
			Intent horoscopeIntent=new Intent(activity, HoroscopeSampleReport.class);
			activity.startActivity(horoscopeIntent);
		}else {
			Intent fallbackIntent = new Intent(Intent.ACTION_VIEW);
			fallbackIntent.setData(Uri.parse(uri.toString()));
			fallbackIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

			activity.startActivity(fallbackIntent);
		}
	}


}
