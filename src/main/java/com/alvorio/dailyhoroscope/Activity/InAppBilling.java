/*
 * Runs a one-time Play billing purchase through IInAppBillingService (API version 3) and reports
 * the outcome to the app controller URL. onCreate binds the Play Store billing service and reads
 * sku, reqid and rptLang from the intent. When the connection arrives, the callback fetches a buy
 * intent, launches it with request code 1001, then consumes any owned purchase of the same sku.
 * onActivityResult parses the returned purchase JSON, consumes its token on a background thread
 * and routes it by product id to one of four senders; a non-OK result is reported as cancelled and
 * the activity finishes. billingService is shared by all billing calls and is null until the
 * service connects.
 */
package com.alvorio.dailyhoroscope.Activity;

import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import av.app.timetravel.lite.R;

import com.android.vending.billing.IInAppBillingService;
import com.android.volley.VolleyError;
import com.alvorio.dailyhoroscope.MainActivity;
import com.alvorio.dailyhoroscope.components.CongratulationsDialog;
import com.alvorio.dailyhoroscope.helper.AppConstants;
import com.alvorio.dailyhoroscope.helper.AppUtils;
import com.alvorio.dailyhoroscope.helper.NotificationSubscriber;
import com.alvorio.dailyhoroscope.helper.ProfileRequester;
import com.alvorio.dailyhoroscope.helper.ResponseListener;
import com.alvorio.dailyhoroscope.model.HoroscopeReport;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.auth.FirebaseAuth;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class InAppBilling extends BaseUserActivity {

    String productSku;
    String reportLanguage;
    String requestId;

    /**
     * Set in onServiceConnected and cleared on disconnect. Every billing call dereferences it, so
     * those calls must come after the connection callback.
     */
    IInAppBillingService billingService;
    private FirebaseAnalytics analytics;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.in_app_billing);
        analytics = FirebaseAnalytics.getInstance(this);
        // The Play Store package is set explicitly because bindService rejects implicit service
        // intents on Android 5.0 and later.
        Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        serviceIntent.setPackage("com.android.vending");
        // Binding is asynchronous; the purchase itself starts in mServiceConn once connected.
        bindService(serviceIntent, mServiceConn, Context.BIND_AUTO_CREATE);
        // Expects an extras bundle carrying sku, reqid and rptLang, as HowToAvailActivity
        // supplies.
        Bundle bundle = getIntent().getExtras();
        productSku = bundle.getString("sku");
        requestId = bundle.getString("reqid");
        reportLanguage = bundle.getString("rptLang");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // 1001 matches the request code passed to startIntentSenderForResult in the connection
        // callback.
        if (requestCode == 1001) {
            if (data != null) {
                int responseCode = data.getIntExtra("RESPONSE_CODE", 0);
                String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
                String dataSignature = data.getStringExtra("INAPP_DATA_SIGNATURE");
                if (resultCode == RESULT_OK) {
                    try {
                        // Passes RESULT_OK on to whatever started this activity for a result.
                        setResult(resultCode);
                        // A missing or malformed purchase JSON throws JSONException, which is only
                        // logged, so nothing is consumed or reported.
                        JSONObject jsonObject = new JSONObject(purchaseData);
                        String prodid = jsonObject.getString("productId");
                        String purchaseInformation = "productId>>" + prodid + ">>devprpayload>>" + jsonObject.getString("developerPayload") + ">>purcTokn>" + jsonObject.getString("purchaseToken");
                        NotificationSubscriber subscriber = new NotificationSubscriber();
                        final String purchaseToken = jsonObject.getString("purchaseToken");
                        // consumePurchase blocks on a service call, so it runs on its own thread.
                        // Consuming a managed product lets the same sku be bought again.
                        Thread t = new Thread() {
                            @Override
                            public void run() {
                                try {
                                    consumePurchase(purchaseToken);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        };
                        t.start();
                        // Routing uses productId from the purchase data, not productSku. The three
                        // known ids are also saved and reported through NotificationSubscriber
                        // before the server call.
                        if (prodid.equals("horoscope_matching_report")) {
                            subscriber.savePurchase(this, "horoscope_matching_report");
                            subscriber.reportPurchaseStatus(this);
                            sendMatchingPurchase(purchaseData, "success");
                        } else if (prodid.equals("in_depth_horoscope_report.749")) {
                            subscriber.savePurchase(this, "in_depth_horoscope_report.749");
                            subscriber.reportPurchaseStatus(this);
                            sendHoroscopePurchase(purchaseData, "success");
                        } else if (prodid.equals("daily_horoscope_report")) {
                            subscriber.savePurchase(this, "daily_horoscope_report");
                            subscriber.reportPurchaseStatus(this);
                            sendDailyPurchase(purchaseData, "success");
                        }  else {
                            // Any other product id takes the generic path, which also sends
                            // profile data, email and the gateway tag.
                            sendProductPurchase(purchaseData, "success");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    // A non-OK result is posted as cancelled with the raw purchase data and logged
                    // to analytics under productSku. The activity then closes without waiting for
                    // the server.
                    reportCancelledPayment(purchaseData);
                    Bundle bundle = new Bundle();
                    bundle.putString("purchase_type", productSku);
                    analytics.logEvent("back_from_payment", bundle);
                    finish();
                }
            }
        }
    }

    /**
     * Sends status "CANCELED" with a fixed explanation and the purchase data; "" + purchaseData
     * turns null into the text "null". Replies and errors are ignored.
     */
    private void reportCancelledPayment(String purchaseData) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("message", "User either cancelled the payment or payment has been rejected by the gateway");
            jsonObject.put("purchaseData", "" + purchaseData);
            HashMap<String, String> hashMap = new HashMap<>();
            hashMap.put("input", jsonObject.toString());
            hashMap.put("status", "CANCELED");
            hashMap.put("reqid", requestId);
            // rptLang is included only when non-empty, unlike sendHoroscopePurchase,
            // sendMatchingPurchase and sendProductPurchase, which always put it.
            if (reportLanguage != null && !reportLanguage.equals(""))
                hashMap.put("rptLang", reportLanguage);
            hashMap.put("sku", productSku);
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
      /**
       * Consumes one purchase token through billing API version 3. The response code is only held
       * locally, and a RemoteException is logged. Both callers run this on a worker thread.
       */
      void consumePurchase(String purchaseToken){
          String response;
          try {
              response = "response>>>"+ billingService.consumePurchase(3, getPackageName(), purchaseToken);
          } catch (RemoteException e) {
              e.printStackTrace();
          }
      }
    /**
     * Reports an in-depth report purchase with rt from "BUY_HORO" and no sku field. The reply goes
     * to showServerMessage; a network error shows nothing.
     */
    void sendHoroscopePurchase(String purchaseDetails, final String status) {
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("input", purchaseDetails);
        hashMap.put("status", status);
        hashMap.put("reqid", requestId);
        hashMap.put("rt", AppUtils.md5Hash("BUY_HORO"));
        hashMap.put("rptLang", reportLanguage);
        String url = AppConstants.appControllerUrl;
        ProfileRequester profileRequester = new ProfileRequester(new ResponseListener() {
            @Override
            public void onResponse(String response) {
                showServerMessage(response);
            }

            @Override
            public void onError(VolleyError volleyError) {
            }
        });
        profileRequester.sendProfileRequest(this, url, hashMap);
    }

    /**
     * Same request as sendHoroscopePurchase but named "BUY_MATCH", for matching reports.
     */
    void sendMatchingPurchase(String purchaseDetails, final String status) {
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("input", purchaseDetails);
        hashMap.put("status", status);
        hashMap.put("reqid", requestId);
        hashMap.put("rt", AppUtils.md5Hash("BUY_MATCH"));
        hashMap.put("rptLang", reportLanguage);
        String url = AppConstants.appControllerUrl;
        ProfileRequester profileRequester = new ProfileRequester(new ResponseListener() {
            @Override
            public void onResponse(String response) {
                showServerMessage(response);
            }

            @Override
            public void onError(VolleyError volleyError) {
            }
        });
        profileRequester.sendProfileRequest(this, url, hashMap);
    }

    /**
     * Generic purchase report. It adds the saved birth details, the Firebase email when available,
     * gateway "googlePlay" and the sku, under the "PRODUCT_PURCHASE" name that HowToAvailActivity
     * also uses.
     */
    void sendProductPurchase(String purchaseDetails, String status) {
        HashMap<String, String> hashMap = new HashMap<>();
        String profileJson = AppUtils.loadUserDetails(this).getBirthDetails();
        hashMap.put("profileData",profileJson);
        try {
            FirebaseAuth mAuth = FirebaseAuth.getInstance();
            if (mAuth != null && mAuth.getCurrentUser() != null && mAuth.getCurrentUser().getEmail() != null)
                hashMap.put("email", mAuth.getCurrentUser().getEmail());
        } catch (Exception e) {
            e.printStackTrace();
        }
        hashMap.put("pg", "googlePlay");
        hashMap.put("input", purchaseDetails);
        hashMap.put("status", status);
        hashMap.put("reqid", requestId);
        hashMap.put("rptLang", reportLanguage);
        hashMap.put("sku", productSku);
        hashMap.put("rt", AppUtils.md5Hash("PRODUCT_PURCHASE"));
        String url = AppConstants.appControllerUrl;
        ProfileRequester profileRequester = new ProfileRequester(new ResponseListener() {
            @Override
            public void onResponse(String response) {
                showServerMessage(response);
            }

            @Override
            public void onError(VolleyError volleyError) {
            }
        });
        profileRequester.sendProfileRequest(this, url, hashMap);
    }

    void sendDailyPurchase(String purchaseDetails, String status) {
        HoroscopeReport horoscopeReport = AppUtils.loadUserDetails(this);
        // Stores requestId in the daily horoscope preferences under the user id as text, e.g. user
        // id 42 maps key "42" to the request id. commit writes synchronously before the request is
        // sent.
        SharedPreferences preferences = getSharedPreferences(getString(R.string.pref_daily_horo_file_key), MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(String.valueOf(horoscopeReport.getUserId()), requestId);
        editor.commit();
        // No rptLang or sku is sent for daily purchases, and the reply goes to showFinalMessage.
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("input", purchaseDetails);
        hashMap.put("status", status);
        hashMap.put("reqid", requestId);
        hashMap.put("rt", AppUtils.md5Hash("BUY_DAILY"));
        String url = AppConstants.appControllerUrl;
        ProfileRequester profileRequester = new ProfileRequester(new ResponseListener() {
            @Override
            public void onResponse(String response) {
                showFinalMessage(response);
            }

            @Override
            public void onError(VolleyError volleyError) {
            }
        });
        profileRequester.sendProfileRequest(this, url, hashMap);
    }

    /**
     * Fills the reply's "message" format placeholder with the user's email and shows a thank-you
     * dialog. Dismissing it clears back to MainActivity with a rating request. A reply without
     * "message" is only logged and the screen stays open.
     */
    void showServerMessage(String response) {

        try {
            JSONObject jsonObject = new JSONObject(response);
            String message = jsonObject.getString("message");
            message = String.format(message, AppUtils.getEmailId(this));
            CongratulationsDialog dialog = new CongratulationsDialog(this, message, null);
            dialog.show();
            dialog.setReadButtonText(getString(R.string.ok));
            dialog.setTitleText(getString(R.string.thank_you));
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    Intent intent = new Intent(InAppBilling.this, MainActivity.class);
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
     * Shows the reply message unformatted. Dismissing or cancelling only finishes this activity,
     * returning to the screen beneath it.
     */
    void showFinalMessage(String response) {
        try {
            JSONObject jsonObject = new JSONObject(response);
            String message = jsonObject.getString("message");
            CongratulationsDialog dialog = new CongratulationsDialog(this, message, null);
            dialog.show();
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    finish();
                }
            });
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    finish();
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Drives the purchase. Android calls it on the main thread once the bind completes.
     */
    ServiceConnection mServiceConn = new ServiceConnection() {

        @Override
        public void onServiceDisconnected(ComponentName name) {
            billingService = null;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            billingService = IInAppBillingService.Stub.asInterface(binder);
            Bundle buyIntentBundle;
            try {

                // Requests a buy intent for productSku as an "inapp" item with a fixed developer
                // payload, which Play returns in the purchase JSON as developerPayload.
                buyIntentBundle = billingService.getBuyIntent(3, getPackageName(), productSku,
                        "inapp", "bGoa+V7g/yqDXvKRqq+JTFn4uQZbPiQJo4pf9RzJ");

                PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");

                // With no BUY_INTENT, a zero RESPONSE_CODE reads the same bundle again. Any
                // non-zero code consumes every owned in-app purchase and asks for a fresh buy
                // intent before launching it.
                if (pendingIntent == null) {
                    if (buyIntentBundle.getInt("RESPONSE_CODE") == 0) {
                        pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
                        startIntentSenderForResult(pendingIntent.getIntentSender(),
                                1001, new Intent(), 0, 0, 0);
                    } else {
                        consumeOwnedPurchases(null);
                        Bundle buyIntentBundle1;
                        buyIntentBundle1 = billingService.getBuyIntent(3, getPackageName(), productSku,
                                "inapp", "bGoa+V7g/yqDXvKRqq+JTFn4uQZbPiQJo4pf9RzJ");
                        PendingIntent pendingIntent1 = buyIntentBundle1.getParcelable("BUY_INTENT");
                        startIntentSenderForResult(pendingIntent1.getIntentSender(),
                                1001, new Intent(), 0, 0, 0);
                        Log.d("inapp", "Response >>" + buyIntentBundle1.getInt("RESPONSE_CODE"));
                    }
                } else {
                    startIntentSenderForResult(pendingIntent.getIntentSender(),
                            1001, new Intent(), 0, 0, 0);
                }
            } catch (NullPointerException nullPointerException) {
                nullPointerException.printStackTrace();
            } catch (IntentSender.SendIntentException e) {
                e.printStackTrace();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
            // Runs after every connection, whether or not the launch succeeded, to consume owned
            // copies of productSku.
            consumePendingPurchases();
        }
    };

    /**
     * Unbinds only when billingService is set, so an activity destroyed before connecting, or
     * after a disconnect, skips unbindService.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (billingService != null) {
            unbindService(mServiceConn);
            finish();
        }
    }

    /**
     * Fetches one page of owned in-app purchases and walks the parallel item, data and signature
     * lists by index. Each entry whose sku equals productSku is consumed on its own thread.
     * RemoteException and JSONException are only logged.
     */
    void consumePendingPurchases() {
        Bundle response = null;
        try {
            response = billingService.getPurchases(3, getPackageName(), "inapp", null);
            int responseCode = response.getInt("RESPONSE_CODE");
            if (responseCode == 0) {
                ArrayList<String> ownedSkus = response.getStringArrayList("INAPP_PURCHASE_ITEM_LIST");
                ArrayList<String> purchaseDataList = response.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
                ArrayList<String> signatureList = response.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
                String continuationToken = response.getString("INAPP_CONTINUATION_TOKEN");

                for (int i = 0; i < purchaseDataList.size(); ++i) {
                    String purchaseData = purchaseDataList.get(i);
                    String signature = signatureList.get(i);
                    String sku = ownedSkus.get(i);
                    if (sku.equals(productSku)) {
                        JSONObject purchaseObj = new JSONObject(purchaseData);
                        final String purchaseToken = purchaseObj.getString("purchaseToken");
                        Thread t = new Thread() {
                            @Override
                            public void run() {
                                try {
                                    consumePurchase(purchaseToken);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        };
                        t.start();
                    }
                }
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Consumes every owned in-app purchase of any sku on the calling thread, recursing while Play
     * returns a continuation token. For example, a call with null gets page one and token T, the
     * call with T gets page two and null, and the walk stops.
     */
    void consumeOwnedPurchases(String continuationToken) {
        Bundle response = null;
        try {
            response = billingService.getPurchases(3, getPackageName(), "inapp", continuationToken);
            int responseCode = response.getInt("RESPONSE_CODE");
            if (responseCode == 0) {
                ArrayList<String> purchaseDataList = response.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
                continuationToken = response.getString("INAPP_CONTINUATION_TOKEN");
                for (int i = 0; i < purchaseDataList.size(); ++i) {
                    String purchaseData = purchaseDataList.get(i);
                    JSONObject purchaseObj = null;
                    // A malformed entry is skipped by the JSONException catch, while a
                    // RemoteException ends the whole walk.
                    try {
                        purchaseObj = new JSONObject(purchaseData);
                        String purchaseToken = purchaseObj.getString("purchaseToken");
                        int response1 = billingService.consumePurchase(3, getPackageName(), purchaseToken);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                if (continuationToken != null) {
                    consumeOwnedPurchases(continuationToken);
                }
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }
}
