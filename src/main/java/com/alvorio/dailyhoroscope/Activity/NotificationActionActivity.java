package com.alvorio.dailyhoroscope.Activity;

import android.app.NotificationManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.customtabs.CustomTabsIntent;
import android.support.v4.content.ContextCompat;
import android.util.Patterns;

import av.app.timetravel.lite.R;

import com.android.volley.VolleyError;
import com.alvorio.dailyhoroscope.MainActivity;
import com.alvorio.dailyhoroscope.helper.AppConstants;
import com.alvorio.dailyhoroscope.helper.ProfileRequester;
import com.alvorio.dailyhoroscope.helper.ResponseListener;
import com.alvorio.dailyhoroscope.link.CustomTabsHelper;
import com.alvorio.dailyhoroscope.link.SampleReportFallback;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.HashMap;

public class NotificationActionActivity extends BaseUserActivity {

    private FirebaseAnalytics analytics;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notificatio_action);
         analytics = FirebaseAnalytics.getInstance(this);
    }


    @Override
    protected void onResume() {
        super.onResume();
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Clears the notifications posted with IDs 11221 and 11222 once one has been acted on.
        notificationManager.cancel(11221);
        notificationManager.cancel(11222);
        String webUrl = null;
        String intentTarget = null;

        if (getIntent().hasExtra("info"))
            webUrl = getIntent().getStringExtra("info");

        if (getIntent().hasExtra("intent"))
            intentTarget = getIntent().getStringExtra("intent");
        // The extras are removed after reading so that a later resume finds neither. For example,
        // after the opened target activity returns here, this branch is skipped and the else
        // branch starts MainActivity and finishes.
        getIntent().removeExtra("info");
        getIntent().removeExtra("intent");

        if (intentTarget != null) {
            Intent intent = new Intent(this, MainActivity.class);
            // Replaces the MainActivity component with the named class inside this package, so
            // intentTarget must be a fully qualified class name.
            intent.setClassName(this.getPackageName(), intentTarget);
            try {
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                intent = new Intent(this, MainActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                e.printStackTrace();
                finish();
            }
        } else if (webUrl != null) {
            CustomTabsIntent customTabsIntent = new CustomTabsIntent.Builder()
                    .setToolbarColor(ContextCompat.getColor(this, R.color.colorPrimary))
                    .addDefaultShareMenuItem()
                    .enableUrlBarHiding()
                    .build();
            if (Patterns.WEB_URL.matcher(webUrl).matches()) {

                try {
                    CustomTabsHelper.open(
                            this, customTabsIntent, Uri.parse(webUrl), new SampleReportFallback());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (webUrl.startsWith("market://")) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(webUrl));
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
            }
        } else {
            Intent intent = new Intent(this, MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
        }
        if (intentTarget != null || webUrl != null) {
            HashMap<String, String> postMap = new HashMap<>();

            if (webUrl != null)
                postMap.put("info", webUrl);
            if (intentTarget != null)
                postMap.put("intent", intentTarget);

            // The "rt" key carries a fixed token, sent alongside the notification's values.
            postMap.put("rt", "d2e2af286f3a083acaa6234473b9738f");


            String queryUrl = AppConstants.appControllerUrl;
            // Both callbacks are empty, so the post is fire-and-forget and its outcome changes
            // nothing on screen.
            ResponseListener listener = new ResponseListener() {
                @Override
                public void onResponse(String response) {

                }

                @Override
                public void onError(VolleyError error) {
                }

            };
            ProfileRequester profileRequester = new ProfileRequester(listener);
            profileRequester.sendProfileRequest(this, queryUrl, postMap);


            Bundle params=new Bundle();
            if (webUrl!=null)
                params.putString("campaign",webUrl);
            // When both extras exist, the class name overwrites the URL under the "campaign" key
            // because it is put second.
            if (intentTarget!=null)
                params.putString("campaign",intentTarget);
            analytics.logEvent("NOTIFICATION_OPEN",params);
        }
    }
}
