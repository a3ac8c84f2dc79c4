/*
 * Shows the plan details passed in the launching intent and sets up a buy button for the intent's
 * product sku, request id and report language. When AppConfig.countryCode is "in", the button
 * opens a PaymentDialog after a network check. For any other country it starts InAppBilling with
 * the same three values. onActivityResult takes results with the PayUmoney payment request code
 * and sends a successful transaction through sendPurchaseResult, or a failed one through
 * reportFailure. sendPurchaseResult disables the button and shows progressDialog until
 * showPurchaseMessage closes it and shows a thank-you dialog that leads back to MainActivity.
 */
package com.alvorio.dailyhoroscope.Activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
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
import com.alvorio.dailyhoroscope.MainActivity;
import com.alvorio.dailyhoroscope.components.CongratulationsDialog;
import com.alvorio.dailyhoroscope.helper.AppConfig;
import com.alvorio.dailyhoroscope.helper.AppConstants;
import com.alvorio.dailyhoroscope.helper.AppUtils;
import com.alvorio.dailyhoroscope.helper.PaymentDialog;
import com.alvorio.dailyhoroscope.helper.ProfileRequester;
import com.alvorio.dailyhoroscope.helper.ResponseListener;
import com.alvorio.dailyhoroscope.model.HoroscopeReport;
import com.alvorio.dailyhoroscope.utilities.ListViewUtils;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.auth.FirebaseAuth;
import com.payumoney.core.entity.TransactionResponse;
import com.payumoney.sdkui.ui.utils.PayUmoneyFlowManager;
import com.payumoney.sdkui.ui.utils.ResultModel;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class HowToAvailActivity extends BaseUserActivity {

    /**
     * Rows for the list, taken from the "howToDetails" extra. The first entry is used as a format
     * pattern that receives the user's name.
     */
    ArrayList<String> details;
    ListView listView;
    PlanListAdapter adapter;
    Button buyButton;
    String productSku;
    /**
     * Created in onCreate with default settings. The null branch in sendPurchaseResult, which sets
     * a message and cancel rules, runs only if this was never created.
     */
    ProgressDialog progressDialog;
    /**
     * Identifies the report request in every payment call. It falls back to productSku when the
     * intent gives no usable "reqid".
     */
    String requestId;
    /**
     * Report language code sent with each request. An absent extra keeps "eng", and an empty or
     * null one is reset to "eng".
     */
    String reportLanguage = "eng";
    private FirebaseAnalytics analytics;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.how_to_avail_activity);
        analytics = FirebaseAnalytics.getInstance(this);
        // Logs this screen to Firebase Analytics under the activity title string.
        analytics.setCurrentScreen(this, getString(R.string.how_to_activity_title), null);
        progressDialog = new ProgressDialog(this);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null){
            getSupportActionBar().setTitle(getString(R.string.how_to_activity_title));
        }
        toolbar.setNavigationIcon(R.drawable.backarrow);
        // Back navigation closes the activity with a custom scale/translate transition instead of
        // the default animation.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.anim.activity_open_scale,R.anim.activity_close_translate);
            }
        });
        listView = findViewById(R.id.listView_premium);
        buyButton = findViewById(R.id.btn_buy_premium);
        buyButton.setText(getString(R.string.payment_btn_text));

        // The adapter is only created when the extra exists; without it the list stays empty.
        if (getIntent().hasExtra("howToDetails")) {
            try {
                // Unchecked cast of the serialized extra. A failure is only logged and leaves
                // details unset.
                details = (ArrayList<String>) getIntent().getSerializableExtra("howToDetails");
            } catch (Exception e) {
                e.printStackTrace();
            }
            adapter = new PlanListAdapter(getApplicationContext(), details);
            listView.setAdapter(adapter);
            adapter.notifyDataSetChanged();
            // Runs after setAdapter because it sizes the ListView from the rows the adapter
            // supplies.
            ListViewUtils.setListViewHeightBasedOnChildren(listView);
        }

        if (getIntent() != null) {
            if (getIntent().hasExtra("sku")) {
                productSku = getIntent().getStringExtra("sku");
            }
            // Read only when "sku" is present. A null or empty "reqid" copies productSku, e.g. sku
            // "abc" with no reqid gives requestId "abc".
            if (getIntent().hasExtra("sku")) {
                requestId = getIntent().getStringExtra("reqid");
                if (requestId == null || requestId.equals("")) {
                    requestId = productSku;
                }
            }
            if (getIntent().hasExtra("rptLang")) {
                reportLanguage = getIntent().getStringExtra("rptLang");
                if (reportLanguage == null || reportLanguage.equals(""))
                    reportLanguage = "eng";
            }
            // The click listener is attached only when all three purchase fields are non-empty;
            // otherwise tapping the buy button does nothing.
            if (productSku != null && requestId != null && reportLanguage != null && !productSku.equals("") && !requestId.equals("") && !reportLanguage.equals(""))
                buyButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Country code "in", in any case, uses the PaymentDialog flow; every other
                        // code goes to Play billing through InAppBilling.
                        if (AppConfig.countryCode.equalsIgnoreCase("in")) {
                            boolean network = AppUtils.isNetworkConnected(HowToAvailActivity.this);
                            // With no connection a snackbar is shown instead of the dialog, so the
                            // payment flow does not start offline.
                            if (network) {
                                new PaymentDialog(HowToAvailActivity.this, productSku, requestId, reportLanguage).show();
                            } else {
                                AppUtils.showNoInternetSnackbar(HowToAvailActivity.this, view);
                            }
                        } else {
                            if (productSku != null && requestId != null) {
                                // Forwards the purchase fields under the same extra keys that
                                // InAppBilling.onCreate reads.
                                Intent intent = new Intent(HowToAvailActivity.this, InAppBilling.class);
                                intent.putExtra("sku", productSku);
                                intent.putExtra("reqid", requestId);
                                intent.putExtra("rptLang", reportLanguage);
                                startActivity(intent);
                            }
                        }
                    }
                });
        }
    }

    /**
     * Adapter over the plan detail strings. getItem returns the string itself and the item id is
     * the row position.
     */
    public class PlanListAdapter extends BaseAdapter {
        private Context context;
        private ArrayList<String> items;

        @Override
        public Object getItem(int position) {
            return getItemText(position);
        }

        public PlanListAdapter(Context context, ArrayList<String> items) {
            this.context = context;
            this.items = items;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        public String getItemText(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            String listText = getItemText(position);
            if (convertView  == null) {
                LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.in_app_listview_holder, parent, false);

                // An empty string still gets an inflated row, but no ViewHolder is tagged and the
                // layout's own text is shown.
                if (!listText.equals("")) {
                    ViewHolder viewHolder = new ViewHolder();
                    viewHolder.textView = convertView.findViewById(R.id.text);
                    viewHolder.tickImage = convertView.findViewById(R.id.tick_image);
                    if (position == 0) {
                        // Row 0 is formatted with the saved user's name, e.g. pattern "Report for
                        // %s" becomes "Report for " followed by that name.
                        HoroscopeReport horoscopeReport = AppUtils.loadUserDetails(HowToAvailActivity.this);
                        viewHolder.textView.setText(String.format(listText, horoscopeReport.getName()));
                    } else
                        viewHolder.textView.setText(listText);
                    convertView.setTag(viewHolder);
                }
            } 
            return convertView;
        }

        /**
         * Row views found once at inflate time and kept on the row through setTag.
         */
        class ViewHolder {

            TextView textView;
            ImageView tickImage;
        }


    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Acts only on the PayUmoney payment request code with RESULT_OK and non-null data. Any
        // other result is ignored here.
        if (requestCode == PayUmoneyFlowManager.REQUEST_CODE_PAYMENT && resultCode == RESULT_OK && data != null) {
            TransactionResponse transactionResponse = data.getParcelableExtra(PayUmoneyFlowManager.INTENT_EXTRA_TRANSACTION_RESPONSE);
            ResultModel resultModel = data.getParcelableExtra("result");
            // Check which object is non-null
            if (transactionResponse != null && transactionResponse.getPayuResponse() != null) {
                if (transactionResponse.getTransactionStatus().equals(TransactionResponse.TransactionStatus.SUCCESSFUL)) {
                    // Passes the raw gateway response and the gateway tag "payU", which the server
                    // receives as "pg".
                    sendPurchaseResult(transactionResponse.getPayuResponse(), transactionResponse.getTransactionStatus().toString(), "payU");
                } else {
                    //Failure Transaction
                    reportFailure(transactionResponse.getPayuResponse());
                }
            } else if (resultModel != null && resultModel.getError() != null) {
                reportFailure(resultModel.getError().getMessage());
            }
        }
    }

    /**
     * Posts a completed payment to the app controller URL. The map always sends status "success",
     * and the server reply is shown by showPurchaseMessage.
     */
    void sendPurchaseResult(String purchaseDetails, final String status, String pg) {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setCancelable(true);
            progressDialog.setMessage(this.getString(R.string.please_wait));
        }
        // The button stays disabled while the progress dialog is visible, so a second tap cannot
        // start another request.
        if (!progressDialog.isShowing()) {
            buyButton.setEnabled(false);
            progressDialog.show();
        }

        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("input", purchaseDetails);
        hashMap.put("status", "success");
        hashMap.put("reqid", requestId);
        hashMap.put("sku", productSku);
        // rt names the request type as AppUtils.md5Hash of a fixed name; reportFailure uses a
        // different name for failures.
        hashMap.put("rt", AppUtils.md5Hash("PRODUCT_PURCHASE"));
        String profileJson = AppUtils.loadUserDetails(this).getBirthDetails();
        hashMap.put("profileData",profileJson);
        try {
            FirebaseAuth mAuth = FirebaseAuth.getInstance();
            // Email is added only when a signed-in Firebase user has one. Any exception here is
            // logged and the request still goes out without it.
            if (mAuth != null && mAuth.getCurrentUser() != null && mAuth.getCurrentUser().getEmail() != null)
                hashMap.put("email", mAuth.getCurrentUser().getEmail());
        } catch (Exception e) {
            e.printStackTrace();
        }
        hashMap.put("pg", pg);
        hashMap.put("rptLang", reportLanguage);
        String url = AppConstants.appControllerUrl;
        ProfileRequester profileRequester = new ProfileRequester(new ResponseListener() {
            @Override
            public void onResponse(String response) {
                showPurchaseMessage(response);
            }

            @Override
            public void onError(VolleyError volleyError) {
                // On a network error the progress dialog is closed; an IllegalStateException from
                // dismissing is caught and logged.
                try {
                    if (progressDialog != null && progressDialog.isShowing())
                        progressDialog.dismiss();
                } catch (IllegalStateException ils) {
                    ils.printStackTrace();
                }
            }
        });
        profileRequester.sendProfileRequest(this, url, hashMap);
    }

    /**
     * Closes the progress dialog and re-enables the button before parsing, so an unreadable reply
     * still leaves the button usable.
     */
    void showPurchaseMessage(String response) {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
            buyButton.setEnabled(true);
        }
        try {
            JSONObject jsonObject = new JSONObject(response);
            String message = jsonObject.getString("message");
            // The server message is a format pattern filled with the user's email, e.g. "Sent to
            // %s" becomes "Sent to " followed by that address.
            message = String.format(message, AppUtils.getEmailId(this));
            // Swaps in the in_app_billing layout before showing the dialog, so the plan list is no
            // longer shown behind it.
            setContentView(R.layout.in_app_billing);
            CongratulationsDialog dialog = new CongratulationsDialog(this, message, null);
            dialog.show();
            dialog.setReadButtonText(getString(R.string.ok));
            dialog.setTitleText(getString(R.string.thank_you));
            // Dismissing returns to MainActivity with FLAG_ACTIVITY_CLEAR_TOP, flags a rating
            // request and finishes this screen.
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    Intent intent = new Intent(HowToAvailActivity.this, MainActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    MainActivity.setRatingRequested(true);
                    startActivity(intent);
                    finish();
                }
            });

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reports a failed PayUmoney payment to the app controller URL with status "CANCELED". The
     * server reply and any error are ignored and the UI is left as it is.
     */
    private void reportFailure(String input) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("message", "payment failed");
            // Concatenating with "" turns a null input into the text "null" instead of leaving the
            // key out of the JSON.
            jsonObject.put("purchaseData", "" + input);
            HashMap<String, String> hashMap = new HashMap<>();
            hashMap.put("input", jsonObject.toString());
            hashMap.put("status", "CANCELED");
            hashMap.put("pg", "payU");
            hashMap.put("sku", productSku);
            hashMap.put("reqid", requestId);
            hashMap.put("rptLang", reportLanguage);
            hashMap.put("rt", AppUtils.md5Hash("PAY_FAIL"));
            String url = AppConstants.appControllerUrl;
            ProfileRequester profileRequester = new ProfileRequester(new ResponseListener() {
                @Override
                public void onResponse(String response) {

                }

                @Override
                public void onError(VolleyError volleyError) {
                }
            });
            profileRequester.sendProfileRequest(this, url, hashMap);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
