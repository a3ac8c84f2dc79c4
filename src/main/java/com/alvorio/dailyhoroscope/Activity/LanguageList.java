/*
 * Shows a list of report languages chosen by the SKU in the launching intent, and drives the
 * purchase of that report in the selected language. onCreate picks the language array and caption
 * from the SKU, lets intent extras override both, and wires the buy button to one of several
 * routes: a sample SKU opens the matching purchase screen, an existing subscription is confirmed
 * in a dialog, users with country code "in" get a PaymentDialog, and others go to InAppBilling. A
 * subscription check started in onCreate fills subscriptionCount, which the button reads when
 * clicked. PayUmoney results return through onActivityResult and are posted by submitPurchase or
 * reportPaymentFailure. The fields sku, reqId and progressDialog are shared by all these steps,
 * and the sample routes rewrite sku.
 */
package com.alvorio.dailyhoroscope.Activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import av.app.timetravel.lite.R;

import com.android.volley.VolleyError;
import com.alvorio.dailyhoroscope.MainActivity;
import com.alvorio.dailyhoroscope.adapter.LanguageAdapter;
import com.alvorio.dailyhoroscope.components.CongratulationsDialog;
import com.alvorio.dailyhoroscope.helper.AppConfig;
import com.alvorio.dailyhoroscope.helper.AppConstants;
import com.alvorio.dailyhoroscope.helper.AppUtils;
import com.alvorio.dailyhoroscope.helper.PaymentDialog;
import com.alvorio.dailyhoroscope.helper.ProfileRequester;
import com.alvorio.dailyhoroscope.helper.ResponseListener;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.auth.FirebaseAuth;
import com.payumoney.core.entity.TransactionResponse;
import com.payumoney.sdkui.ui.utils.PayUmoneyFlowManager;
import com.payumoney.sdkui.ui.utils.ResultModel;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class is managing the languages supported by the report.
 */
public class LanguageList extends BaseUserActivity {

    RecyclerView languageList;
    Button buyPremiumButton;
    /**
     * Public and static, so the list outlives this instance and is replaced on every onCreate; the
     * adapter is built from whatever list ends up here after the intent overrides and the
     * empty-list fallback.
     */
    public static ArrayList<String> languages;
    public LanguageAdapter adapter;
    RecyclerView.LayoutManager layoutManager;
    /**
     * Shared by checkSubscription, which always creates a new one, and submitPurchase, which
     * reuses whatever is stored here.
     */
    ProgressDialog progressDialog;
    /**
     * Read from the "sku" extra in onCreate, rewritten by the sample-report branches of the buy
     * button, and sent with every server request.
     */
    private String sku;
    /**
     * Taken from the "reqid" extra, or set to sku when that extra is absent.
     */
    private String reqId;
    FirebaseAnalytics analytics;
    /**
     * Static, so it points at the caption view of the instance whose onCreate ran most recently.
     */
    private static TextView captionView;
    FirebaseAuth auth;
    String email;

    /**
     * Returns null until some instance's onCreate has looked up the caption view.
     */
    public static TextView getCaptionView() {
        return captionView;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_language_list);
        Toolbar myToolbar = findViewById(R.id.toolbar);
        setSupportActionBar(myToolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(getString(R.string.select_app_language));
        }

        myToolbar.setNavigationIcon(R.drawable.backarrow);
        myToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.anim.activity_open_scale, R.anim.activity_close_translate);
            }
        });
        // The click handler reads sku, reqId and the adapter selection when the button is pressed,
        // so it forwards their values after onCreate's fallbacks and any later rewrite.
        howToAvailButton = findViewById(R.id.how_to_avail_button);
        howToAvailButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(LanguageList.this, HowToAvailActivity.class);
                intent.putExtra("howToDetails", getIntent().getSerializableExtra("howToDetails"));
                intent.putExtra("howToButtonText", getIntent().getStringExtra("howToButtonText"));
                intent.putExtra("sku", sku);
                intent.putExtra("reqid", reqId);
                intent.putExtra("rptLang", adapter.getSelectedLanguage());
                LanguageList.this.startActivity(intent);
            }
        });
        analytics = FirebaseAnalytics.getInstance(this);

        auth = FirebaseAuth.getInstance();
        // getCurrentUser returns null when nobody is signed in; the exception is caught, email
        // stays null, and the captions that format it then show "null".
        try {
            email = auth.getCurrentUser().getEmail();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }

        captionView = findViewById(R.id.language_list_caption);
        //sku with which the activity was called
        sku = getIntent().getStringExtra("sku");
        //request id of user report
        reqId = getIntent().getStringExtra("reqid");
        // isHowToEnabled stays false unless the launching intent carries the extra.
        if (LanguageList.this.getIntent().hasExtra("isHowToEnabled")) {
            isHowToEnabled = LanguageList.this.getIntent().getBooleanExtra("isHowToEnabled", false);
        }
        // When enabled, the how-to button replaces the caption and takes its label from the
        // "howToButtonText" extra.
        if (isHowToEnabled) {
            howToAvailButton.setVisibility(View.VISIBLE);
            captionView.setVisibility(View.GONE);
            howToAvailButton.setText(LanguageList.this.getIntent().getStringExtra("howToButtonText"));
        }
        // Without a "reqid" extra the SKU itself is used as the request id in later intents and
        // posts.
        if (reqId == null) {
            reqId = sku;
        }
        // Only the two paid report SKUs trigger a subscription check. buyPremiumButton is still
        // null at this point, so checkSubscription skips disabling it, and the button is enabled
        // again only when the response arrives.
        if (sku != null && (sku.equals("in_depth_horoscope_report.749") || sku.equals("horoscope_matching_report"))) {
            checkSubscription(this, sku);
        }

        //common language list
        languages = new ArrayList<String>();
        // An SKU that matches none of the branches keeps this one-element array, so languages gets
        // one entry and the empty-list fallback below does not apply.
        String[] langs = {""};
        if (sku.equals("in_depth_horoscope_report.749")) {
            langs = getResources().getStringArray(R.array.languagesforHoro);
            // The format string receives the stored user's name and the signed-in email as its two
            // arguments.
            captionView.setText(String.format(getString(R.string.language_horo_indication_text), AppUtils.loadUserDetails(this).getName(), email));
        } else if (sku.equals("horo_sample_report")) {
            captionView.setText("");
            langs = getResources().getStringArray(R.array.languagesforHoro);
        } else if (sku.equals("horoscope_matching_report")) {
            langs = getResources().getStringArray(R.array.languagesForMatch);
            captionView.setText(String.format(getString(R.string.language_match_indication_text), AppUtils.loadUserDetails(this).getName(), email));
        }
        else if (sku.equals("match_sample_report")) {
            captionView.setText("");
            langs = getResources().getStringArray(R.array.languagesForMatch);
        } else if (sku.equals("app_language_selection")) {
            captionView.setText("");
            langs = getResources().getStringArray(R.array.appLanguages);
        }

        for (int n = 0; n < langs.length; n++) {
            languages.add(langs[n]);
        }

        //if language list is provided through extra
        if (getIntent().hasExtra("languages")) {
            // An extra that is not an ArrayList throws here, and the catch keeps the list built
            // from the resource array; a null extra is handled by the fallback below.
            try {
                languages = (ArrayList<String>) getIntent().getSerializableExtra("languages");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        //if a caption is provided
        if (getIntent().hasExtra("caption")) {
            // Runs after the SKU-based caption, so it wins over it; the caption extra is a format
            // string whose only argument is the email.
            captionView.setText(String.format(getIntent().getStringExtra("caption"), email));
        }
        //default language list if no list or empty list is provided
        if (languages == null || languages.isEmpty()) {
            languages = new ArrayList<>();
            String[] defaultLanguages = getResources().getStringArray(R.array.appLanguages);
            for (int i = 0; i < defaultLanguages.length; i++) {
                languages.add(defaultLanguages[i]);
            }
            captionView.setText("");
        }

        //recyler view to store all languages
        languageList = findViewById(R.id.languageList);
        languageList.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(this);
        languageList.setLayoutManager(layoutManager);
        // The adapter tracks the current choice; getSelectedLanguage is read at click time by
        // every purchase route.
        adapter = new LanguageAdapter(this, languages, sku);
        buyPremiumButton = findViewById(R.id.btn_buy_premium);
        buyPremiumButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Sample SKUs never pay on this screen; each one opens the purchase screen of its
                // full product instead.
                if (sku.equals("horo_sample_report") || sku.equals("match_sample_report") || sku.equals("product_sample_report")) {

                    // The horoscope sample route needs a non-empty "reqid" extra; the same
                    // analytics event name is logged on all three sample routes, told apart by the
                    // sku parameter.
                    if (sku.equals("horo_sample_report")) {
                        if (getIntent().hasExtra("reqid")) {
                            reqId = getIntent().getStringExtra("reqid");
                            sku = "in_depth_horoscope_report.749";

                            if (reqId != null && !reqId.equals("")) {
                                Intent intent = new Intent(LanguageList.this, HoroscopeReportPurchase.class);
                                intent.putExtra("sku", "in_depth_horoscope_report.749");
                                intent.putExtra("reqid", reqId);
                                FirebaseAnalytics mfirebaseAnalytics = FirebaseAnalytics.getInstance(LanguageList.this);
                                Bundle bundle = new Bundle();
                                bundle.putString("sku", sku);
                                mfirebaseAnalytics.logEvent("sample_rep_to_purchase_featrs", bundle);
                                try {
                                    startActivity(intent);
                                } catch (Exception er) {
                                    er.printStackTrace();
                                }
                            }
                        }
                    } else if (sku.equals("match_sample_report")) {
                        if (getIntent().hasExtra("reqid")) {
                            reqId = getIntent().getStringExtra("reqid");
                            if (reqId != null && !reqId.equals("")) {
                                sku = "horoscope_matching_report";
                                Intent intent = new Intent(LanguageList.this, MrgReportPurchase.class);
                                intent.putExtra("sku", "horoscope_matching_report");
                                intent.putExtra("reqid", reqId);
                                FirebaseAnalytics mfirebaseAnalytics = FirebaseAnalytics.getInstance(LanguageList.this);
                                Bundle bundle = new Bundle();
                                bundle.putString("sku", sku);
                                mfirebaseAnalytics.logEvent("sample_rep_to_purchase_featrs", bundle);
                                try {
                                    startActivity(intent);
                                } catch (Exception er) {
                                    er.printStackTrace();
                                }
                            }
                        }
                    } else if (sku.equals("product_sample_report")) {
                        // Here the "productSku" extra replaces sku, and the title and category
                        // extras are forwarded only when the launching intent has them.
                        if (getIntent().hasExtra("productSku")) {
                            sku = getIntent().getStringExtra("productSku");
                            if (sku != null && !sku.equals("")) {
                                Intent intent = new Intent(LanguageList.this, ProductPurchase.class);
                                intent.putExtra("sku", sku);
                                if (getIntent().hasExtra("productTitle"))
                                    intent.putExtra("title", getIntent().getStringExtra("productTitle"));
                                if (getIntent().hasExtra("PRODUCT_CATEGORY"))
                                    intent.putExtra("PRODUCT_CATEGORY", getIntent().getStringExtra("PRODUCT_CATEGORY"));
                                FirebaseAnalytics mfirebaseAnalytics = FirebaseAnalytics.getInstance(LanguageList.this);
                                Bundle bundle = new Bundle();
                                bundle.putString("sku", sku);
                                mfirebaseAnalytics.logEvent("sample_rep_to_purchase_featrs", bundle);
                                try {
                                    startActivity(intent);
                                } catch (Exception er) {
                                    er.printStackTrace();
                                }
                            }
                        }
                    }
                } else {
                    // subscriptionCount is above 0 only after handleSubscriptionResponse parsed a
                    // positive number; if the check failed or never ran it stays 0 and a payment
                    // route is taken instead.
                    if (subscriptionCount > 0) {
                        // The dialog is shown before it is customised; the message is replaced
                        // only for the two paid SKUs, so any other SKU keeps the "." text.
                        final CongratulationsDialog dialog = new CongratulationsDialog(LanguageList.this, ".", null);
                        dialog.show();
                        dialog.setCanceledOnTouchOutside(true);
                        dialog.getTitleView().setVisibility(View.GONE);
                        dialog.setReadButtonText(getString(R.string.btn_text_confirm));
                        if (sku.equals("in_depth_horoscope_report.749")) {
                            dialog.setMessageText(getString(R.string.horo_confirm_message, AppUtils.loadUserDetails(LanguageList.this).getName(), email, subscriptionCount));
                        }
                        else if (sku.equals("horoscope_matching_report")) {
                            dialog.setMessageText(getString(R.string.match_confirm_message, AppUtils.loadUserDetails(LanguageList.this).getName(), email, subscriptionCount));
                        }
                        dialog.setReadButtonListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                                // No payment takes place on this path: a fixed text goes as the
                                // payment input and "bySubscription" as the gateway.
                                submitPurchase("Subscribed user", "success", "bySubscription");
                            }
                        });
                    } else if (AppConfig.countryCode.equalsIgnoreCase("in")) {
                        //for india_user
                        if (AppUtils.isNetworkConnected(LanguageList.this)) {
                            PaymentDialog dialog = new PaymentDialog(LanguageList.this, sku, reqId, adapter.getSelectedLanguage());
                            dialog.show();
                        } else {
                            AppUtils.showNoInternetSnackbar(LanguageList.this, v);
                        }
                    } else {
                        //for non india_user
                        if (sku != null && reqId != null) {
                            Intent intent = new Intent(LanguageList.this, InAppBilling.class);
                            intent.putExtra("sku", sku);
                            intent.putExtra("reqid", reqId);
                            intent.putExtra("rptLang", adapter.getSelectedLanguage());
                            startActivity(intent);
                        }
                    }
                }
            }
        });
        // Attached only after the click listener is wired, and refreshed once so the list renders.
        languageList.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        buyPremiumButton.setText(R.string.payment_btn_text);
        // For app language selection the screen is only a picker, so the buy button is hidden.
        if (sku.equals("app_language_selection")) {
            buyPremiumButton.setVisibility(View.GONE);
        }
    }

    @Override
    public void onBackPressed() {
        // The event is logged after the super call; item_name is left out when the screen was
        // opened for app language selection.
        super.onBackPressed();
        Bundle bundle = new Bundle();
        bundle.putString("checkout_step", "Back from Language Selection");
        if (sku != null && !sku.equals("app_language_selection"))
            bundle.putString("item_name", sku);// product sku
        analytics.logEvent("checkout_progress", bundle);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only PayUmoney payment results with RESULT_OK and data are handled; every other result
        // is ignored.
        if (requestCode == PayUmoneyFlowManager.REQUEST_CODE_PAYMENT && resultCode == RESULT_OK && data != null) {
            TransactionResponse transactionResponse = data.getParcelableExtra(PayUmoneyFlowManager.INTENT_EXTRA_TRANSACTION_RESPONSE);
            ResultModel resultModel = data.getParcelableExtra("result");

            // Check which object is non-null
            if (transactionResponse != null && transactionResponse.getPayuResponse() != null) {
                if (transactionResponse.getTransactionStatus().equals(TransactionResponse.TransactionStatus.SUCCESSFUL)) {
                    //Success Transaction
                    submitPurchase(transactionResponse.getPayuResponse(), transactionResponse.getTransactionStatus().toString(), "payU");
                } else {
                    //Failure Transaction
                    reportPaymentFailure(transactionResponse.getPayuResponse());
                }

            } else if (resultModel != null && resultModel.getError() != null) {
                // The error object exposes its details only through getMessage(), whose text is sent as the
                // failure input.
                reportPaymentFailure(resultModel.getError().getMessage());
            }
        }
    }

    /**
     * Posts a completed purchase to the app controller and keeps the buy button disabled until a
     * response or an error comes back; the status argument is not added to the request.
     */
    void submitPurchase(String paymentId, String status, String pg) {
        // A dialog left by checkSubscription is reused, so its non-cancelable setting carries
        // over; only a newly created dialog gets the settings below.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(LanguageList.this);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setCancelable(true);
            progressDialog.setMessage(getString(R.string.please_wait));
        }

        // The dialog is shown once even if a submission is already in progress, and the button is
        // disabled only when it is newly shown.
        if (!progressDialog.isShowing()) {
            buyPremiumButton.setEnabled(false);
            progressDialog.show();
        }

        HashMap<String, String> postParams = new HashMap<String, String>();
        postParams.put("input", paymentId);
        postParams.put("status", "success");
        postParams.put("reqid", reqId);
        postParams.put("sku", sku);
        // The rt value depends on the SKU; any other SKU, such as a product SKU from the product
        // sample route, also sends the stored birth details as profileData.
        if (sku.equals("in_depth_horoscope_report.749")) {
            postParams.put("rt", AppUtils.md5Hash("BUY_HORO"));
        } else if (sku.equals("horoscope_matching_report")) {
            postParams.put("rt", AppUtils.md5Hash("BUY_MATCH"));
        } else {
            postParams.put("rt", AppUtils.md5Hash("PRODUCT_PURCHASE"));
            postParams.put("profileData", AppUtils.loadUserDetails(this).getBirthDetails());
        }
        try {
            FirebaseAuth auth = FirebaseAuth.getInstance();
            // The email key is added only when a signed-in user with an email exists; otherwise
            // the request goes without it.
            if (auth != null && auth.getCurrentUser() != null && auth.getCurrentUser().getEmail() != null) {
                postParams.put("email", auth.getCurrentUser().getEmail());
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        postParams.put("pg", pg);
        // The language is read at submission time, so it reflects the adapter's choice when the
        // payment finished.
        postParams.put("rptLang", adapter.getSelectedLanguage());
        String URL = AppConstants.appControllerUrl;
        ProfileRequester profileRequester = new ProfileRequester(new ResponseListener() {
            @Override
            public void onResponse(String response) {
                handlePurchaseResponse(response);
            }

            @Override
            public void onError(VolleyError error) {
                // On a network error the dialog is dismissed and the button re-enabled so the
                // purchase can be submitted again.
                if (progressDialog != null && progressDialog.isShowing()) {
                    try {
                        progressDialog.dismiss();
                    } catch (IllegalArgumentException ex) {
                        ex.printStackTrace();
                    }
                }
                buyPremiumButton.setEnabled(true);
            }
        });
        profileRequester.sendProfileRequest(this, URL, postParams);
    }


    /**
     * Expects a JSON reply whose "message" field is a format string taking the user's email. The
     * button is re-enabled only when the progress dialog was still showing; on a JSON error the
     * dialog is already gone and the screen stays as it is.
     */
    void handlePurchaseResponse(String response) {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
            buyPremiumButton.setEnabled(true);
        }
        try {
            JSONObject object = new JSONObject(response);
            String message = object.getString("message");
            String formattedMessage = String.format(message, AppUtils.getEmailId(this));
            // The language list layout is swapped out before the thank-you dialog appears, so it
            // is no longer shown behind it.
            setContentView(R.layout.in_app_billing);
            final CongratulationsDialog dialog = new CongratulationsDialog(LanguageList.this, formattedMessage, null);
            dialog.show();
            dialog.setReadButtonText(getString(R.string.ok));
            dialog.setTitleText(getString(R.string.thank_you));
            // Dismissing the dialog in any way sets the rating flag, returns to MainActivity with
            // CLEAR_TOP and finishes this activity.
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    Intent intent = new Intent(LanguageList.this, MainActivity.class);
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
     * Purchase Failure
     *
     * @param input
     */
    private void reportPaymentFailure(String input) {
        // The raw input is wrapped in a JSON object with a fixed message; "" + input turns a null
        // input into the text "null".
        try {
            JSONObject object = new JSONObject();
            object.put("message", "payment failed");
            object.put("purchaseData", "" + input);
            input = object.toString();
            HashMap<String, String> postParams = new HashMap<String, String>();
            postParams.put("input", input);
            postParams.put("status", "CANCELED");
            postParams.put("pg", "payU");
            postParams.put("sku", sku);
            postParams.put("reqid", reqId);
            postParams.put("rptLang", adapter.getSelectedLanguage());
            postParams.put("rt", AppUtils.md5Hash("PAY_FAIL"));
            String URL = AppConstants.appControllerUrl;
            // Both callbacks are empty, so the failure report is sent without a progress dialog
            // and its outcome is never checked.
            ProfileRequester profileRequester = new ProfileRequester(new ResponseListener() {
                @Override
                public void onResponse(String response) {

                }

                @Override
                public void onError(VolleyError error) {

                }
            });
            profileRequester.sendProfileRequest(this, URL, postParams);
        } catch (Exception e) {
        }
    }

    /**
     * Stays 0 until handleSubscriptionResponse parses a number; the buy button compares it with 0
     * to decide whether to confirm by subscription.
     */
    int subscriptionCount = 0;
    Button howToAvailButton;
    /**
     * Set only from the "isHowToEnabled" extra in onCreate.
     */
    boolean isHowToEnabled = false;

    /**
     * Always replaces progressDialog with a new non-cancelable dialog, then posts the SKU with a
     * CHECK_SUBSCRIPTION_STATUS rt value. On error the dialog is only dismissed and
     * subscriptionCount stays 0, so the buy button falls back to the payment routes.
     */
    public void checkSubscription(Context ctx, String sku) {
        if (buyPremiumButton != null) {
            buyPremiumButton.setEnabled(false);
        }
        progressDialog = new ProgressDialog(ctx);
        progressDialog.setCancelable(false);
        progressDialog.setMessage(getString(R.string.please_wait));
        progressDialog.show();
        HashMap<String, String> postParams = new HashMap<>();
        postParams.put("sku", sku);
        postParams.put("rt", AppUtils.md5Hash("CHECK_SUBSCRIPTION_STATUS"));
        String URL = AppConstants.appControllerUrl;
        ProfileRequester profileRequester = new ProfileRequester(new ResponseListener() {
            @Override
            public void onResponse(String response) {
                handleSubscriptionResponse(response);
            }

            @Override
            public void onError(VolleyError error) {
                if (progressDialog != null && progressDialog.isShowing()) {
                    try {
                        progressDialog.dismiss();
                    } catch (IllegalArgumentException ex) {
                        ex.printStackTrace();
                    }
                }
            }
        });
        profileRequester.sendProfileRequest(ctx, URL, postParams);
    }

    /**
     * The response must be plain integer text: "2" makes the count 2, relabels the button as
     * continue and later puts 2 into the confirm message; non-numeric text leaves the count
     * unchanged.
     */
    private void handleSubscriptionResponse(String response) {
        try {
            subscriptionCount = Integer.parseInt(response);
            if (subscriptionCount > 0) {
                buyPremiumButton.setText(getString(R.string.btn_text_continue));
            }
        } catch (NumberFormatException ex) {
            ex.printStackTrace();
        }

        // The button is enabled only if the dialog is still showing, which is the case when it was
        // not dismissed by an earlier error or another flow.
        if (progressDialog != null && progressDialog.isShowing()) {
            buyPremiumButton.setEnabled(true);
            progressDialog.dismiss();
        }
    }

}
