/*
 * Shows one section of the user's stored horoscope report as a list of title and text cards, and
 * offers a purchase button and a sample report. onCreate takes the section index from the SUB-ITEM
 * extra and picks a localized title. It reads the report JSON from the local database, and
 * populateSections fills reportItems from the matching section before the adapter is built over
 * that list. In parallel, fetchRemoteConfig may replace the static reportUrl, and checkPurchase
 * asks the server for the subscription status. The buy button reads subscriptionStatus when
 * tapped, so it opens a different screen depending on whether that answer has arrived.
 */
package com.alvorio.dailyhoroscope.Activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;

import av.app.timetravel.lite.R;

import com.android.volley.VolleyError;
import com.alvorio.dailyhoroscope.adapter.HoroSubviewAdapter;
import com.alvorio.dailyhoroscope.model.Heading;
import com.alvorio.dailyhoroscope.model.HoroscopeReport;
import com.alvorio.dailyhoroscope.helper.AppConfig;
import com.alvorio.dailyhoroscope.helper.AppConstants;
import com.alvorio.dailyhoroscope.helper.AppUtils;
import com.alvorio.dailyhoroscope.helper.MyApplication;
import com.alvorio.dailyhoroscope.helper.ProfileRequester;
import com.alvorio.dailyhoroscope.helper.ResponseListener;
import com.alvorio.dailyhoroscope.utilities.DatabaseHandler;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HoroscopeSubView extends BaseUserActivity {
    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private HoroscopeReport userProfile;
    private int subItemIndex;
    private FirebaseAnalytics analytics;
    private Tracker tracker;
    private FirebaseRemoteConfig remoteConfig;

    List<Heading> reportItems;
    HoroSubviewAdapter adapter;

    /**
     * The three title arrays run in parallel with eight entries each, indexed by subItemIndex, so
     * a new section needs an entry in all of them.
     */
    String[] englishTitles = {"Birth Details", "Favourable Periods", "Bhava Predictions",
            "Dasa Predictions", "Kuja Dosha", "Remedies", "Yogas", "Transit Predictions"};
    String[] hindiTitles = {"जन्म विवरण", "शुभ काल", "भाव भविष्यवाणी", "दशा भविष्यवाणी",
            "कुज दोष", "उपाय", "योग", "पारगमन पूर्वानुमान"};
    String[] tamilTitles = {"பிறந்த விவரங்கள்", "உகந்த காலங்கள்", "பாவ பலன்கள்", "தசை கணிப்புகள்",
            "செவ்வாய் தோஷம்", "பரிகாரங்கள்", "\u0baf\u0bc7\u0bbe\u0b95\u0b99\u0bcd\u0b95\u0bb3\u0bcd", "கோச்சார பலன்கள்"};


    /**
     * Maps subItemIndex to a position in the report's "section" array. For example, index 1
     * (Favourable Periods) reads section[7], and index 2 reads section[3].
     */
    int[] sectionOrder = {0, 7, 3, 4, 1, 5, 2, 6};

    /**
     * Filled from the report's "reqid" and passed on as the "reqid" extra by both buttons.
     */
    String requestId = "";
    /**
     * Stays 0 until the server returns a number. A value above 0 makes the buy button open
     * LanguageList instead of the purchase screen.
     */
    int subscriptionStatus = 0;
    Button buyNowButton, sampleReportButton;
    /**
     * Static, so it survives across instances of this screen. It is built only when it is null or
     * empty, and remote config may overwrite it.
     */
    static String reportUrl;
    ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.horoscopesubview);

        analytics = FirebaseAnalytics.getInstance(this);
        analytics.setCurrentScreen(this, getString(R.string.vedic_horoscope), null);

        tracker = ((MyApplication) getApplication()).getDefaultTracker();

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.backarrow);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.anim.activity_open_scale,
                        R.anim.activity_close_translate);
            }
        });

        Bundle intentBundle = getIntent().getExtras();
        // subItemIndex must be between 0 and 7. Any other value makes the title lookups and
        // sectionOrder throw ArrayIndexOutOfBoundsException.
        subItemIndex = intentBundle.getInt("SUB-ITEM", 0);
        String title;
        // Only "HIN" and "TAM" select a translation. Every other language code shows the English
        // title.
        if (AppUtils.getAppLanguage(this).equals("HIN"))
            title = hindiTitles[subItemIndex];
        else if (AppUtils.getAppLanguage(this).equals("TAM"))
            title = tamilTitles[subItemIndex];
        else
            title = englishTitles[subItemIndex];
        setTitle(title);
        reportItems = new ArrayList<>();
        recyclerView = findViewById(R.id.cardList);
        recyclerView.setHasFixedSize(false);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        userProfile = AppUtils.loadUserDetails(this);
        DatabaseHandler databaseHandler = new DatabaseHandler(this);
        // The stored report JSON is kept in the horoscope field of the user's database row.
        String jsonString = databaseHandler.getUserDetails(userProfile.getUserId()).getHoroscope();
        databaseHandler.close();
        // This runs before the adapter exists. The cards are already in reportItems when the
        // adapter is created over that list further down.
        populateSections(jsonString);

        remoteConfig = FirebaseRemoteConfig.getInstance();
        FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
                .setDeveloperModeEnabled(false)
                .build();
        // With developer mode off, fetchRemoteConfig keeps fetched values cached for 3600 seconds.
        remoteConfig.setConfigSettings(configSettings);

        try {
            fetchRemoteConfig();
        } catch (Exception e) {
            e.printStackTrace();
        }

        adapter = new HoroSubviewAdapter(HoroscopeSubView.this, reportItems);
        recyclerView.setAdapter(adapter);
        // This replaces the LinearLayoutManager set earlier with a one-column grid.
        recyclerView.setLayoutManager(new GridLayoutManager(HoroscopeSubView.this, 1));

        // Without a network the check is skipped, so subscriptionStatus stays 0 and the buy button
        // leads to the purchase screen.
        if (AppUtils.isNetworkConnected(this))
            checkPurchase(HoroscopeSubView.this, "in_depth_horoscope_report.749");

        buyNowButton = findViewById(R.id.buynow);
        buyNowButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AppUtils.isNetworkConnected(HoroscopeSubView.this)) {
                    Intent intent;
                    // For example, a server answer of "1" sends the user to LanguageList, while 0
                    // or no answer opens HoroscopeReportPurchase.
                    if (subscriptionStatus > 0)
                        intent = new Intent(HoroscopeSubView.this, LanguageList.class);
                    else
                        intent = new Intent(HoroscopeSubView.this, HoroscopeReportPurchase.class);
                    // This is the same SKU that checkPurchase asks the server about.
                    intent.putExtra("sku", "in_depth_horoscope_report.749");
                    intent.putExtra("reqid", requestId);
                    try {
                        startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else
                    AppUtils.showNoInternetSnackbar(HoroscopeSubView.this, v);
            }
        });

        String lang = AppConfig.appLanguage;
        // Here the full AppConfig.appLanguage is passed, not its first three characters. The
        // horoscopeStyle used is whatever HoroscopeSampleReport last stored, "0" if that screen
        // has not run.
        if (reportUrl == null || reportUrl.equals(""))
            reportUrl = HoroscopeSampleReport.buildSampleUrl(lang);

        sampleReportButton = findViewById(R.id.sample_report);
        sampleReportButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AppUtils.isNetworkConnected(HoroscopeSubView.this)) {
                    Bundle bundle = new Bundle();
                    bundle.putString("report_type", "Horoscope sample report");
                    bundle.putString("server_user_id", AppUtils.getServerUserId(HoroscopeSubView.this));
                    // Logs the tap together with the server-side user id before the language list
                    // opens.
                    analytics.logEvent("sample_report_click", bundle);

                    Intent intent = new Intent(HoroscopeSubView.this, LanguageList.class);
                    // The sample uses its own SKU and carries the URL, which may be the one
                    // supplied by remote config.
                    intent.putExtra("sku", "horo_sample_report");
                    intent.putExtra("url", reportUrl);
                    intent.putExtra("reqid", requestId);
                    startActivity(intent);
                } else
                    AppUtils.showNoInternetSnackbar(HoroscopeSubView.this, v);
            }
        });
        AppUtils.trackScreenView(tracker, "Vedic Horoscope");

        // AppConfig.countryCode is overwritten only when the preference exists, so its
        // previous value otherwise stays.
        SharedPreferences preferences = getSharedPreferences("AppSettings", Context.MODE_PRIVATE);
        // Store the saved user country code in AppConfig
        if (preferences.contains("userCountryCode"))
            AppConfig.countryCode = preferences.getString("userCountryCode", "");
    }

    /**
     * Fills reportItems from one section of the report JSON in three ways, depending on sectionId.
     * Any parse failure falls through to the outer catch, and the cards added before the failure
     * are kept.
     */
    private void populateSections(String reportString) {
        try {
            String sectionId;
            Heading heading;

            JSONObject reportJson = new JSONObject(reportString);
            // A report without "reqid" throws here, before any card is added.
            requestId = reportJson.getString("reqid");
            JSONArray section = reportJson.getJSONArray("section");
            // For example, subItemIndex 2 reads section[3].
            JSONObject sectionJson = section.getJSONObject(sectionOrder[subItemIndex]);

            // Clearing first stops cards from piling up if this runs again.
            reportItems.clear();
            sectionId = sectionJson.get("sectionId").toString();
            // S4 gets a header card from the section itself, then each item's "default" text,
            // whatever type the item has.
            if (sectionId.equals("S4")) {
                String content = sectionJson.get("content").toString();
                String title = sectionJson.get("title").toString();
                Heading tempHeading = new Heading();
                tempHeading.setSubtitle(content);
                tempHeading.setTitle(title);
                reportItems.add(tempHeading);
                JSONObject subSections = sectionJson.getJSONObject("subsections");
                JSONArray items = subSections.getJSONArray("item");
                for (int j = 0; j < items.length(); j++) {
                    JSONObject itemJson = items.getJSONObject(j);
                    content = itemJson.get("default").toString();
                    title = itemJson.get("title").toString();
                    heading = new Heading();
                    heading.setSubtitle(content);
                    heading.setTitle(title);
                    reportItems.add(heading);
                }
            } else if(sectionId.equals("S8")){
                JSONObject subSections = sectionJson.getJSONObject("subsections");
                JSONArray items = subSections.getJSONArray("item");

                for(int j=0; j< items.length(); j++){
                    JSONObject subSectionJson = items.getJSONObject(j);
                    String content;
                    String type = subSectionJson.get("sectionId").toString();
                    boolean showContent = getSectionType(type) == 2;
                    if (showContent)
                        content = subSectionJson.get("content").toString();
                    else
                        content = subSectionJson.get("default").toString();
                    String title = subSectionJson.get("title").toString();
                    Heading subHeading = new Heading();
                    subHeading.setSubtitle(content);
                    subHeading.setTitle(title);
                    reportItems.add(subHeading);
                }
            }else {
                String content = sectionJson.get("content").toString();
                String title = sectionJson.get("title").toString();
                Heading tempHeading = new Heading();
                tempHeading.setSubtitle(content);
                tempHeading.setTitle(title);
                reportItems.add(tempHeading);
                // The inner try catches a JSONException from anywhere in the loop, not only a
                // non-array "item". If a field in a later array item is missing,
                // getJSONObject("item") in the catch also throws, and the outer catch keeps the
                // cards already added.
                try {
                    JSONObject subSections = sectionJson.getJSONObject("subsections");
                    JSONArray items = subSections.getJSONArray("item");

                    String sectionType;
                    Heading tempSubheading;
                    for (int i = 0; i < items.length(); i++) {
                        JSONObject subSectionJson = items.getJSONObject(i);
                        String tempString;
                        sectionType = subSectionJson.get("sectionId").toString();
                        // Only type 2 shows the full "content". Sections listed in getSectionType
                        // show their "default" text.
                        boolean showContent = getSectionType(sectionType) == 2;
                        if (showContent)
                            tempString = subSectionJson.get("content").toString();
                        else
                            tempString = subSectionJson.get("default").toString();
                        title = subSectionJson.get("title").toString();
                        tempSubheading = new Heading();
                        tempSubheading.setSubtitle(tempString);
                        tempSubheading.setTitle(title);
                        reportItems.add(tempSubheading);
                    }
                } catch (JSONException e) {
                    // "item" holds a single object instead of an array
                    JSONObject subSections = sectionJson.getJSONObject("subsections");
                    JSONObject subSectionJson = subSections.getJSONObject("item");
                    String tempString;
                    String sectionType = subSectionJson.get("sectionId").toString();
                    boolean showContent = getSectionType(sectionType) == 2;
                    if (showContent)
                        tempString = subSectionJson.get("content").toString();
                    else
                        tempString = subSectionJson.get("default").toString();
                    title = subSectionJson.get("title").toString();
                    Heading subHeading = new Heading();
                    subHeading.setSubtitle(tempString);
                    subHeading.setTitle(title);
                    reportItems.add(subHeading);
                }
            }
            adapter.notifyDataSetChanged();
            recyclerView.requestLayout();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Returns 0 for the sections listed below and 2 for any other section
    public int getSectionType(String section){
        // The match is a plain substring search for section + ":". For example, "S4A" finds "S4A:"
        // and gives 0, while "S4" looks for "S4:", does not find it, and gives 2. A shorter id
        // such as "7A" would also match inside "S7A:".
        String sectionsForCombined = "{S3A:0,S4A:0,S4B:0,S4C:0,S4D:0,S4E:0,S4F:0,S51:0,S52:0,S53:0,S54:0,S55:0,S56:0,"
                + "S57:0,S58:0,S59:0,S6A:0,S7:0,S7A:0,S8B:0,S9:0}";
        return (sectionsForCombined.indexOf(section + ":") < 0) ? 2 : 0;
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onDestroy() {
        // A status check still running leaves its dialog up; it goes with the screen.
        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();
        super.onDestroy();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    private void fetchRemoteConfig() {
        // The value is in seconds, so fetched config is reused for up to an hour, or never when
        // developer mode is on.
        long cacheExpiration = 3600;
        if (remoteConfig.getInfo().getConfigSettings().isDeveloperModeEnabled())
            cacheExpiration = 0;

        try {
            remoteConfig.fetch(cacheExpiration)
                    .addOnCompleteListener(this, new OnCompleteListener<Void>() {
                        @Override
                        public void onComplete(Task<Void> task) {
                            // Values are activated only on success. The reads below still run
                            // after a failure and return the values that were active before.
                            if (task.isSuccessful())
                                remoteConfig.activateFetched();
                            // This is assigned on every completion, successful or not.
                            AppConfig.ipServiceLink = remoteConfig.getString("ip_service_link");
                            if (userProfile != null) {
                                try {
                                    // The key combines the app language and the profile language,
                                    // for example "indepth_horoscope_" + "ENG" + "_url_" + the
                                    // profile language; an unset key gives an empty string, which
                                    // keeps the sample URL built in onCreate.
                                    String url = remoteConfig.getString("indepth_horoscope_" + AppConfig.appLanguage + "_url_"
                                            + userProfile.getRegion());
                                    if (!url.isEmpty())
                                        reportUrl = url;
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows a dialog and posts the SKU and a hashed request type to the app controller URL. The
     * reply goes to handleStatusResponse. On error the dialog is only dismissed, and
     * subscriptionStatus keeps its old value.
     */
    public void checkPurchase(final Context context, String sku) {
        // Each call replaces the dialog field, and onDestroy dismisses whichever dialog is
        // current.
        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage(getString(R.string.please_wait));
        progressDialog.show();

        HashMap<String, String> params = new HashMap<>();
        params.put("sku", sku);
        params.put("rt", AppUtils.md5Hash("CHECK_SUBSCRIPTION_STATUS"));
        String url = AppConstants.appControllerUrl;

        new ProfileRequester(new ResponseListener() {
            @Override
            public void onResponse(String response) {
                handleStatusResponse(response);
            }

            @Override
            public void onError(VolleyError volleyError) {
                if (progressDialog != null && progressDialog.isShowing()) {
                    try {
                        progressDialog.dismiss();
                    } catch (IllegalArgumentException e) {
                        e.printStackTrace();
                    }
                }
            }
        }).sendProfileRequest(context, url, params);
    }

    /**
     * A non-numeric reply keeps the previous subscriptionStatus, 0 on a fresh screen, and the
     * dialog is dismissed either way. For example, "2" sets the status to 2.
     */
    private void handleStatusResponse(String response) {
        try {
            subscriptionStatus = Integer.parseInt(response);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();
    }
}
