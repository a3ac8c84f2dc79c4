/*
 * Loads the URL from the "webview_url" extra into a WebView with JavaScript enabled, showing a
 * progress dialog until a page finishes loading. Without a URL, the screen closes at once.
 */
package com.alvorio.dailyhoroscope.Activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.webkit.WebView;

import av.app.timetravel.lite.R;

import com.alvorio.dailyhoroscope.utilities.HoroscopeWebViewClient;

public class NotificationWebView extends Activity{
    WebView webView;
    ProgressDialog progressDialog;
    String url=null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.notification_webview);
        webView=findViewById(R.id.web_view);
        Bundle arguments=getIntent().getExtras();
        if (arguments!=null)
            url=arguments.getString("webview_url");
        if (url!=null) {
            webView.setWebViewClient(new HoroscopeWebViewClient());
            webView.getSettings().setJavaScriptEnabled(true);
            webView.getSettings().setLoadWithOverviewMode(true);
            webView.loadUrl(url);
        } else {
          // Nothing to show: the screen closes before its dialog is set up.
          finish();
          return;
        }

        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.please_wait));
        progressDialog.setIndeterminate(true);
        // A cancelable dialog lets the back key close it if a page never finishes.
        progressDialog.setCancelable(true);
        progressDialog.show();

        // This client replaces the one installed before loadUrl. Its onPageFinished closes the
        // dialog, and it calls dismiss again on every later page.
        webView.setWebViewClient(new HoroscopeWebViewClient(){
            @Override
            public void onPageFinished(WebView view, String url) {
                progressDialog.dismiss();
            }
        });



    }


}
