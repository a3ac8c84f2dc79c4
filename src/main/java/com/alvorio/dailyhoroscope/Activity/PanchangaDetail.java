/*
 * Shows an explanatory HTML text for one panchanga topic in a web view. The title extra sets the
 * toolbar title, and the integer position extra picks which string resource loadDetailText loads.
 */
package com.alvorio.dailyhoroscope.Activity;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.webkit.WebView;

import av.app.timetravel.lite.R;

import com.google.firebase.analytics.FirebaseAnalytics;

public class PanchangaDetail extends BaseUserActivity {
    FirebaseAnalytics analytics;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_panchanga_detail);

        analytics = FirebaseAnalytics.getInstance(this);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            if (getIntent() != null && getIntent().hasExtra("title")) {
                String title = getIntent().getStringExtra("title");
                // A title such as "Day Duration (Hrs.Mins)" becomes "Day Duration " with the
                // trailing space kept; a title with Hrs.Mins but without the brackets passes
                // unchanged.
                if (title.contains("Hrs.Mins")) {
                    title = title.replace("(Hrs.Mins)", "");
                }

                try {
                    getSupportActionBar().setTitle(title);
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
            }
        }
        toolbar.setNavigationIcon(R.drawable.backarrow);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.anim.activity_open_scale, R.anim.activity_close_translate);
            }
        });

        WebView wvHoroscope = findViewById(R.id.wv_panchanga_detail);
        // The default font size comes from an integer resource, so it can differ per device
        // configuration.
        wvHoroscope.getSettings().setDefaultFontSize(getResources().getInteger(R.integer.panchanga_details));

        int pos = 0;

        try {
            // A missing position extra defaults to 0, which loads the weekday text.
            pos = getIntent().getIntExtra("position", 0);
        } catch (Exception e) {
            e.printStackTrace();
        }

        loadDetailText(wvHoroscope, pos);
    }

    /**
     * Positions 0 to 13 each map to one string resource, in the same topic order as the icons in
     * Panchanga.loadIconIds. Any other position leaves the web view empty. Each string is loaded
     * as HTML in UTF-8.
     */
    protected void loadDetailText(WebView webView, int position) {
        if (position == 0) {
            webView.loadData(this.getString(R.string.weekday), "text/html; charset=UTF-8", "UTF-8");
        } else if (position == 1) {
            webView.loadData(this.getString(R.string.star), "text/html; charset=UTF-8", "UTF-8");
        } else if (position == 2) {
            webView.loadData(this.getString(R.string.tithi), "text/html; charset=UTF-8", "UTF-8");
        } else if (position == 3) {
            webView.loadData(this.getString(R.string.karnam), "text/html; charset=UTF-8", "UTF-8");
        } else if (position == 4) {
            webView.loadData(this.getString(R.string.nithya_yoga), "text/html; charset=UTF-8", "UTF-8");
        } else if (position == 5) {
            webView.loadData(this.getString(R.string.sunrise), "text/html; charset=UTF-8", "UTF-8");
        } else if (position == 6) {
            webView.loadData(this.getString(R.string.sunset), "text/html; charset=UTF-8", "UTF-8");
        } else if (position == 7) {
            webView.loadData(this.getString(R.string.day_duration), "text/html; charset=UTF-8", "UTF-8");
        } else if (position == 8) {
            webView.loadData(this.getString(R.string.night_duration), "text/html; charset=UTF-8", "UTF-8");
        } else if (position == 9) {
            webView.loadData(this.getString(R.string.kalidina), "text/html; charset=UTF-8", "UTF-8");
        } else if (position == 10) {
            webView.loadData(this.getString(R.string.rahu_kalam), "text/html; charset=UTF-8", "UTF-8");
        } else if (position == 11) {
            webView.loadData(this.getString(R.string.gulika), "text/html; charset=UTF-8", "UTF-8");
        } else if (position == 12) {
            webView.loadData(this.getString(R.string.yam), "text/html; charset=UTF-8", "UTF-8");
        } else if (position == 13) {
            webView.loadData(this.getString(R.string.abhijith), "text/html; charset=UTF-8", "UTF-8");
        }
    }
}
