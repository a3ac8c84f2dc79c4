/*
 * Shows a sample report page in a web view, loading the URL passed in the uri extra. A progress
 * dialog stays up while the page loads and is dismissed when the web view client reports the page
 * finished. Caching is turned on, with the app's cache directory as the cache path.
 */
package com.alvorio.dailyhoroscope.Activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

import av.app.timetravel.lite.R;

import com.alvorio.dailyhoroscope.helper.AppConfig;
import com.alvorio.dailyhoroscope.utilities.HoroscopeWebViewClient;

import java.util.Locale;

public class MatchSampleReport extends BaseUserActivity {

    WebView webView;
    ProgressDialog progressDialog;
    String reportUrl = null;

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
                overridePendingTransition(R.anim.activity_open_scale, R.anim.activity_close_translate);
            }
        });
        progressDialog = ProgressDialog.show(this, null, getString(R.string.please_wait), false, true);
        progressDialog.setCancelable(true);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();
        String lang = AppConfig.appLanguage.substring(0, 3).toLowerCase(Locale.ENGLISH);
        reportUrl = getReportUri(lang);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        // App cache lives in the app's cache directory, and LOAD_DEFAULT uses cached content
        // unless it has expired, so a repeat visit can load from cache.
        webView.getSettings().setAppCacheEnabled(true);
        webView.getSettings().setAppCachePath(getCacheDir().getPath());
        webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        webView.loadUrl(reportUrl);
        // The client is set right after loadUrl. The load runs asynchronously, so this page's
        // finish still reaches the client and closes the dialog.
        webView.setWebViewClient(new HoroscopeWebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                if (progressDialog != null && progressDialog.isShowing())
                    progressDialog.dismiss();
            }
        });
    }
    /**
     * Returns the uri extra from the starting intent, or null when it is absent.
     */
    public String getReportUri(String lang) {
        Intent i = getIntent();
        return i.getStringExtra("uri");
    }
}
