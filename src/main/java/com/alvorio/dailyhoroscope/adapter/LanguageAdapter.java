/*
 * Shows the selectable languages in a RecyclerView and acts on a tap, either to switch the app
 * language or to open a sample report in that language. Each list entry is a code and a display
 * name joined by "-", such as "ENG-English". The constructor reads the current language, user
 * details and Activity extras, starts a Remote Config fetch and moves the selected entry to the
 * top. Binding marks the selected row and rewrites the shared caption view of the language screen.
 * A tap stores the new code, refreshes the list, then restarts into MainActivity or opens a report
 * URL built from Remote Config keys.
 */
package com.alvorio.dailyhoroscope.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.customtabs.CustomTabsIntent;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import av.app.timetravel.lite.R;

import com.alvorio.dailyhoroscope.Activity.LanguageList;
import com.alvorio.dailyhoroscope.MainActivity;
import com.alvorio.dailyhoroscope.model.HoroscopeReport;
import com.alvorio.dailyhoroscope.helper.AppConfig;
import com.alvorio.dailyhoroscope.link.CustomTabsHelper;
import com.alvorio.dailyhoroscope.link.SampleReportFallback;
import com.alvorio.dailyhoroscope.helper.AppUtils;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;

import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class LanguageAdapter extends RecyclerView.Adapter<LanguageAdapter.LanguageViewHolder> {

    /**
     * Static, so every adapter instance reads and writes the same value, and each new adapter
     * resets it from the app settings.
     */
    private static String selectedLanguage;
    public Context context;
    String region, reportType, reportUrl;
    String matchUrl;
    String languageText;
    /**
     * Starts true so that, on the sample report screens, no row shows a tick until the user taps
     * one; a tap sets it to false.
     */
    private boolean sampleReport;
    private HoroscopeReport horoscopeInfo;
    private FirebaseRemoteConfig remoteConfig;
    private FirebaseAnalytics mFirebaseAnalytics;
    List<String> languages;

    public LanguageAdapter(Context context, List<String> languages, String type) {
        this.context = context;
        this.languages = languages;
        this.reportType = type;
        sampleReport = true;

        horoscopeInfo = AppUtils.loadUserDetails(context);
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
        selectedLanguage = AppUtils.getAppLanguage(context);

        // The context is cast to Activity here and in several other methods, so the adapter must
        // be created with an Activity.
        Activity activity = (Activity) context;
        if (activity.getIntent() != null) {
            if (activity.getIntent().hasExtra("region")) {
                region = activity.getIntent().getStringExtra("region");
            }
        }

        // This is a substring test on the whole list's text, so a code that appears anywhere in it
        // counts as present; if it is not found, the code falls back to "ENG".
        if(!languages.toString().contains(selectedLanguage))
            selectedLanguage = "ENG";

        // The caption text is captured once, before any rebinding, so updateLanguageSelection
        // always starts its replacements from this original text.
        languageText = LanguageList.getCaptionView().getText().toString();

        // Firebase Remote Config
        remoteConfig = FirebaseRemoteConfig.getInstance();
        FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
                .setDeveloperModeEnabled(false)
                .build();
        remoteConfig.setConfigSettings(configSettings);
        // With these defaults in place, getString returns the XML values until a fetch has been
        // activated.
        remoteConfig.setDefaults(R.xml.remote_config_defaults);
        try {
            fetchRemoteConfig();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Move the selected language to the top of the list
        int i = 0;
        // Compares only the code before "-". For example, with selected "ENG" and list ["TAM-…",
        // "ENG-English"], the loop stops at i = 1.
        while (i < languages.size() && !languages.get(i).split("-")[0].equals(selectedLanguage)) {
            i++;
        }
        try {
            // If nothing matches, i equals the list size and swap throws
            // IndexOutOfBoundsException, as it also does for an empty list; the exception is
            // caught and the order stays unchanged.
            Collections.swap(languages, i, 0);
            } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        return languages.size();
    }

    @Override
    public void onBindViewHolder(LanguageViewHolder holder, int position) {
        bindItem(holder, position);
    }

    @Override
    public LanguageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    public void setSelectedLanguage(String languageCode) {
        selectedLanguage = languageCode;
    }

    public String getSelectedLanguage() {
        return selectedLanguage;
    }

    /**
     * Only the row whose code equals selectedLanguage gets a tick, and on the three sample report
     * types even that row stays unticked while sampleReport is true.
     */
    public void bindItem(LanguageViewHolder holder, int position) {
        if (languages.get(position).split("-")[0].equals(selectedLanguage)) {
            holder.getTickImage().setVisibility(View.VISIBLE);
            if (reportType.equals("horo_sample_report") || reportType.equals("match_sample_report") || reportType.equals("product_sample_report")) {
                if (sampleReport) {
                    holder.getTickImage().setVisibility(View.INVISIBLE);
                }
            }
            // Because this runs on every bind of the selected row, the caption is rewritten and an
            // analytics event is logged each time that row is bound again, for example after
            // notifyDataSetChanged.
            updateLanguageSelection(languages.get(position).split("-")[1]);
        } else {
            holder.getTickImage().setVisibility(View.INVISIBLE);
        }
        try {
            holder.getLanguageName().setText(languages.get(position).split("-")[1]);
        }catch (NullPointerException e){
            e.printStackTrace();
        }
    }

    public LanguageViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.language_list_item, parent, false);
        return new LanguageViewHolder(view);
    }

    /**
     * Rebinds every row so the tick follows the new selection; only on the app language screen
     * does it then open MainActivity and finish the current Activity.
     */
    public void refreshAndProceed() {
        notifyDataSetChanged();
        if (reportType.equals("app_language_selection")) {
            Intent intent = new Intent(context, MainActivity.class);
            context.startActivity(intent);
            ((Activity)context).finish();
        }
    }

    /**
     * Puts the chosen display name in place of any of the three known language names in the
     * captured caption, so a caption containing "English" with "Tamil" chosen becomes one
     * containing "Tamil".
     */
    public void updateLanguageSelection(String language) {
        String updatedLanguage = languageText.replace("English", language);
        updatedLanguage = updatedLanguage.replace("हिंदी (Hindi)", language);
        updatedLanguage = updatedLanguage.replace("தமிழ் (Tamil)", language);
        FirebaseAuth firebaseAuth = FirebaseAuth.getInstance();

        // The caption changes only for a signed-in user who has an email; the two paid report
        // types show a formatted string with the language and email, and every other type shows
        // the replaced caption.
        if(firebaseAuth != null && firebaseAuth.getCurrentUser() != null &&
                firebaseAuth.getCurrentUser().getEmail() != null) {
            if(reportType.equals("in_depth_horoscope_report.749")) {
                LanguageList.getCaptionView().setText(context.getString(R.string.language_horo_indication_text, language, firebaseAuth.getCurrentUser().getEmail()));
            }
            else if(reportType.equals("horoscope_matching_report")){
                LanguageList.getCaptionView().setText(context.getString(R.string.language_match_indication_text, language, firebaseAuth.getCurrentUser().getEmail()));
            }
            else
                LanguageList.getCaptionView().setText(updatedLanguage);
        }

        Bundle bundle;
        bundle = new Bundle();
        // The analytics event is logged whether or not the user is signed in.
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, language);
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);

    }

    /**
     * Each holder's click handler reads its own adapter position at click time, so it acts on the
     * entry currently shown in that row.
     */
    public class LanguageViewHolder extends RecyclerView.ViewHolder{

        private final TextView languageNameView;
        private final ImageView tickImageView;

        public LanguageViewHolder(View itemView) {
            super(itemView);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // This field is assigned below in the constructor, and the handler reads it
                    // only when a click happens, after that assignment.
                    tickImageView.setVisibility(View.VISIBLE);
                    setSelectedLanguage(languages.get(getAdapterPosition()).split("-")[0]);
                    if (reportType.equals("app_language_selection"))
                        AppUtils.setAppLanguage(languages.get(getAdapterPosition()).split("-")[0], context);
                    updateLanguageSelection(languages.get(getAdapterPosition()).split("-")[1]);

                    // This runs after the selection is stored, so the rebind ticks the new row; on
                    // the app language screen the Activity is then finished before the report code
                    // below runs.
                    refreshAndProceed();

                    Activity activity = (Activity) context;
                    if (reportType.equals("horo_sample_report") || reportType.equals("match_sample_report") || reportType.equals("product_sample_report")) {

                        sampleReport = false;

                        if (horoscopeInfo != null) {
                            // Builds the key from the selected code and the saved region, for
                            // example "indepth_horoscope_ENG_url_" followed by the region.
                            reportUrl = remoteConfig.getString("indepth_horoscope_" + getSelectedLanguage() + "_url_" + horoscopeInfo.getRegion());
                        }
                        if (reportType.equals("match_sample_report")) {
                            reportUrl = matchUrl;
                            reportUrl = remoteConfig.getString("match_" + getSelectedLanguage() + "_url_" + region);
                        }
                        if (reportType.equals("product_sample_report")) {
                            if (activity.getIntent().hasExtra("url")) {
                                String url = activity.getIntent().getStringExtra("url");
                                // Every occurrence of the lowercased default language code in the
                                // passed URL becomes the lowercased selected code.
                                reportUrl = url.replace(AppConfig.DEFAULT_LANGUAGE.toLowerCase(Locale.ENGLISH), getSelectedLanguage().toLowerCase(Locale.ENGLISH));
                                Log.d("url>>", reportUrl);
                            }
                        }

                        // If no URL was set on this path, reportUrl keeps any earlier value or is
                        // still null, and then nothing is opened.
                        if (reportUrl != null)
                            CustomTabsHelper.open(activity, new CustomTabsIntent.Builder().build(), Uri.parse(reportUrl), new SampleReportFallback());
                    }
                }
            });

            languageNameView = itemView.findViewById(R.id.language_name);
            tickImageView = itemView.findViewById(R.id.tick_image);
        }

        public TextView getLanguageName() {
            return languageNameView;
        }

        public ImageView getTickImage() {
            return tickImageView;
        }
    }

    /**
     * Starts an asynchronous fetch and returns at once, so reportUrl and matchUrl stay unset until
     * the listener runs.
     */
    private void fetchRemoteConfig() {
        boolean developerMode = remoteConfig.getInfo().getConfigSettings().isDeveloperModeEnabled();
        // Developer mode is turned off in the constructor, so the cache expiry stays 3600 seconds
        // and a fetch within that time is served from cache.
        long cacheExpiration = 3600;
        if (developerMode) {
            cacheExpiration = 0;
        }
        Task<Void> fetchTask = remoteConfig.fetch(cacheExpiration);
        // The listener is registered against the Activity, so it is removed when that Activity
        // stops.
        fetchTask.addOnCompleteListener((Activity) context, new OnCompleteListener<Void>() {
            @Override
            public void onComplete(Task<Void> task) {
                if (task.isSuccessful()) {
                    remoteConfig.activateFetched();
                }
                // These URLs are read even when the fetch failed, and then come from previously
                // activated values or the XML defaults.
                if (horoscopeInfo != null) {
                    reportUrl = remoteConfig.getString("indepth_horoscope_"+getSelectedLanguage() + "_url_" + horoscopeInfo.getRegion());
                    matchUrl = remoteConfig.getString("match_"+getSelectedLanguage() + "_url_" + region);
                }
            }
        });
    }
}
