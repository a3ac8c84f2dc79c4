/*
 * Shows the features of a purchasable horoscope report and forwards the chosen sku and request id
 * to LanguageList. onCreate sets sku and reqId from the intent extras or from defaults, resolves
 * and saves the country code, shows a progress dialog and calls loadPurchaseInfo. The reply
 * reaches showPurchaseDetails through HoroSubListener, which parses the title, feature strings and
 * price, fills the list through FeatureAdapter and relabels the buy button. Each feature string is
 * a format pattern that FeatureAdapter fills with the profile's name.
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
import com.alvorio.dailyhoroscope.utilities.DatabaseHandler;
import com.alvorio.dailyhoroscope.utilities.ListViewUtils;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HoroscopeReportPurchase extends BaseUserActivity
{
    public static String defaultLabel = "Unknown";
    public static String defaultPrice = "Unknown";
    private String priceLabel = "";
    private String title = "";
    private FirebaseAnalytics analytics;

    private Button buyButton;
    HoroscopeReport user;
    ProgressDialog progressDialog;
    TextView detailsText;
    /**
     * Set once in onCreate and only passed on by the buy button. sku also keys the price stored by
     * showPurchaseDetails.
     */
    String sku, reqId;
    ListView featureList;
    /**
     * featureAdapter holds this same list, so adding to it and calling notifyDataSetChanged is
     * enough to update the rows.
     */
    List<HoroscopeDetails> features;
    FeatureAdapter featureAdapter;
    Context context;


    private SharedPreferences prefs;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.horoscope_report_purchase);

        analytics = FirebaseAnalytics.getInstance(this);


        Bundle extras = getIntent().getExtras();
        // Without extras, the report defaults to a fixed sku and takes reqid from the JSON stored
        // as the current profile's horoscope; if that is not JSON, reqId stays null.
        if (extras != null)
        {
            sku = extras.getString("sku");
            reqId = extras.getString("reqid");
        }
        else
        {
            sku = "in_depth_horoscope_report.749";
            // In this branch the profile is loaded into the user field, and FeatureAdapter reuses
            // it later. When extras are present, user stays null until the adapter loads it.
            user = AppUtils.loadUserDetails(this);
            DatabaseHandler db = new DatabaseHandler(this);
            long key = user.getUserId();
            // The record is read back from the database by user id. Its horoscope text must be a
            // JSON object with a reqid string for reqId to be set.
            HoroscopeReport profile = db.getUserDetails(key);
            String horoscope = profile.getHoroscope();
            try
            {
                JSONObject object = new JSONObject(horoscope);
                reqId = object.getString("reqid");
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }

            db.close();
        }

        featureList = findViewById(R.id.listView_premium);
        features = new ArrayList<>();
        featureAdapter = new FeatureAdapter(getApplicationContext(), features);
        featureList.setAdapter(featureAdapter);

        //set toolbar
        final Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.backarrow);
        toolbar.setNavigationOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                finish();
                overridePendingTransition(R.anim.activity_open_scale, R.anim.activity_close_translate);
            }
        });
        if (getSupportActionBar() != null)
            getSupportActionBar().setTitle(R.string.buy_horo_report);

        //for country code
        SharedPreferences preferences = getSharedPreferences("AppSettings", Context.MODE_PRIVATE);
        // A saved country code wins, and an already non-empty AppConfig.countryCode is kept.
        // Otherwise the SIM's ISO country is tried, then AppUtils.fetchCountryCode. The save below
        // runs right after that and stores only a code that is non-empty at that point. Example:
        // with nothing saved and a SIM reporting in, in is saved, and later launches read it from
        // preferences.
        if (preferences.contains("userCountryCode"))
        {
            AppConfig.countryCode = preferences.getString("userCountryCode", "");
        }

        if (AppConfig.countryCode.equals(""))
        {
            AppConfig.countryCode = ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE)).getSimCountryIso();
            if (AppConfig.countryCode.equals(""))      //if the SIM card gives no country code, fetch it another way
            {
                AppUtils.fetchCountryCode(this);
            }

            if (!AppConfig.countryCode.equals(""))       //Saving countryCode
            {
                SharedPreferences prefs = this.getSharedPreferences
                        ("AppSettings", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = prefs.edit();
                editor.putString("userCountryCode", AppConfig.countryCode);
                editor.apply();
            }
        }

        buyButton = findViewById(R.id.btn_buy_premium);
        // The label reads connecting until showPurchaseDetails gets a reply and switches it to the
        // language prompt. The click handler does not check which label is showing.
        buyButton.setText(getString(R.string.connecting));
        detailsText = findViewById(R.id.details_pre);

        // Shown before the request starts and closed by the reply or the error. Back cancels it,
        // but outside touches do not, and cancelling does not stop the request.
        progressDialog = ProgressDialog.show(this, null,
                getString(R.string.please_wait), false, true);
        progressDialog.setCancelable(true);
        progressDialog.setCanceledOnTouchOutside(false);

        context = this;

        loadPurchaseInfo();

        prefs = getSharedPreferences("AppSettings", Context.MODE_PRIVATE);
        buyButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (AppUtils.isNetworkConnected(HoroscopeReportPurchase.this))
                {
                    // Both extras are forwarded as they are, including a null reqId when the
                    // horoscope lookup failed.
                    Intent intent = new Intent(HoroscopeReportPurchase.this, LanguageList.class);
                    intent.putExtra("sku", sku);
                    intent.putExtra("reqid", reqId);
                    try
                    {
                        // A failure to start the activity is printed and ignored, and this screen
                        // stays open.
                        startActivity(intent);
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }
                else
                {
                    AppUtils.showNoInternetSnackbar(HoroscopeReportPurchase.this, v);
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
    }

    //for capabilities
    private boolean loadPurchaseInfo()
    {
        // Sends only the HORO_CAP label to the app controller URL; the reply goes to
        // HoroSubListener.
        HashMap<String, String> params = new HashMap<>();
        params.put("rt", AppUtils.md5Hash("HORO_CAP"));

        String verifyUrl = AppConstants.appControllerUrl;
        HoroSubListener listener = new HoroSubListener();
        ProfileRequester requester = new ProfileRequester(listener);
        requester.sendProfileRequest(this, verifyUrl, params);
        return true;
    }

    class HoroSubListener implements ResponseListener
    {

        @Override
        public void onResponse(String response)
        {
            try
            {
                // showPurchaseDetails catches its own parse errors, so only an
                // IllegalArgumentException escaping it is printed here.
                showPurchaseDetails(response);
            }
            catch (IllegalArgumentException e)
            {
                e.printStackTrace();
            }
        }

        @Override
        public void onError(VolleyError error)
        {
            // An error closes the dialog but leaves the button reading connecting and the list
            // empty. Unlike a null reply, this path does not retry.
            if (progressDialog != null && progressDialog.isShowing())
            {
                try
                {
                    progressDialog.dismiss();
                }
                catch (IllegalArgumentException e)
                {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * A null reply retries while online and finishes the screen offline. Otherwise title, features
     * and priceValue are all required: getString and getJSONArray throw on a missing key, and any
     * exception finishes the screen. Example: {"title":"Report","features":["A for
     * %s","B"],"priceValue":"100"} adds two rows, keeps Report in the title field and stores 100
     * under the current sku.
     */
    public void showPurchaseDetails(String response)
    {
        if (progressDialog != null && progressDialog.isShowing())
        {
            try
            {
                progressDialog.dismiss();
            }
            catch (IllegalArgumentException e)
            {
                e.printStackTrace();
            }
        }


        if (response == null)
        {
            if (AppUtils.isNetworkConnected(this))
                loadPurchaseInfo();
            else
                finish();
            return;
        }

        buyButton.setText(R.string.select_language);       //for language report

        JSONObject object;
        try
        {
            object = new JSONObject(response);
            title = object.getString("title");

            JSONArray array = object.getJSONArray("features");
            for (int i = 0; i < array.length(); i++)
            {
                HoroscopeDetails feature = new HoroscopeDetails();
                feature.setName(array.getString(i));
                features.add(feature);
            }

            // An empty priceValue skips the setMapValue call for this sku.
            if (object.getString("priceValue") != null && !object.getString("priceValue").equals(""))
                AppUtils.setMapValue(sku, object.getString("priceValue"));

            featureAdapter.notifyDataSetChanged();
            // Runs after notifyDataSetChanged so the sizing helper works on the new rows.
            ListViewUtils.setListViewHeightBasedOnChildren(featureList);

        }
        catch (Exception e)
        {
            e.printStackTrace();
            finish();
        }
    }

    //----------------------------------------------------------------------------------------------

    @Override
    public void onBackPressed()
    {
        // Logs the sku with the exit event, then finishes without calling super; finish alone
        // closes the screen.
        Bundle bundle = new Bundle();
        bundle.putString("purchase_type", sku);
        analytics.logEvent("back_from_InAppBillingActivity", bundle);
        finish();
    }

    //-----------------------------------------FeatureAdapter------------------------------------------
    public class FeatureAdapter extends BaseAdapter
    {
        private Context context;
        private List<HoroscopeDetails> features;

        public FeatureAdapter(Context context, List<HoroscopeDetails> features)
        {
            this.context = context;
            this.features = features;
        }

        @Override
        public int getCount()
        {
            return features.size();
        }

        public HoroscopeDetails getFeature(int position)
        {
            return features.get(position);
        }

        @Override
        public Object getItem(int position)
        {
            return getFeature(position);
        }

        @Override
        public long getItemId(int position)
        {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            final HoroscopeDetails feature = getFeature(position);
            ViewHolder holder;
            if (convertView == null)
            {
                LayoutInflater mInflater = (LayoutInflater)
                        context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = mInflater.inflate(R.layout.in_app_listview_holder, parent, false);

                holder = new ViewHolder();
                holder.text = convertView.findViewById(R.id.text);
                holder.tickImage = convertView.findViewById(R.id.tick_image);
                try
                {
                    // Each feature name is a format pattern given the profile name as its single
                    // argument. Example: "Career outlook for %s" shows that text with the name in
                    // place of %s, and a pattern without a specifier comes out unchanged because
                    // the extra argument is ignored. A bad pattern or any other exception is
                    // caught, and the row keeps the text from its layout.
                    if (user != null && user.getName() != null)
                    {
                        holder.text.setText(String.format(feature.getName(), user.getName()));
                    }
                    else
                    {
                        // The profile is loaded once into the activity's user field, so later rows
                        // take the first branch.
                        user = AppUtils.loadUserDetails(HoroscopeReportPurchase.this);
                        holder.text.setText(String.format(feature.getName(), user.getName()));
                    }
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }

                convertView.setTag(holder);
            }
            else
            {
                holder = (ViewHolder) convertView.getTag();
            }

            return convertView;
        }

        class ViewHolder
        {
            TextView text;
            ImageView tickImage;
        }
    }
}
