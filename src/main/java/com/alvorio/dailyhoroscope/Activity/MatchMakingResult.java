/*
 * Shows the matching report for the JSON input passed in by MatchMakingProfile, then routes the
 * user to buy the report or view a sample. onCreate reads the input and region extras, starts a
 * remote-config fetch that may replace the sample URL, and checks the subscription status on a
 * separate thread. It then shows a progress dialog and posts the input to the app controller. The
 * response's html is rendered in the web view, and its reqid is kept for both buttons. The buy
 * button opens LanguageList when subscriptionStatus is positive and MrgReportPurchase otherwise;
 * the sample button always opens LanguageList with the sample URL.
 */
package com.alvorio.dailyhoroscope.Activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;

import av.app.timetravel.lite.R;

import com.android.volley.VolleyError;
import com.alvorio.dailyhoroscope.helper.AppConfig;
import com.alvorio.dailyhoroscope.helper.AppConstants;
import com.alvorio.dailyhoroscope.helper.AppUtils;
import com.alvorio.dailyhoroscope.helper.ProfileRequester;
import com.alvorio.dailyhoroscope.helper.ResponseListener;
import com.alvorio.dailyhoroscope.utilities.HoroscopeWebViewClient;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;

import java.util.HashMap;
import java.util.Locale;

import org.json.JSONObject;

public class MatchMakingResult extends BaseUserActivity {

    WebView webView;
    Button buyNowButton;
    Button viewSampleButton;
    ProgressDialog progressDialog;
    String lastRequestedUrl = null;
    String input;
    /**
     * Starts as null. onCreate sets it to the built fallback, and a non-empty remote-config value
     * replaces it when the fetch completes.
     */
    String sampleUrl;
    boolean isReportPurchased = false;
    /**
     * Stays empty until a report response is parsed; both buttons forward it as the reqid extra.
     */
    String requestId = "";
    /**
     * Spinner position as a decimal string. It selects the remote-config key and forms the suffix
     * of the fallback sample URL.
     */
    private String region = "0";
    /**
     * A positive value from the subscription check makes the buy button skip purchase and open
     * LanguageList.
     */
    int subscriptionStatus = 0;

    private FirebaseRemoteConfig remoteConfig;
    private FirebaseAnalytics analytics;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.match_making_result);
        analytics = FirebaseAnalytics.getInstance(this);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(getString(R.string.horoscope_matching));
        }
        toolbar.setNavigationIcon(R.drawable.backarrow);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.anim.activity_open_scale, R.anim.activity_close_translate);
            }
        });
        webView = findViewById(R.id.web_view);
        buyNowButton = findViewById(R.id.buynow);
        viewSampleButton = findViewById(R.id.view_sample);
        final Bundle b = getIntent().getExtras();
        if (b != null) {
            input = b.getString("input");
        }
        // With no extras at all, b is null, and the NullPointerException falls back to region "0".
        try {
            region = b.getString("region");
        } catch (NullPointerException npe) {
            npe.printStackTrace();
            region = "0";
        }
        remoteConfig = FirebaseRemoteConfig.getInstance();
        // Developer mode is off here, so loadRemoteConfig keeps its one-hour cache expiry.
        FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
                .setDeveloperModeEnabled(false)
                .build();
        remoteConfig.setConfigSettings(configSettings);
        remoteConfig.setDefaults(R.xml.remote_config_defaults);
        try {
            loadRemoteConfig();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The subscription request runs on its own thread. Until its response arrives,
        // subscriptionStatus stays 0, so an early tap on buy opens the purchase screen.
        Thread t = new Thread(new Runnable() {
            public void run()
            {
                checkSubscription(MatchMakingResult.this, "horoscope_matching_report");
            }
        });
        t.start();
        buyNowButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AppUtils.isNetworkConnected(MatchMakingResult.this)) {
                    Intent i;
                    if (subscriptionStatus > 0) {
                        i = new Intent(MatchMakingResult.this, LanguageList.class);
                    } else
                        i = new Intent(MatchMakingResult.this, MrgReportPurchase.class);
                    i.putExtra("sku", "horoscope_matching_report");
                    i.putExtra("reqid", requestId);
                    startActivity(i);
                } else {
                    AppUtils.showNoInternetSnackbar(MatchMakingResult.this, v);
                }
            }
        });
        // The first three characters of the app language, lowercased, for example "Tamil" gives
        // "tam"; the value needs at least three characters.
        String lang = AppConfig.appLanguage.substring(0, 3).toLowerCase(Locale.ENGLISH);
        if (sampleUrl == null || sampleUrl.equals(""))
            sampleUrl = buildSampleUrl(lang);
        viewSampleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AppUtils.isNetworkConnected(MatchMakingResult.this)) {
                    Bundle params = new Bundle();
                    params.putString("report_type", "Horoscope Match sample report");
                    params.putString("server_user_id", AppUtils.getServerUserId(MatchMakingResult.this));
                    analytics.logEvent("sample_report_click", params);
                    Intent i = new Intent(MatchMakingResult.this, LanguageList.class);
                    i.putExtra("sku", "match_sample_report");
                    i.putExtra("reqid", requestId);
                    i.putExtra("url", sampleUrl);
                    i.putExtra("region", region);
                    startActivity(i);
                } else {
                    AppUtils.showNoInternetSnackbar(MatchMakingResult.this, v);
                }
            }
        });
        // The dialog can be cancelled with back but not by touching outside it. The report
        // response and the subscription check both dismiss it.
        progressDialog = ProgressDialog.show(this, null, getResources().getString(R.string.please_wait), false, true);
        progressDialog.setCancelable(true);
        progressDialog.setCanceledOnTouchOutside(false);
        fetchReport(input);
        // The saved country code is copied only when the key exists, so a missing key leaves
        // AppConfig.countryCode unchanged.
        SharedPreferences settings = getSharedPreferences("AppSettings", MODE_PRIVATE);
        // Check if already exists
        if (settings.contains("userCountryCode"))
            AppConfig.countryCode = settings.getString("userCountryCode", "");

    }

    /**
     * Posts the input JSON to the app controller, with an rt hash of the request name. On success
     * the dialog is dismissed and the html is shown; on any error the activity closes.
     */
    void fetchReport(String request) {
        HashMap<String, String> params = new HashMap<>();
        params.put("input", request);
        params.put("rt", AppUtils.md5Hash("PORUTHAM"));
        String appControllerUrl = AppConstants.appControllerUrl;
        ProfileRequester profileRequester = new ProfileRequester(new ResponseListener() {
            @Override
            public void onResponse(String response) {
                if (progressDialog != null && progressDialog.isShowing())
                    try {
                        progressDialog.dismiss();
                    } catch (IllegalArgumentException ia) {
                        ia.printStackTrace();
                    }
                showReportHtml(response);
            }

            @Override
            public void onError(VolleyError error) {
                progressDialog.dismiss();
                finish();
            }
        });
        profileRequester.sendProfileRequest(this, appControllerUrl, params);
    }


    /**
     * Expects a JSON object with html and reqid. If parsing fails, the web view keeps its content;
     * if the html loads but reqid is missing, requestId keeps its old value.
     */
    void showReportHtml(String response) {
        webView.setWebViewClient(new HoroscopeWebViewClient());
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setAppCacheEnabled(false);
        try {
            final JSONObject responseObj = new JSONObject(response);
            String html = responseObj.getString("html");
            webView.loadData(html, "text/html; charset=UTF-8", "UTF-8");
            requestId = responseObj.getString("reqid");
        } catch (Exception e) {
        }
    }


    /**
     * Builds the fallback sample-report URL from the language and region. An empty lang becomes
     * ENG and is then lowercased; for example, lang "tam" with region "2" ends in &t=por&l=tam-2.
     */
    public String buildSampleUrl(String lang) {
        String currentLang = lang;
        if (lang.equals("")) currentLang = "ENG";
        return AppConstants.appControllerUrl +
                "?rt=" + AppUtils.md5Hash("GET-SAMPLE-PDF") +
                "&t=por&l=" + currentLang.toLowerCase() + "-" + region;
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }


    private void loadRemoteConfig() {
        long cacheExpiration = 3600; // 1 hour in seconds.
        // If developer mode is enabled reduce cacheExpiration to 0 so that
        // each fetch goes to the server.
        if (remoteConfig.getInfo().getConfigSettings().isDeveloperModeEnabled()) {
            cacheExpiration = 0;
        }
        // The listener is bound to this activity, so the Tasks library drops it if the activity
        // stops before the fetch completes.
        remoteConfig.fetch(cacheExpiration).addOnCompleteListener(this,
                new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(Task<Void> task) {
                        if (task.isSuccessful()) {
                            remoteConfig.activateFetched();
                        }

                        AppConfig.ipServiceLink = remoteConfig.getString("ip_service_link");
                        // The remote-config key combines language and region, for example
                        // "match_<appLanguage>_url_2". It runs even when the fetch failed, using
                        // activated or default values; an unset key keeps the fallback URL.
                        String url = remoteConfig.getString("match_"+AppConfig.appLanguage+"_url_"+region);
                        if (!url.isEmpty())
                            sampleUrl = url;
                    }
                });
    }

    /**
     * Asks the app controller for the status of sku and stores it through parseSubscriptionStatus;
     * onCreate calls it from a background thread. On error it only dismisses the progress dialog,
     * so subscriptionStatus keeps its previous value.
     */
    public void checkSubscription(Context context, String sku) {
        // show progress dialog.
        if (progressDialog!=null)
        progressDialog.show();
        HashMap<String, String> params = new HashMap<>();
        params.put("sku", sku);
        params.put("rt", AppUtils.md5Hash("CHECK_SUBSCRIPTION_STATUS"));
        String appControllerUrl = AppConstants.appControllerUrl;
        ProfileRequester profileRequester = new ProfileRequester(new ResponseListener() {
            @Override
            public void onResponse(String response) {
                parseSubscriptionStatus(response);
            }

            @Override
            public void onError(VolleyError error) {
                progressDialog.dismiss();
            }
        });
        profileRequester.sendProfileRequest(context, appControllerUrl, params);
    }

    /**
     * The response must be a plain integer; for example, "1" sets subscriptionStatus to 1, and any
     * other text keeps the previous value, which is 0 by default.
     */
    private void parseSubscriptionStatus(String response) {
        try {
            subscriptionStatus = Integer.parseInt(response);
        } catch (NumberFormatException nfe) {
            nfe.printStackTrace();
        }
        if (progressDialog!=null && progressDialog.isShowing())
            progressDialog.dismiss();
    }
}
