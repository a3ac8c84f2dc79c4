/*
 * Shows one purchasable product, chosen by the "sku" extra, and sends the user on to pick a report
 * language. onCreate builds the views, resolves the country code and calls fetchProductData, which
 * posts a request whose reply reaches onProductDataLoaded. That callback fills fields such as
 * productName, languages, caption and the how-to values, and the features list that FeatureAdapter
 * draws. The click handlers read those fields later, so their extras are only complete once the
 * reply has been parsed. The static appBarHeight and bottomPanelHeight are shared by every
 * instance of this screen.
 */
package com.alvorio.dailyhoroscope.Activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.Toolbar;
import android.telephony.TelephonyManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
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

public class ProductPurchase extends BaseUserActivity {
    /**
     * Same list object given to FeatureAdapter, so rows added in onProductDataLoaded appear after
     * notifyDataSetChanged without handing over a new list.
     */
    List<HoroscopeDetails> features;
    Context context;
    private Button buyButton;
    TextView detailsView;
    private SharedPreferences prefs;
    ProgressDialog progressDialog;
    ListView featuresList;
    FeatureAdapter adapter;
    private String title = "";
    /**
     * All but sku stay null until the server reply sets them; reqId is only read, by the how-to
     * button.
     */
    String sku, caption, productName, reqId;
    HoroscopeReport userProfile;
    NestedScrollView nestedScroll;
    AppBarLayout appBar;
    LinearLayout bottomButtonPanel;
    /**
     * Static, so a later instance starts with the height measured by an earlier one until its own
     * post runs.
     */
    static int appBarHeight, bottomPanelHeight;

    ArrayList<String> languages, howToDetails;
    boolean isHowToEnabled = false;
    String howToButtonText;

    Button howToAvailButton;

    private FirebaseAnalytics analytics;


    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.product_purchase);
        analytics = FirebaseAnalytics.getInstance(this);

        // The sku extra keys both the server request and every extra and analytics event sent from
        // here.
        Bundle bundle=getIntent().getExtras();
        if(bundle!=null)
        {
            sku=bundle.getString("sku");
        }
        else
            finish();

        // Runs before the reply arrives, so productName is still null here.
        analytics.setCurrentScreen(this,sku,productName);
        featuresList = findViewById(R.id.listView_premium);
        features = new ArrayList<>();
        adapter = new FeatureAdapter(getApplicationContext(), features);
        featuresList.setAdapter(adapter);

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

        howToAvailButton = findViewById(R.id.how_to_avail_button);

        nestedScroll = findViewById(R.id.nested_scroll);
        appBar = findViewById(R.id.product_purchase_appbar);
        bottomButtonPanel = findViewById(R.id.bottom_button_panel);

        SharedPreferences settings = getSharedPreferences("AppSettings", Context.MODE_PRIVATE);
        if (settings.contains("userCountryCode")) {
            AppConfig.countryCode = settings.getString("userCountryCode", "");
        }
        if (AppConfig.countryCode.equals("")) {
            TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
            AppConfig.countryCode = tm.getSimCountryIso();
            if (AppConfig.countryCode.equals("")) {
                AppUtils.fetchCountryCode(this);
            }

            if (!AppConfig.countryCode.equals("")) {
                SharedPreferences.Editor editor = getSharedPreferences("AppSettings", Context.MODE_PRIVATE).edit();
                editor.putString("userCountryCode", AppConfig.countryCode);
                editor.apply();
            }
        }

        buyButton = findViewById(R.id.btn_buy_premium);

        buyButton.setText(getString(R.string.connecting));

        detailsView = findViewById(R.id.details_pre);

        // Back can cancel the dialog, but a touch outside it cannot; it is dismissed by the
        // request's reply or error.
        progressDialog = ProgressDialog.show(this, null, getString(R.string.please_wait), false, true);
        progressDialog.setCancelable(true);
        progressDialog.setCanceledOnTouchOutside(false);

        context = this;
        fetchProductData();
        prefs = getSharedPreferences("AppSettings", Context.MODE_PRIVATE);

        // Needs a connection; otherwise a snackbar is shown and nothing starts.
        buyButton.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                if (!AppUtils.isNetworkConnected(ProductPurchase.this)) {
                    AppUtils.showNoInternetSnackbar(ProductPurchase.this, v);
                    return;
                }
                Intent intent = new Intent(ProductPurchase.this, LanguageList.class);
                intent.putExtra("sku", sku);
                // Languages, caption and how-to details are sent only when non-empty; the how-to
                // flag and button text are always sent, even if still null or false.
                if (languages != null && !languages.isEmpty()) {
                    intent.putExtra("languages", languages);
                }

                if (caption != null && !caption.equals("")) {
                    intent.putExtra("caption", caption);
                }

                intent.putExtra("isHowToEnabled", isHowToEnabled);
                intent.putExtra("howToButtonText", howToButtonText);
                if (howToDetails != null && !howToDetails.isEmpty())
                    intent.putExtra("howToDetails", howToDetails);


                //Analytics
                Bundle b = new Bundle();
                b.putString("sku", sku);
                b.putString("item", productName);

                analytics.logEvent("selectLanguageBtnClk", b);

                startActivity(intent);
            }
        });

        // Sends how-to details, button text, sku, reqId and the current report language to
        // HowToAvailActivity.
        howToAvailButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ProductPurchase.this, HowToAvailActivity.class);
                intent.putExtra("howToDetails", howToDetails);
                intent.putExtra("howToButtonText", howToButtonText);
                intent.putExtra("sku", sku);
                intent.putExtra("reqid", reqId);
                intent.putExtra("rptLang", AppConfig.reportLanguage);

                startActivity(intent);
            }
        });
    }

    /**
     * Reloads the profile on every resume so the header name and the names put into feature rows
     * follow any edit made elsewhere.
     */
    protected void onResume() {
        super.onResume();
        if (getSupportActionBar() != null && productName != null && !productName.equals(""))
            getSupportActionBar().setTitle(productName);
        userProfile = AppUtils.loadUserDetails(this);
        TextView userName = findViewById(R.id.user_title);
        userName.setText(userProfile.getName());
    }

    /**
     * Redraws feature rows on any returned result, whatever the request or result code.
     */
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        adapter.notifyDataSetChanged();

    }

    /**
     * The "rt" value is the md5 of "TRANSIT_CAP" when the PRODUCT_CATEGORY extra equals "TRANSIT",
     * else of "PRODUCT_CAP"; with sku it forms the request. Always returns true.
     */
    private boolean fetchProductData() {
        HashMap<String, String> appParams = new HashMap<String, String>();

        if (getIntent().hasExtra("PRODUCT_CATEGORY") && getIntent().getStringExtra("PRODUCT_CATEGORY").equals("TRANSIT")) //For transit product
            appParams.put("rt", AppUtils.md5Hash("TRANSIT_CAP"));
        else
            appParams.put("rt", AppUtils.md5Hash("PRODUCT_CAP"));
        appParams.put("sku", sku);

        String URL = AppConstants.appControllerUrl;

        ProfileRequester profileRequest = new ProfileRequester(new ResponseListener() {
            @Override
            public void onResponse(String response) {
                onProductDataLoaded(response);
            }

            @Override
            public void onError(VolleyError error) {
                // Dismissing can throw IllegalArgumentException once the dialog's window is gone,
                // so the error is only printed. No retry is made on this path.
                if (progressDialog != null && progressDialog.isShowing()) {
                    try {
                        progressDialog.dismiss();
                    } catch (IllegalArgumentException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        profileRequest.sendProfileRequest(this, URL, appParams);

        return true;
    }

    /**
     * Every JSON key is optional; a missing key leaves the matching field unchanged. Any parse
     * failure prints the error and closes the screen.
     */
    public void onProductDataLoaded(String data) {

        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        // A null reply retries the whole request while the device is online and closes the screen
        // when offline, so each null reply online sends one more request.
        if (data == null) {

            if (AppUtils.isNetworkConnected(this))
                fetchProductData();
            else finish();
            return;
        }

        try {
            JSONObject json = new JSONObject(data);

            if (json.has("title")) {
                title = json.getString("title");
                getSupportActionBar().setTitle(title);
                productName = title;
            }
            if (json.has("buttonText")) {
                buyButton.setText(json.getString("buttonText"));
            }

            // Each feature string is appended, never replacing older rows, so a second successful
            // reply would list features twice.
            if (json.has("features")) {
                JSONArray jFeatures = json.getJSONArray("features");

                for (int i = 0; i < jFeatures.length(); i++) {
                    HoroscopeDetails details = new HoroscopeDetails();
                    details.setName(jFeatures.getString(i));
                    features.add(details);
                }
            }
            if (json.has("languages")) {
                JSONArray temp = json.getJSONArray("languages");
                languages = new ArrayList<>();
                for (int i =0; i<temp.length();i++)
                    languages.add(temp.getString(i));
            }

            if (json.has("caption")) {
                caption = json.getString("caption");
            }
            // The price is stored against the sku only when the string is not empty.
            if (json.has("priceValue")) {
                if (json.getString("priceValue")!= null && !json.getString("priceValue").equals("")) {
                    AppUtils.setMapValue(sku, json.getString("priceValue"));
                }
            }

            if (json.has("isHowToEnabled")) {
                isHowToEnabled = json.getBoolean("isHowToEnabled");
            }

            if (json.has("howToButtonText")) {
                howToButtonText = json.getString("howToButtonText");
            }

            if (json.has("howToDetails")) {
                JSONArray temp = json.getJSONArray("howToDetails");
                howToDetails = new ArrayList<>();
                for (int i =0; i<temp.length();i++)
                    howToDetails.add(temp.getString(i));
            }

            adapter.notifyDataSetChanged();
            ListViewUtils.setListViewHeightBasedOnChildren(featuresList);

            // The posted runnables run after layout, when getHeight is real. Example: app bar 168
            // px and panel 120 px give margins of 170 top and 122 bottom. The second sets both
            // margins, reading the app bar height stored by the first, so the scroll view sits
            // between the bar and the button panel.
            if(isHowToEnabled) {
                howToAvailButton.setVisibility(View.VISIBLE);
                howToAvailButton.setText(howToButtonText);
                appBar.post(new Runnable() {
                    @Override
                    public void run() {
                        appBarHeight = appBar.getHeight();
                        if (nestedScroll != null) {
                            CoordinatorLayout.LayoutParams params = new CoordinatorLayout.LayoutParams(CoordinatorLayout.LayoutParams.MATCH_PARENT, CoordinatorLayout.LayoutParams.MATCH_PARENT);
                            params.setMargins(0, appBarHeight+2, 0, 0);
                            nestedScroll.setLayoutParams(params);
                        }
                    }
                });
                bottomButtonPanel.post(new Runnable() {
                    @Override
                    public void run() {
                        bottomPanelHeight = bottomButtonPanel.getHeight();
                        if (nestedScroll != null) {
                            CoordinatorLayout.LayoutParams params = new CoordinatorLayout.LayoutParams(CoordinatorLayout.LayoutParams.MATCH_PARENT, CoordinatorLayout.LayoutParams.MATCH_PARENT);
                            params.setMargins(0, appBarHeight+2, 0, bottomPanelHeight+2);
                            nestedScroll.setLayoutParams(params);
                            nestedScroll.requestLayout();

                        }
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
            finish();
        }

    }

    /**
     * Renders each feature name as a format string filled with the profile name, so "Report for
     * %s" shows the user's name in place of %s.
     */
    public class FeatureAdapter extends BaseAdapter {
        private List<HoroscopeDetails> features;
        private Context context;

        public FeatureAdapter(Context context, List<HoroscopeDetails> features) {
            this.context = context;
            this.features = features;
        }

        @Override
        public int getCount() {
            return features.size();
        }

        @Override
        public Object getItem(int position) {
            return getFeature(position);
        }

        /**
         * Throws IndexOutOfBoundsException for a position outside the shared list.
         */
        public HoroscopeDetails getFeature(int position) {

            return ((HoroscopeDetails) features.get(position));
        }

        /**
         * Row id is just the position, so ids change whenever rows are inserted earlier.
         */
        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            HoroscopeDetails feature = getFeature(position);

            // check if the view already exists if so, no need to inflate and findViewById again!
            if (convertView == null) {

                // Inflate the custom row layout from your XML.
                convertView = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.in_app_listview_holder, parent, false);

                // create a new "Holder" with subviews
                ViewHolder holder = new ViewHolder();
                holder.text = convertView.findViewById(R.id.text);
                holder.tickImage = convertView.findViewById(R.id.tick_image);

                // hang onto this holder for future recyclage
                convertView.setTag(holder);

                // Uses userProfile, which is set in onResume; rows are drawn after that, once the
                // list has entries.
                holder.text.setText(String.format(feature.getName(), userProfile.getName()));


            } else {
                // skip all the expensive inflation/findViewById and just get the holder you already made
                ViewHolder holder = (ViewHolder) convertView.getTag();

                // Also looks the tick image up again on a recycled row, although the holder
                // already has it.
                holder.tickImage = convertView.findViewById(R.id.tick_image);
                holder.text.setText(String.format(feature.getName(), userProfile.getName()));
            }

            return convertView;


        }

        class ViewHolder {
            TextView text;
            ImageView tickImage;
        }
    }

    /**
     * Logs the sku under "purchase_type" and closes without the custom transition used by the
     * toolbar arrow.
     */
    @Override
    public void onBackPressed() {
        Bundle b=new Bundle();
        b.putString("purchase_type",sku);
        analytics.logEvent("back_ProductPurchaseFeatures",b);
        finish();
    }
}
