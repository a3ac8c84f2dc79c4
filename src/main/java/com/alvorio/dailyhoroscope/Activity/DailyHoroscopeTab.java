/*
 * Shows a user's daily horoscope as pages in a ViewPager. The report comes from the stored user
 * record or from a server request through ProfileRequester. It is parsed into HoroscopeDetails,
 * and a window of at most five entries ending at the first future one is kept. The page after
 * unlockIndex is locked unless isUnlocked finds its from-date in AppConfig.unlockedPredictions or
 * in the per-user SharedPreferences entry. Reaching that page opens an overlay that offers a
 * purchase activity or a rewarded video. A reward sets rewardGranted, records requestId for the
 * user and reports it to the server; the reply is shown in a CongratulationsDialog whose closing
 * reloads everything through loadPredictions, which onResume also calls.
 */
package com.alvorio.dailyhoroscope.Activity;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import av.app.timetravel.lite.R;

import com.android.volley.VolleyError;
import com.alvorio.dailyhoroscope.NotificationScheduler;
import com.alvorio.dailyhoroscope.components.CongratulationsDialog;
import com.alvorio.dailyhoroscope.components.pageindicatorview.PageIndicatorView;
import com.alvorio.dailyhoroscope.fragment.DailyHoroscopeFragment;
import com.alvorio.dailyhoroscope.helper.AppConfig;
import com.alvorio.dailyhoroscope.helper.AppConstants;
import com.alvorio.dailyhoroscope.helper.AppLogger;
import com.alvorio.dailyhoroscope.helper.AppUtils;
import com.alvorio.dailyhoroscope.helper.MyApplication;
import com.alvorio.dailyhoroscope.helper.ProfileRequester;
import com.alvorio.dailyhoroscope.helper.ResponseListener;
import com.alvorio.dailyhoroscope.model.HoroscopeDetails;
import com.alvorio.dailyhoroscope.model.HoroscopeReport;
import com.alvorio.dailyhoroscope.utilities.DatabaseHandler;
import com.google.ads.mediation.inmobi.InMobiAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.google.android.gms.analytics.Tracker;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registers itself as the rewarded video listener, so the ad callbacks below update the overlay
 * views and the unlock state directly.
 */
public class DailyHoroscopeTab extends BaseUserActivity
        implements RewardedVideoAdListener {
    Button buyButton;
    Button cancelButton;
    TextView overlayTitle;
    CongratulationsDialog resultDialog;
    /**
     * Static and public, so it is shared by every instance of the activity; it is wired to the
     * pager after each setupPager.
     */
    public static TabLayout tabLayout;
    ViewPager viewPager;
    PageIndicatorView pageIndicator;
    private Button watchVideoButton;
    PredictionPagerAdapter pagerAdapter;
    HoroscopeReport user;
    FirebaseAnalytics analytics;
    private Tracker tracker;
    Dialog overlayDialog;
    Dialog launchDialog;
    String captionTitle;
    String captionSubtitle;
    /**
     * Holds the last raw server reply; it starts as the text "null", not a null reference.
     */
    String response = "null";
    /**
     * Index of the last page readable for free; page unlockIndex + 1 is the locked one. It starts
     * at 3 and is recomputed in showHoroscope and again in setupPager.
     */
    private static int unlockIndex = 3;
    /**
     * Set by a completed reward, by a purchase result, or by setupPager when the newest page is
     * already unlocked.
     */
    private boolean rewardGranted = false;
    private RewardedVideoAd rewardedVideoAd;
    /**
     * True only between a drag start and the next settle or idle, so the idle handler can tell a
     * drag released in place from a fling.
     */
    private boolean userScrolling = false;
    /**
     * Static copy of the locked page's from-date, set when the overlay is built and sent by
     * reportReward as reqid.
     */
    static String requestId;
    /**
     * True when showHoroscope found the cached report out of date and fired a new request; page
     * building is then skipped until the response arrives.
     */
    boolean usingCachedData = false;
    /**
     * Static list of the entries currently paged, read by PredictionPagerAdapter and the page
     * listener; it is replaced on every loadPredictions.
     */
    public static List<HoroscopeDetails> predictions;
    /**
     * True means a cached report must be checked for expiry; it is cleared when a fresh server
     * reply or a network-error fallback is shown.
     */
    boolean needsRefresh = true;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dailyhoro_tabview);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(getString(R.string.app_name));
        }
        analytics = FirebaseAnalytics.getInstance(this);
        analytics.setCurrentScreen(this,"Daily Predictions",null);


        // The analytics tracker comes from the application object, so the application class must
        // be MyApplication.
        tracker = ((MyApplication) getApplication()).getDefaultTracker();
        // The listener is set before loadAd so that the loaded callback reaches this activity.
        rewardedVideoAd = MobileAds.getRewardedVideoAdInstance(this);
        rewardedVideoAd.setRewardedVideoAdListener(this);
        loadAd();
        toolbar.setNavigationIcon(R.drawable.backarrow);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The SHOW_RATING extra is added only when a user is loaded and no unlock is
                // recorded for that user in the in-memory map; with no user the result carries no
                // extra.
                Intent intent = new Intent();
                if(user != null) {
                    if (AppConfig.unlockedPredictions == null)
                        intent.putExtra("SHOW_RATING", rewardGranted);
                    else if (AppConfig.unlockedPredictions.get(user.getUserId()) == null) {
                        intent.putExtra("SHOW_RATING", rewardGranted);
                    }
                }
                setResult(RESULT_OK, intent);
                finish();
                overridePendingTransition(R.anim.activity_open_scale, R.anim.activity_close_translate);
            }
        });
        viewPager = findViewById(R.id.viewpager);
        tabLayout = findViewById(R.id.tabs);
        // Four blank placeholder pages let the pager show something before the report is parsed;
        // setupPager replaces this adapter with one page per prediction.
        pagerAdapter = new PredictionPagerAdapter(getSupportFragmentManager());
        pagerAdapter.addFragment(new DailyHoroscopeFragment(), "");
        pagerAdapter.addFragment(new DailyHoroscopeFragment(), "");
        pagerAdapter.addFragment(new DailyHoroscopeFragment(), "");
        pagerAdapter.addFragment(new DailyHoroscopeFragment(), "");
        viewPager.setAdapter(pagerAdapter);
        viewPager.setCurrentItem(1);
        viewPager.setPageTransformer(true, new ScalePageTransformer());
        pageIndicator = findViewById(R.id.pageIndicatorView);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Page 0 and positions past the list are ignored. The overlay opens only on the
                // locked page, passing that page's from-date as the request id.
                if (predictions != null && (position > 0 && position < predictions.size())) {
                    try{
                        if (predictions.get(position) != null) {
                            if (position == unlockIndex + 1 && !isUnlocked(predictions.get(position).getFromDate())) {
                                showUnlockOverlay(predictions.get(position).getFromDate());
                            }
                        }
                    }catch (IndexOutOfBoundsException e){e.printStackTrace();}
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // A fling goes DRAGGING, SETTLING, IDLE and clears the flag before idle. A drag
                // released already on a page goes DRAGGING, IDLE, and only that path reaches the
                // dialog branch.
                if (state == ViewPager.SCROLL_STATE_DRAGGING) {
                    userScrolling = true;
                } else if (state == ViewPager.SCROLL_STATE_SETTLING) {
                    userScrolling = false;
                } else if (state == ViewPager.SCROLL_STATE_IDLE && userScrolling) {
                    if (viewPager.getCurrentItem() == unlockIndex + 1) {
                        try {
                            if (unlockIndex + 1 < predictions.size())
                                if (isUnlocked(predictions.get(unlockIndex + 1).getFromDate())) {
                                    new AlertDialog.Builder(DailyHoroscopeTab.this)
                                            .setMessage(getString(R.string.next_prediction_dialog_text) + predictions.get(unlockIndex + 1).getTillDate() + "\"")
                                            .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialogInterface, int i) {
                                                    dialogInterface.dismiss();
                                                }
                                            })
                                            .show();
                                }
                        } catch (IndexOutOfBoundsException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        });

        AppUtils.trackScreenView(tracker, "Daily Horoscope");



    }


    /**
     * Method to set the details and predictions in fragment
     */
    private void loadPredictions() {
        // Runs on every resume and after the reward dialog closes; it always starts from a fresh
        // empty predictions list.
        user = AppUtils.loadUserDetails(this);
        ((TextView) findViewById(R.id.user_title)).setText(user.getName());
        predictions = new ArrayList<>();
        SharedPreferences reportPrefs = getSharedPreferences(getString(R.string.pref_daily_horo_file_key), Context.MODE_PRIVATE);
        // The language saved at the last successful fetch for this user; a mismatch with
        // AppConfig.appLanguage forces a new request even when a report is cached.
        String lang=reportPrefs.getString("lang" + user.getUserId(), "");
        if (user.getDailyHoroscope() == null || user.getDailyHoroscope().isEmpty() || !lang.equals(AppConfig.appLanguage)) {
            requestHoroscope(user.getBirthDetails());
        } else {
            showHoroscope(user.getDailyHoroscope());
            // Set after showHoroscope, so it does not affect that call; it marks later cached
            // loads for the expiry check.
            needsRefresh=true;
        }
        // isFirstLaunch increments its counter on every call, so the launch overlay appears only
        // on the call that finds the count at zero.
        if (isFirstLaunch()) {
            showLaunchOverlay();
        }
    }
    /**
     * Returns true only when the stored launch_count is 0. Each call increments the count, so the
     * first call returns true and every later call returns false.
     */
    boolean isFirstLaunch() {
        SharedPreferences prefs = getSharedPreferences("AppSettings", Context.MODE_PRIVATE);
        int launchCount = prefs.getInt("launch_count", 0);
        Boolean first= (launchCount== 0?true:false);
        launchCount++;
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("launch_count", launchCount);
        editor.apply();
        return first;
    }
    /**
     * request to server for horoscope
     * @param birthdetailString birth details of the user in string
     */
    void requestHoroscope(String birthdetailString) {
        // With null birth details no request is sent and the placeholder pages stay.
        if (birthdetailString != null) {
            try {
                // The report language is added to the birth-details JSON; if the string is not
                // valid JSON, it is sent unchanged without that field.
                JSONObject birthDetailsJSONObject = new JSONObject(birthdetailString);
                birthDetailsJSONObject.put("reportLanguage", AppUtils.getAppLanguage(this));
                birthdetailString = birthDetailsJSONObject.toString();
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // The request sends the birth details as input, fixed start and upto values, and a
            // hashed request-type tag, all to the shared controller URL.
            HashMap<String,String> params = new HashMap<>();
            params.put("input", birthdetailString);
            params.put("start", "0");
            params.put("upto", "10");
            params.put("rt", AppUtils.md5Hash("DAILY-HORO"));


            String url = AppConstants.appControllerUrl;
            new ProfileRequester(new ResponseListener() {
                @Override
                public void onResponse(String response) {
                    DailyHoroscopeTab.this.response = response;
                    // A non-null response is stored on the user, saved to the database and then
                    // shown; a null response closes the screen. On a network error the cached
                    // report, if any, is shown as it stands.
                    if (response != null) {
                        user.setDailyHoroscope(response);
                        SharedPreferences reportPrefs = getSharedPreferences(getString(R.string.pref_daily_horo_file_key), Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = reportPrefs.edit();
                        // Records the language this report was fetched in, which loadPredictions
                        // compares on the next load.
                        editor.putString("lang" + user.getUserId(), AppConfig.appLanguage);
                        editor.apply();
                        DatabaseHandler db = new DatabaseHandler(DailyHoroscopeTab.this);
                        db.updateUserDetails(user);
                        db.close();
                        // Clearing the flag makes showHoroscope build pages from this reply
                        // instead of checking expiry again; it also sets the data.length() - 2
                        // fallback for the last free page.
                        needsRefresh = false;
                        showHoroscope(response);
                    } else {
                        finish();
                    }

                }

                @Override
                public void onError(VolleyError error) {
                    // Without a cached report an error leaves the screen on its placeholder pages.
                    if (user.getDailyHoroscope() != null && !user.getDailyHoroscope().isEmpty()) {
                        needsRefresh = false;
                        showHoroscope(user.getDailyHoroscope());
                    }
                }
            }).sendProfileRequest(this, url, params);
        }

    }


    /**
     * Builds a new adapter with one page per prediction, so the window chosen in showHoroscope
     * sets the page count.
     */
    private void setupPager(ViewPager viewPager) {
        pagerAdapter = new PredictionPagerAdapter(getSupportFragmentManager());
        for (int i = 0; i < predictions.size(); i++) {
            try {
                pagerAdapter.addFragment(new DailyHoroscopeFragment(), "\uD83D\uDCDD");
            } catch (IndexOutOfBoundsException e) {
                e.printStackTrace();
            }
        }
        viewPager.setAdapter(pagerAdapter);
        pageIndicator.setViewPager(viewPager);
        if (predictions != null && pagerAdapter != null) {
            // rewardGranted starts as whether the newest page in the window is already unlocked.
            rewardGranted = isUnlocked(predictions.get(pagerAdapter.getCount() - 1).getFromDate());
            // The second-to-last page is the last free one. With 5 pages unlockIndex becomes 3 and
            // page 4 is locked; with 1 or 2 pages it becomes 0.
            unlockIndex = pagerAdapter.getCount() - 2 > 0 ? pagerAdapter.getCount() - 2 : 0;
            try {
                // Opens on the newest page when it is unlocked, otherwise on the last free page.
                viewPager.setCurrentItem(rewardGranted ? pagerAdapter.getCount() - 1 : pagerAdapter.getCount() - 2);
            } catch (IndexOutOfBoundsException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Checks two sources in order. First the in-memory map of user id to unlocked date; then the
     * SharedPreferences entry keyed by the user id as text. Either one matching the given date
     * unlocks the page. The preferences are not consulted for user id 0.
     */
    Boolean isUnlocked(String till) {
        Boolean result = false;
        HoroscopeReport user = AppUtils.loadUserDetails(this);
        if (AppConfig.unlockedPredictions != null && AppConfig.unlockedPredictions.containsKey(user.getUserId()) && AppConfig.unlockedPredictions.get(user.getUserId()).equals(till)) {
            result = true;

        } else if (user != null) {
            if (user.getUserId() != 0) {
                SharedPreferences reportPrefs = getSharedPreferences(getString(R.string.pref_daily_horo_file_key), Context.MODE_PRIVATE);
                if (reportPrefs.contains(String.valueOf(user.getUserId()))) {
                    String latest_till = reportPrefs.getString(String.valueOf(user.getUserId()), "");
                    if (latest_till.equals(till)) {
                        return true;
                    }
                }

            }
        }
        return result;
    }


    /**
     * method to get prediction by passing it to page and tab adapter
     * @param response string
     */
    void showHoroscope(String response) {
        // Expects a JSON object with a "data" array of entries, each holding a "title" object with
        // "from" and "to" and a "data" text, plus a "caption" object with "title" and "subtitle".
        List<HoroscopeDetails> allHoroscope = new ArrayList<>();
        predictions.clear();
        try {
            JSONObject jsonObject = new JSONObject(response);
            JSONArray data = jsonObject.getJSONArray("data");
            JSONObject captionObject = jsonObject.getJSONObject("caption");
            captionTitle = captionObject.getString("title");
            captionSubtitle = captionObject.getString("subtitle");
            String till;
            int lastUnlockedPosition = -1;
            try {
                // Only the last entry's from-date decides whether a cached report is out of date.
                JSONObject jsonObjectTitle = data.getJSONObject(data.length() - 1);
                JSONObject title = jsonObjectTitle.getJSONObject("title");
                till = title.getString("from");
                Calendar dateToday = Calendar.getInstance();
                Calendar dateTill = parseDate(till);
                if (needsRefresh) {
                    // Calendar.compareTo returns -1 when the last from-date is before now. The
                    // cached report is then stale, so a new request is sent and page building
                    // waits for its reply.
                    if (dateTill != null && dateTill.compareTo(dateToday) == -1) {
                        HoroscopeReport horoscopeReport = AppUtils.loadUserDetails(this);
                        if (horoscopeReport != null && horoscopeReport.getBirthDetails() != null) {
                            requestHoroscope(horoscopeReport.getBirthDetails());
                            usingCachedData = true;
                        }
                    }
                } else {
                    // Fallback for when the loop below finds no future entry: the second-to-last
                    // entry is treated as the last free one.
                    usingCachedData = false;
                    lastUnlockedPosition = data.length() - 2;
                }

            } catch (Exception e) {
                e.printStackTrace();
                finish();
            }

            if (!usingCachedData) {
                // Entries are collected in order until the first one whose from-date is after now.
                // That entry is still added, and the loop stops there.
                for (int i = 0; i < data.length(); i++) {
                    HoroscopeDetails details = new HoroscopeDetails();
                    JSONObject entry = data.getJSONObject(i);
                    JSONObject jsonObjectTitle = entry.getJSONObject("title");
                    String from = jsonObjectTitle.getString("from");
                    String to = jsonObjectTitle.getString("to");
                    Calendar dateToday = Calendar.getInstance();
                    Calendar dateFrom = parseDate(from);
                    String desc = entry.getString("data");
                    details.setFromDate(formatDate(dateFrom));
                    // The to-value is reformatted only when it parses in the input pattern;
                    // otherwise its raw text is kept as the till date.
                    if (isValidDateFormat(to)) {
                        details.setTillDate(formatDate(parseDate(to)));
                    } else {
                        details.setTillDate(to);
                    }
                    details.setDescription(desc);
                    allHoroscope.add(details);
                    if (dateFrom != null)
                        try {
                            if (dateFrom.after(dateToday)) {
                                // The entry before the first future one is the last free one. For
                                // example, a first future entry at 7 gives lastUnlockedPosition 6
                                // and unlockIndex 6, before setupPager recomputes unlockIndex for
                                // the window.
                                lastUnlockedPosition = i - 1;
                                unlockIndex = lastUnlockedPosition > 0 ? lastUnlockedPosition : 0;
                                // The notification is scheduled for the first future entry's
                                // from-date, rewritten in the yyyy-MM-dd HH:mm:ss pattern passed
                                // to NotificationScheduler.
                                final String oldFormat = "yyyy-MM-dd HH:mm:ss";
                                final SimpleDateFormat sdf = new SimpleDateFormat(oldFormat);
                                final String formatted = sdf.format(dateFrom.getTime());
                                // Scheduling runs on a separate thread, and any exception there is
                                // only printed.
                                new Thread() {
                                    public void run() {
                                        try {
                                            scheduleNotification(formatted);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }

                                    }
                                }.start();
                                break;
                            }
                        } catch (NullPointerException e) {
                            e.printStackTrace();
                        }
                }

                // Show at most five pages: from four before the last unlocked one through the next
                // (locked) one. With lastUnlockedPosition 6, endIndex is 3 and startIndex is 7,
                // giving items 3..7; with -1 (nothing future found, not refreshing), only item 0
                // is tried. Indexes past allHoroscope's end are skipped by the catch.
                int startIndex = lastUnlockedPosition + 1;
                int endIndex = lastUnlockedPosition - 3;
                endIndex = endIndex < 0 ? 0 : endIndex;
                for (int i = endIndex; i <= startIndex; i++) {
                    try {
                        predictions.add(allHoroscope.get(i));
                    } catch (IndexOutOfBoundsException e) {
                        e.printStackTrace();
                    }
                }


                // The pager is rebuilt before the tabs are attached, so the tabs take their titles
                // from the new adapter.
                setupPager(viewPager);
                tabLayout.setupWithViewPager(viewPager);

                // After the reward dialog has closed, the pager that showResultDialog hid is made
                // visible again once the new pages are in place.
                if (resultDialog != null && !resultDialog.isShowing()) {
                    if (viewPager != null && viewPager.getVisibility() == View.INVISIBLE) {
                        viewPager.setVisibility(View.VISIBLE);
                    }
                }
            }
        } catch (Exception e) {
            // Any parse failure asks for a new report when refreshing, then closes the activity.
            if (needsRefresh) {
                requestHoroscope(user.getBirthDetails());
            }
            e.printStackTrace();
            finish();
        }
    }

    /**
     * Uses the same pattern and locale as parseDate, so it is true exactly when parseDate would
     * return a non-null Calendar.
     */
    private boolean isValidDateFormat(String s) {
        boolean valid = true;
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("MMMM dd, yyyy hh:mm a", Locale.ENGLISH);
            sdf.parse(s);
        } catch (Exception e) {
            valid = false;
        }
        return valid;
    }

    /**
     * Produces the display form with the weekday name in English; a null calendar throws.
     */
    private String formatDate(Calendar calendar) {
        SimpleDateFormat sdf = new SimpleDateFormat("EEEE, MMMM dd yyyy hh:mm a", Locale.ENGLISH);
        return sdf.format(calendar.getTime());
    }

    /**
     * method to set up the notification schedule and put in activeNotification list
     * @param date date when the notification is to be scheduled
     */
    private void scheduleNotification(String date) {
        HoroscopeReport user = AppUtils.loadUserDetails(this);
        NotificationScheduler scheduler = new NotificationScheduler(this);
        Intent notificationIntent = new Intent(this, DailyHoroscopeTab.class);
        scheduler.scheduleNotification(getString(R.string.app_name),
                getString(R.string.hi) + " " + user.getName() + getString(R.string.prediction_ready_txt), notificationIntent, date);
        HoroscopeReport.enableActiveNotification(this);
    }

    /**
     * method to parse date and return the Calendar
     * @param date string of date
     * @return calendar from parsing the date
     */
    private Calendar parseDate(String date) {
        Calendar c = null;
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("MMMM dd, yyyy hh:mm a", Locale.ENGLISH);
            Date d = sdf.parse(date);
            c = Calendar.getInstance();
            c.setTime(d);
        } catch (Exception e) {
            AppLogger.debug(e.getMessage());
        }
        return c;
    }

    /**
     * The guard checks the page at unlockIndex + 1, not reqId. reqId is only stored into requestId
     * and passed to the purchase screen.
     */
    void showUnlockOverlay(final String reqId) {
        try {
            if (!isUnlocked(predictions.get(unlockIndex + 1).getFromDate())) {
                overlayDialog = new Dialog(this, R.style.CustomDialogOverlay) {
                    @Override
                    protected void onCreate(Bundle savedInstanceState) {
                        super.onCreate(savedInstanceState);
                        setContentView(R.layout.overlay_dailyhoro);
                        setCancelable(true);
                        requestId = reqId;
                        buyButton = findViewById(R.id.buy_now);
                        cancelButton = findViewById(R.id.cancel);
                        watchVideoButton = findViewById(R.id.watch_video);
                        overlayTitle = findViewById(R.id.textView_overlay_title);
                        // The caption's <dh_end_date> placeholder is replaced with the till date
                        // of the last free page. Without the placeholder, the layout's own title
                        // text stays.
                        if (captionTitle != null && captionTitle.contains("<dh_end_date>")) {
                            String overlayTitleText = captionTitle.replace("<dh_end_date>", predictions.get(unlockIndex).getTillDate());
                            try {
                                overlayTitleText = new String(overlayTitleText.getBytes("UTF-8"));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            overlayTitle.setText(overlayTitleText);
                        }
                        // The buy button shows the caption subtitle, but switches to the
                        // watch-video text when an ad is ready; the free-offer wording is then
                        // removed from the title and the cancel button.
                        buyButton.setText(captionSubtitle);
                        if(rewardedVideoAd.isLoaded()){
                            buyButton.setText(getString(R.string.watch_video));
                            overlayTitle.setText(overlayTitle.getText().toString().replace(getResources().getString(R.string.for_free),"").replace(getString(R.string.daily_overlay_pay_txt),getString(R.string.daily_overlay_replace_txt)));
                            cancelButton.setText(cancelButton.getText().toString().replace(getResources().getString(R.string.for_free_2),""));
                        }
                        buyButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // When offline, a snackbar is shown and the overlay closes. With
                                // no ad loaded, the purchase screen opens with request code 2001;
                                // with an ad loaded, the video plays instead.
                                if (AppUtils.isNetworkConnected(DailyHoroscopeTab.this)) {
                                    if(!rewardedVideoAd.isLoaded()) {
                                        Intent intent = new Intent(DailyHoroscopeTab.this, DailyHoroPurchase.class);
                                        intent.putExtra("sku", "daily_horoscope_report");
                                        intent.putExtra("reqid", reqId);

                                        Bundle bundle = new Bundle();
                                        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "daily_horoscope_tab");
                                        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME,"I want to read it now button");
                                        bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "Button");
                                        analytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
                                        startActivityForResult(intent, 2001);
                                        dismiss();
                                    }
                                    else if (rewardedVideoAd.isLoaded()) {
                                        showRewardedVideo();
                                    }
                                } else {
                                    BaseUserActivity.showOfflineSnackbar();
                                    overlayDialog.dismiss();
                                }
                            }
                        });
                        cancelButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                Bundle bundle = new Bundle();
                                bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "daily_horoscope_tab");
                                bundle.putString(FirebaseAnalytics.Param.ITEM_NAME,"I  will wait to read it for free button");
                                bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "Button");
                                analytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
                                dismiss();
                            }
                        });
                        // The video is requested before the overlay is dismissed;
                        // onRewardedVideoAdOpened also dismisses it, so the isShowing check
                        // prevents a second dismiss.
                        watchVideoButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                showRewardedVideo();
                                if (overlayDialog.isShowing()) overlayDialog.dismiss();
                            }
                        });
                    }

                };
                if (!overlayDialog.isShowing()) overlayDialog.show();
                overlayDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        // Unless a reward was granted, closing the overlay moves the pager back to
                        // the last free page, so the locked page is not left on screen.
                        if (!rewardGranted) viewPager.setCurrentItem(unlockIndex);
                    }
                });
            }
        }catch (IndexOutOfBoundsException e){e.printStackTrace();}
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && data != null) {
            rewardGranted = data.getBooleanExtra("GP_SUCCESS", false);
        } else {

            Bundle bundle = new Bundle();
            bundle.putString("purchase_type", "daily_horoscope_tab");
            analytics.logEvent("back_from_InAppBillingActivity", bundle);
        }
    }

    /**
     * Holds fragments and titles in parallel lists filled by addFragment.
     * FragmentStatePagerAdapter calls getItem when a page must be created.
     */
    class PredictionPagerAdapter extends FragmentStatePagerAdapter {
        private final List<Fragment> fragments = new ArrayList<>();
        private final List<String> titles = new ArrayList<>();

        public PredictionPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Arguments are filled from predictions at the same index. A placeholder page past the
            // list returns with no arguments.
            Fragment fragment = fragments.get(position);
            Bundle bundle = new Bundle();
            try {
                if (position < predictions.size()) {
                    bundle.putString("title", predictions.get(position).getFromDate());
                    bundle.putString("till", "Till " + predictions.get(position).getTillDate());
                    bundle.putString("content", predictions.get(position).getDescription());
                    // The locked page gets empty title and till fields, and the caption text with
                    // its end date as content, in place of the prediction.
                    if (position == unlockIndex + 1 && !isUnlocked(predictions.get(position).getFromDate())) {
                        bundle.putString("title", "");
                        bundle.putString("till", "");
                        bundle.putString("content", captionTitle.replace("<dh_end_date>", predictions.get(unlockIndex).getTillDate()));
                    }
                    bundle.putInt("position", position);
                    fragment.setArguments(bundle);
                }
            }catch (IndexOutOfBoundsException e){e.printStackTrace();}
            return fragment;

        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        public void addFragment(Fragment fragment, String title) {
            fragments.add(fragment);
            titles.add(title);
        }

        /**
         * These titles feed the tabs after setupWithViewPager; the placeholder pages have empty
         * titles.
         */
        @Override
        public CharSequence getPageTitle(int position) {
            return titles.get(position);
        }
    }

    /**
     * The OK button cancels the dialog, and cancelling also triggers the dismiss listener.
     */
    void showLaunchOverlay() {
        launchDialog = new Dialog(this, R.style.CustomDialogOverlay) {
            @Override
            protected void onCreate(Bundle savedInstanceState) {
                super.onCreate(savedInstanceState);
                setContentView(R.layout.launch_overlay);
                setCancelable(true);
                Button ok_btn = findViewById(R.id.ok_btn);
                ok_btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        launchDialog.cancel();
                    }
                });

            }
        };
        launchDialog.show();
        launchDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                launchDialog.cancel();
            }
        });

    }

    /**
     * Adds an empty network-extras bundle for the InMobi mediation adapter and loads the rewarded
     * ad with the unit id from resources.
     */
    private void loadAd() {
        AdRequest.Builder builder = new AdRequest.Builder();
        builder.addNetworkExtrasBundle(InMobiAdapter.class, new Bundle());
        AdRequest adRequest = builder.build();
        rewardedVideoAd.loadAd(getString(R.string.admob_ad_id), adRequest);
    }

    @Override
    protected void onResume() {
        super.onResume();
        loadPredictions();
        rewardedVideoAd.resume(this);
    }


    @Override
    public void onRewardedVideoAdLeftApplication() {


    }

    @Override
    public void onRewardedVideoAdClosed() {

        AppConfig.appLanguage = getSharedPreferences("AppSettings", Context.MODE_PRIVATE).getString("AppLanguage", "");
        if (AppConfig.appLanguage != null && !AppConfig.appLanguage.isEmpty()) {
            AppUtils.setAppLanguage(AppConfig.appLanguage, this);
        } else {
            AppConfig.appLanguage = "hnp".toUpperCase(Locale.ENGLISH).equals("HNP") ? "ENG" : "hnp".toUpperCase(Locale.ENGLISH);
            AppUtils.setAppLanguage(AppConfig.appLanguage, this);
        }
        // A rewarded ad is shown only once, so the next one is loaded right away for a later
        // unlock.
        loadAd();

    }

    @Override
    public void onRewardedVideoAdFailedToLoad(int i) {


    }

    @Override
    public void onRewardedVideoAdLoaded() {
        if (buyButton != null) buyButton.setText(getString(R.string.watch_video));
        if (overlayTitle != null) {
            overlayTitle.setText(overlayTitle.getText().toString().replace(getString(R.string.for_free),"").replace(getString(R.string.daily_overlay_pay_txt),getString(R.string.daily_overlay_replace_txt)));
        }
        if (cancelButton != null) {
            cancelButton.setText(cancelButton.getText().toString().replace(getString(R.string.for_free_2),""));
        }
    }

    @Override
    public void onRewardedVideoAdOpened() {
        if (overlayDialog != null && overlayDialog.isShowing()) {
            try {
                overlayDialog.dismiss();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        }

    }

    @Override
    public void onRewarded(RewardItem rewardItem) {
        rewardGranted = true;
        reportReward(rewardItem.getType() + "-" + rewardItem.getAmount(), "success");
    }

    @Override
    public void onRewardedVideoStarted() {


    }

    @Override
    public void onPause() {
        super.onPause();
        // Pause, resume and destroy are forwarded so the ad follows the activity lifecycle;
        // destroy runs before the superclass call.
        rewardedVideoAd.pause(this);
    }

    @Override
    public void onDestroy() {
        rewardedVideoAd.destroy(this);
        super.onDestroy();
    }

    /**
     * Does nothing when no ad is loaded.
     */
    private void showRewardedVideo() {
        if (rewardedVideoAd.isLoaded()) rewardedVideoAd.show();
    }

    /**
     * The unlock is recorded in the in-memory map only if that map exists. It stores requestId,
     * the locked page's from-date, which isUnlocked later compares. The server reply opens the
     * result dialog; errors are ignored.
     */
    void reportReward(String reward, String status) {
        if(AppConfig.unlockedPredictions != null){
            AppConfig.unlockedPredictions.put(user.getUserId(),requestId);
        }

        HashMap<String,String> params = new HashMap<>();
        params.put("input", reward);
        params.put("status", status);
        params.put("reqid", requestId);
        params.put("rt", AppUtils.md5Hash("REWARD_DAILY"));
        String url = AppConstants.appControllerUrl;
        new ProfileRequester(new ResponseListener() {
            @Override
            public void onResponse(String response) {
                showResultDialog(response);
            }

            @Override
            public void onError(VolleyError error) {
            }
        }).sendProfileRequest(this, url, params);
    }

    /**
     * Class for transformation of the current item if would be left aligned or right aligned
     */
    public class ScalePageTransformer implements ViewPager.PageTransformer {
        final float minScale = 0.7f;

        @Override
        public void transformPage(View view, float position) {

            float scale = position < 0 ? 0.3f * position + 1f : -0.3f * position + 1f;
            if (position < 0) {
                view.setPivotX(view.getWidth());
                view.setPivotY(view.getHeight() / 2);

            } else {
                view.setPivotX(0);
                view.setPivotY(view.getHeight() / 2);
            }
            view.setScaleX(scale);
            view.setScaleY(scale);
        }
    }
    /**
     * Expects a JSON reply with a "message" field; if it is missing, nothing is shown. The pager
     * stays hidden while the dialog is up.
     */
    void showResultDialog(String body){
        try {
            String message = new JSONObject(body).getString("message");
            if (viewPager != null)
                viewPager.setVisibility(View.INVISIBLE);
            // Reapplies the stored app language before building the dialog; with none saved the
            // fallback is ENG.
            AppConfig.appLanguage = getSharedPreferences("AppSettings", Context.MODE_PRIVATE).getString("AppLanguage", "");
            if (AppConfig.appLanguage != null && !AppConfig.appLanguage.isEmpty()) {
                AppUtils.setAppLanguage( AppConfig.appLanguage,this);
            } else {
                AppConfig.appLanguage = "hnp".toUpperCase(Locale.ENGLISH).equals("HNP")
                        ? "ENG" : "hnp".toUpperCase(Locale.ENGLISH);
                AppUtils.setAppLanguage(AppConfig.appLanguage, this);
            }
            resultDialog = new CongratulationsDialog(this, message, viewPager);
            resultDialog.show();
            // Dismiss and cancel both hide the pager and reload the predictions; showHoroscope
            // makes the pager visible again once the dialog is no longer showing.
            resultDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    if (viewPager != null)
                        viewPager.setVisibility(View.INVISIBLE);
                    loadPredictions();
                }
            });
            resultDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    if (viewPager != null)
                        viewPager.setVisibility(View.INVISIBLE);
                    loadPredictions();
                }
            });
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
    }
}
