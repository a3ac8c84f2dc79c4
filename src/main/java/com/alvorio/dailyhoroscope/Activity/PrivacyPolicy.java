/*
 * Shows the privacy policy string in a text view under a toolbar whose back arrow closes the
 * screen with the same exit animation as the other screens. It reuses the terms_services layout,
 * placing the policy text in its terms view.
 */
package com.alvorio.dailyhoroscope.Activity;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import av.app.timetravel.lite.R;

public class PrivacyPolicy extends BaseUserActivity {

    TextView termsText;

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
                overridePendingTransition(R.anim.activity_open_scale, R.anim.activity_close_translate);
            }
        });

        termsText = findViewById(R.id.terms);
        termsText.setText(getString(R.string.privacy_policy));
    }
}
