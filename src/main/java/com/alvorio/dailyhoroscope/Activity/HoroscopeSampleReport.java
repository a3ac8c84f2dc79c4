/*
 * Shows the sample horoscope report in a WebView. onCreate sets up the toolbar and a progress
 * dialog, builds the request URL from the app language and the saved profile, and loads it with
 * JavaScript and caching turned on. When a page finishes loading, the dialog is dismissed and a
 * script is run on the page. buildSampleUrl is static and reads the static horoscopeStyle, so
 * other screens that call it get whatever value this screen last stored.
 */
package com.alvorio.dailyhoroscope.Activity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;

import av.app.timetravel.lite.R;

import com.alvorio.dailyhoroscope.model.HoroscopeReport;
import com.alvorio.dailyhoroscope.helper.AppConfig;
import com.alvorio.dailyhoroscope.helper.AppConstants;
import com.alvorio.dailyhoroscope.helper.AppLogger;
import com.alvorio.dailyhoroscope.helper.AppUtils;
import com.alvorio.dailyhoroscope.utilities.HoroscopeWebViewClient;

import java.util.Locale;

public class HoroscopeSampleReport extends BaseUserActivity {
    WebView webView;
    ProgressDialog progressDialog;
    HoroscopeReport userProfile;
    String sampleReportUrl = null;

    /**
     * Static, so it is shared by every caller of buildSampleUrl. It stays "0" until an onCreate
     * here replaces it with the saved profile's getRegion value.
     */
    private static String horoscopeStyle = "0";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.match_sample_report);

        webView = findViewById(R.id.web_view);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(getResources().getString(R.string.sample_report));
        }
        toolbar.setNavigationIcon(R.drawable.backarrow);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.anim.activity_open_scale,
                        R.anim.activity_close_translate);
            }
        });

        // The arguments are indeterminate false and cancelable true. Together with the next two
        // lines, the back key cancels the dialog but a touch outside it does not.
        progressDialog = ProgressDialog.show(HoroscopeSampleReport.this, null, getString(R.string.please_wait), false, true);
        progressDialog.setCancelable(true);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();

        userProfile = AppUtils.loadUserDetails(this);
        // This is set before buildSampleUrl is called, so the URL carries this profile's value in
        // its horoscopeStyle parameter.
        horoscopeStyle = userProfile.getRegion();
        // substring(0, 3) needs AppConfig.appLanguage to have at least three characters, otherwise it
        // throws StringIndexOutOfBoundsException.
        sampleReportUrl = buildSampleUrl(AppConfig.appLanguage.substring(0, 3).toLowerCase(Locale.ENGLISH));

        webView.getSettings().setJavaScriptEnabled(true); // enable javascript
        webView.getSettings().setLoadWithOverviewMode(true);
        // The app cache lives in the app's cache directory. LOAD_DEFAULT uses a cached copy while
        // it is valid and the network otherwise.
        webView.getSettings().setAppCacheEnabled(true);
        webView.getSettings().setAppCachePath(getCacheDir().getPath());
        webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        webView.loadUrl(sampleReportUrl);
        webView.setWebViewClient(new HoroscopeWebViewClient() {
            // handle page loading events
            @Override
            public void onPageFinished(WebView view, String url) {
                // The user may already have cancelled the dialog with back, so it is dismissed
                // only while it is still showing.
                if (progressDialog != null && progressDialog.isShowing())
                    progressDialog.dismiss();

                // Shift the viewer element with this class out of view
                webView.loadUrl("javascript:(function() { " +
                        "var el = document.getElementsByClassName('ndfHFb-c4YZDc-Wrql6b')[0];" +
                        "el.style.position='absolute';" +
                        "el.style.left = '-100px'; " +
                        "})();");
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest req, WebResourceError rerr) {
                super.onReceivedError(view, req, rerr);
                AppLogger.debug(rerr.toString());
            }
        });
    }

    /**
     * An empty language falls back to "ENG", and the result is lowercased either way. For example,
     * "HIN" with horoscopeStyle "0" ends in "&t=hor&l=hin&horoscopeStyle=0". The rt value is the
     * MD5 hash of a fixed request name.
     */
    public static String buildSampleUrl(String language) {
        return AppConstants.appControllerUrl + "?rt=" + AppUtils.md5Hash("GET-SAMPLE-PDF") + "&t=hor&l="
                + (language.equals("") ? "ENG" : language).toLowerCase() + "&horoscopeStyle=" + horoscopeStyle;
    }
}
