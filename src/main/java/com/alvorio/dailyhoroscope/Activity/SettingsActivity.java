/*
 * Settings screen: shows an about text, an app id and the version, links to the privacy and terms
 * screens, and holds the notification switch. The about text goes into a WebView as HTML. The app
 * id is the transaction prefix plus the server user id. The switch writes straight to
 * HoroscopeReport and sets an analytics user property on each click.
 */
package com.alvorio.dailyhoroscope.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.webkit.WebView;
import android.widget.Switch;
import android.widget.TextView;

import av.app.timetravel.lite.R;

import com.alvorio.dailyhoroscope.model.HoroscopeReport;
import com.alvorio.dailyhoroscope.helper.AppUtils;
import com.google.firebase.analytics.FirebaseAnalytics;

public class SettingsActivity extends BaseUserActivity {
    FirebaseAnalytics analytics;
    private WebView aboutView;
    TextView versionView, appIdView, privacyLink, termsView;
    Switch notificationSwitch;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.settings_activity);

        analytics = FirebaseAnalytics.getInstance(this);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(getString(R.string.action_settings));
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
        privacyLink = findViewById(R.id.privacy);
        appIdView = findViewById(R.id.app_id);
        versionView = findViewById(R.id.version);
        aboutView = findViewById(R.id.about_content);
        String content = getString(R.string.about_us);
        // HTML ignores raw newlines, so each one becomes <br> to keep the string's line breaks in
        // the WebView.
        content = content.replaceAll("\n", "<br>");
        aboutView.loadData("<html><body style=\"margin:0;\"><p style=\"text-align:justify;color:#666;\">" + content + "</p></body></html>", "text/html; charset=UTF-8", null);

        termsView = findViewById(R.id.terms);

        // Stays "DH" if building the prefix plus server user id throws.
        String appId = "DH";
        try {
            appId = getString(R.string.txn_id_prefix) + AppUtils.getServerUserId(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
        appIdView.setText(appId);
        versionView.setText(AppUtils.getAppVersionName(this, this.getPackageManager()));

        privacyLink.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SettingsActivity.this, PrivacyPolicy.class);
                startActivity(intent);
            }
        });

        termsView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SettingsActivity.this, TermsServices.class);
                startActivity(intent);
            }
        });

        notificationSwitch = findViewById(R.id.enable_notification);
        // Sets the initial state without triggering the click listener, so opening settings writes
        // nothing.
        notificationSwitch.setChecked(HoroscopeReport.isShowNotifications(this));

        // A click listener rather than a checked-change listener, so only user taps store the
        // setting; the property reports isActiveNotification, not the switch state itself.
        notificationSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HoroscopeReport.setShowNotifications(v.getContext(), notificationSwitch.isChecked());
                analytics.setUserProperty("notification_status", HoroscopeReport.isActiveNotification(SettingsActivity.this) ? "ON" : "OFF");
            }
        });

    }
}
