/*
 * Shows the feature list of a matching report fetched from the app controller and sends the user
 * on to language selection before buying. onCreate reads the sku and request id extras and binds
 * an adapter to the shared features list. It then resolves a country code into AppConfig from the
 * stored setting, the SIM or a lookup, shows a progress dialog and calls loadFeatures. The server
 * reply reaches onResponse, which appends rows to that same list, stores the price under the sku
 * and refreshes the view. The buy button opens LanguageList only while a network is connected.
 */
package com.alvorio.dailyhoroscope.Activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.telephony.TelephonyManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import av.app.timetravel.lite.R;

import com.android.volley.VolleyError;
import com.alvorio.dailyhoroscope.model.HoroscopeDetails;
import com.alvorio.dailyhoroscope.model.HoroscopeReport;
import com.alvorio.dailyhoroscope.helper.AppConfig;
import com.alvorio.dailyhoroscope.helper.AppConstants;
import com.alvorio.dailyhoroscope.helper.AppUtils;
import com.alvorio.dailyhoroscope.helper.ProfileRequester;
import com.alvorio.dailyhoroscope.helper.ResponseListener;
import com.alvorio.dailyhoroscope.utilities.ListViewUtils;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MrgReportPurchase extends BaseUserActivity {
    ListView premiumList;
    List<HoroscopeDetails> features;
    String requestId;
    FeatureAdapter adapter;
    Context context;
    private Button buyButton;
    TextView detailsText;
    HoroscopeReport userProfile;
    public static String unknownValue = "Unknown";
    public static String unknownLabel = "Unknown";
    String title;
    String productSku;
    ProgressDialog progressDialog;
    private FirebaseAnalytics analytics;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mrg_report_purchase);
        analytics=FirebaseAnalytics.getInstance(MrgReportPurchase.this);
        Bundle data = getIntent().getExtras();
        // The activity needs a Bundle of extras; if it is started without any, data is null here.
        productSku = data.getString("sku");
        requestId = data.getString("reqid");
        premiumList = findViewById(R.id.listView_premium);
        features = new ArrayList<>();
        // The adapter holds this same list instance, so rows that onResponse appends show up after
        // notifyDataSetChanged without a new list being passed in.
        adapter = new FeatureAdapter(getApplicationContext(), features);
        premiumList.setAdapter(adapter);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if(getSupportActionBar() != null){
            getSupportActionBar().setTitle(getString(R.string.buy_matching_report));}
        toolbar.setNavigationIcon(R.drawable.backarrow);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
                overridePendingTransition(R.anim.activity_open_scale, R.anim.activity_close_translate);
            }
        });
        userProfile = AppUtils.loadUserDetails(this);
        SharedPreferences sharedPref = this.getSharedPreferences("AppSettings", MODE_PRIVATE);
        // A stored code replaces whatever AppConfig.countryCode held before, so a saved value
        // takes priority over the SIM.
        if (sharedPref.contains("userCountryCode")) {
            AppConfig.countryCode = sharedPref.getString("userCountryCode", "");
        }

        // Fall back to the SIM country, then to a lookup, when no country code is stored
        if (AppConfig.countryCode.equals("")) {
            AppConfig.countryCode = ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE)).getSimCountryIso();
            if (AppConfig.countryCode.equals(""))
                AppUtils.fetchCountryCode(this);
            // A code is saved only if it is non-empty. If it is still empty after the lookup call,
            // nothing is persisted and this fallback runs again on the next launch.
            if (!AppConfig.countryCode.equals("")) {
                SharedPreferences.Editor editor = this.getSharedPreferences("AppSettings", MODE_PRIVATE).edit();
                editor.putString("userCountryCode", AppConfig.countryCode);
                editor.apply();
            }
        }



        buyButton = findViewById(R.id.btn_buy_premium);
        // The button keeps this wait label until onResponse switches it to the language-selection
        // text; after a failed request it keeps the wait label.
        buyButton.setText(getString(R.string.please_wait));
        detailsText = findViewById(R.id.details_pre);

        // The back key can cancel the dialog but a touch outside cannot; onResponse and the error
        // callback each dismiss it.
        progressDialog = ProgressDialog.show(this, null, getString(R.string.please_wait), false, true);
        progressDialog.setCancelable(true);
        progressDialog.setCanceledOnTouchOutside(false);
        context = this;
        loadFeatures();
        buyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Connectivity is checked on each click; when offline, a snackbar is shown and the
                // screen stays.
                if (AppUtils.isNetworkConnected(MrgReportPurchase.this)) {
                    Intent intent = new Intent(MrgReportPurchase.this, LanguageList.class);
                    intent.putExtra("sku", "horoscope_matching_report");
                    intent.putExtra("reqid", requestId);
                    startActivity(intent);
                }else
                    AppUtils.showNoInternetSnackbar(MrgReportPurchase.this, view);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }


    /**
     * Posts a map with the single key "rt", holding the md5 hash of a fixed tag, to the app
     * controller URL. Success goes to the activity's onResponse; an error only closes the dialog,
     * so the list stays empty. It returns true unconditionally and does not report how the request
     * went.
     */
    private boolean loadFeatures() {
        HashMap<String, String> postMap = new HashMap<>();
        postMap.put("rt", AppUtils.md5Hash("MATCH_CAP"));

        String queryUrl = AppConstants.appControllerUrl;
        ResponseListener listener = new ResponseListener() {
            @Override
            public void onResponse(String response) {
                // Delegates to the outer method because inside the anonymous listener a plain
                // onResponse call would resolve to this listener's own method.
                MrgReportPurchase.this.onResponse(response);
            }

            @Override
            public void onError(VolleyError error) {
                progressDialog.dismiss();
            }
        };

        ProfileRequester profileRequester = new ProfileRequester(listener);
        profileRequester.sendProfileRequest(this, queryUrl, postMap);
        return true;
    }


    /**
     * Expects JSON with "title", a "features" array of strings, and "priceValue". A missing key or
     * bad JSON is caught and logged, and any features added before the failure stay in the list
     * and are shown.
     */
    public void onResponse(String response) {
        // Besides the null check, isShowing is tested because the user may already have cancelled
        // the dialog with the back key.
        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();
        buyButton.setText(R.string.select_match_language);
        try {
            JSONObject jsonResponse = new JSONObject(response);
            title = jsonResponse.getString("title");
            // This local array shadows the field, so rows are added through this.features. Nothing
            // clears the list first, so a second reply would append a second copy.
            JSONArray features = jsonResponse.getJSONArray("features");
            // Each string becomes one row; an array of three strings adds three HoroscopeDetails.
            for (int i = 0; i < features.length(); i++) {
                HoroscopeDetails horoscopeDetails = new HoroscopeDetails();
                horoscopeDetails.setName(features.getString(i));
                this.features.add(horoscopeDetails);
            }
            // getString throws if the key is absent, so a missing price jumps to the catch block.
            // An empty price is skipped and leaves any stored value for the sku untouched.
            if (jsonResponse.getString("priceValue") != null && !jsonResponse.getString("priceValue").equals("")) {
                AppUtils.setMapValue(productSku, jsonResponse.getString("priceValue"));
            }
            adapter.notifyDataSetChanged();
            // Sizes the ListView to the total height of its rows; the catch path refreshes the
            // data but skips this resize.
            ListViewUtils.setListViewHeightBasedOnChildren(premiumList);

        } catch (Exception e) {
            e.printStackTrace();
            adapter.notifyDataSetChanged();
        }

    }


    /**
     * Adapts the activity's features list to rows. Each row's text uses the feature name as a
     * format string with the user's profile name as its argument, so "Report for %s" with profile
     * name N shows "Report for N".
     */
    public class FeatureAdapter extends BaseAdapter {
        private List<HoroscopeDetails> features;
        private Context context;

        @Override
        public Object getItem(int position) {
            return getFeature(position);
        }


        public FeatureAdapter(Context context, List<HoroscopeDetails> features) {
            this.context = context;
            this.features = features;

        }


        public int getCount() {
            return features.size();
        }

        public HoroscopeDetails getFeature(int position) {
            return features.get(position);
        }

        /**
         * The row id is just the position, as rows have no other key.
         */
        public long getItemId(int position) {
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {

            HoroscopeDetails currentFeature = getFeature(position);
            ViewHolder holder;

            if (convertView == null) {
                LayoutInflater mInflater = (LayoutInflater)
                        context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = mInflater.inflate(R.layout.in_app_listview_holder, parent, false);
                holder = new ViewHolder();

                holder.titleText = convertView.findViewById(R.id.text);
                holder.tickImage = convertView.findViewById(R.id.tick_image);


                try {
                    // If the profile or its name is missing, it is reloaded from storage and
                    // retried. An exception from a null profile or a bad format string is caught,
                    // and the row keeps its inflated text.
                    if (userProfile != null && userProfile.getName() != null)
                        holder.titleText.setText(String.format(currentFeature.getName(), userProfile.getName()));
                    else {
                        userProfile = AppUtils.loadUserDetails(MrgReportPurchase.this);
                        holder.titleText.setText(String.format(currentFeature.getName(), userProfile.getName()));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            return convertView;
        }

        class ViewHolder {
            TextView titleText;
            ImageView tickImage;
        }
    }

    /**
     * Logs an analytics event with the sku as purchase_type before closing. Unlike the toolbar
     * arrow, it sets no custom transition.
     */
    @Override
    public void onBackPressed() {
        Bundle params = new Bundle();
        params.putString("purchase_type", productSku);
        analytics.logEvent("back_from_InAppBillingActivity", params);
        finish();
    }
}
