/*
 * Shows the terms of service, rendering the HTML markup in the terms string resource inside a
 * TextView. The toolbar arrow closes the screen with the same transition as the other screens.
 */
package com.alvorio.dailyhoroscope.Activity;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import av.app.timetravel.lite.R;

public class TermsServices extends BaseUserActivity {

    TextView termsView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.terms_services);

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

        termsView = findViewById(R.id.terms);
        // Html.fromHtml turns the resource's tags into styled text, so tags are not shown
        // literally.
        termsView.setText(Html.fromHtml(getString(R.string.terms)));
    }
}
