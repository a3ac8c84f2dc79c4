/*
 * Starts a PayUmoney checkout in two stages. startPayment fills a reused builder with the amount,
 * customer details and a time-based transaction id, builds the payment into a field, and posts
 * selected fields as a form body to the app controller. A background task shows a progress dialog
 * and reads payment_hash from the server's JSON reply. Back on the main thread, it sets that hash
 * on the stored payment and launches the SDK payment flow. The builder and payment fields are
 * shared across these steps, so the hash is applied to whichever payment the latest startPayment
 * built.
 */
package com.alvorio.dailyhoroscope.helper;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;

import av.app.timetravel.lite.R;

import com.payumoney.core.PayUmoneyConfig;
import com.payumoney.core.PayUmoneySdkInitializer;
import com.payumoney.sdkui.ui.utils.PayUmoneyFlowManager;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class PayUMoneyHelper {
    /**
     * The same builder is reused across calls; each startPayment sets its fields again before
     * building.
     */
    PayUmoneySdkInitializer.PaymentParam.Builder paymentParams = new PayUmoneySdkInitializer.PaymentParam.Builder();
    PayUmoneyConfig payUConfig;
    /**
     * Built by startPayment and read later by onHashReceived, so startPayment must run before
     * configurePayment.
     */
    private PayUmoneySdkInitializer.PaymentParam payment;

    public PayUMoneyHelper() {
        payUConfig = PayUmoneyConfig.getInstance();
    }

    /**
     * An empty mobile is replaced with a fixed ten-digit number and udf4 to udf10 are set to empty
     * strings. The success and failure URLs are the controller address with different rt query
     * values.
     */
    private PayUmoneySdkInitializer.PaymentParam.Builder buildPaymentParams(String txnId, double amount, String name, String email, String productInfo, String mobile, String udf1, String udf2, String udf3) {
        if (mobile.equals("")) {
            mobile = "9999999999";
        }
        paymentParams.setAmount(amount).setTxnId(txnId).setPhone(mobile).setEmail(email).setFirstName(name).setProductName(productInfo).setsUrl(AppConstants.appControllerUrl + "?rt=8d230e7a3e4b859748401b7fef757f22").setfUrl(AppConstants.appControllerUrl + "?rt=6d79a2bdd139e4dc9420648b162b2f77").setUdf1(udf1).setUdf2(udf2).setUdf3(udf3).setUdf4("").setUdf5("").setUdf6("").setUdf7("").setUdf8("").setUdf9("").setUdf10("").setIsDebug(false).setKey("YOUR_MERCHANT_KEY").setMerchantId("YOUR_MERCHANT_ID");
        return paymentParams;
    }

    /**
     * Sets the server-computed hash on the stored payment and returns that same object.
     */
    private PayUmoneySdkInitializer.PaymentParam configurePayment(String generatedHash) {
        payment.setMerchantHash(generatedHash);
        return payment;
    }

    public void startPayment(Activity activity, String amount, String firstName, String email, String productInfo, String phoneNumber, String udf1, String udf2, String udf3) {
        payUConfig.setDoneButtonText("Done");
        payUConfig.setPayUmoneyActivityTitle("PayU Money");
        // Parses the amount text, so "499.00" becomes 499.0, while non-numeric text throws
        // NumberFormatException before any request is made.
        double amountValue = Double.valueOf(amount);
        // The id is the string-resource prefix followed by the current time in milliseconds, so
        // two starts within the same millisecond get the same id.
        String txnId = activity.getString(R.string.txn_id_prefix) + System.currentTimeMillis();
        paymentParams = buildPaymentParams(txnId,
                amountValue, firstName, email, productInfo,
                phoneNumber, udf1, udf2,
                udf3);
        payment = paymentParams.build();
        postPaymentRequest(payment, activity);
    }

    private void postPaymentRequest(PayUmoneySdkInitializer.PaymentParam paymentParams, Activity activity) {
        StringBuffer params = new StringBuffer();
        // Values come from the built payment's map. The map keys productInfo and firstName are
        // sent under the form names productinfo and firstname.
        HashMap<String, String> keyValues = paymentParams.getParams();
        params.append(formatParam("key", keyValues.get("key")));
        params.append(formatParam("amount", keyValues.get("amount")));
        params.append(formatParam("txnid", keyValues.get("txnid")));
        params.append(formatParam("email", keyValues.get("email")));
        params.append(formatParam("productinfo", keyValues.get("productInfo")));
        params.append(formatParam("firstname", keyValues.get("firstName")));
        params.append(formatParam("udf1", keyValues.get("udf1")));
        params.append(formatParam("udf2", keyValues.get("udf2")));
        params.append(formatParam("udf3", keyValues.get("udf3")));
        params.append(formatParam("udf4", keyValues.get("udf4")));
        params.append(formatParam("udf5", keyValues.get("udf5")));
        // rt is appended last, so the buffer always ends in '&' before trimming. For example,
        // "...&udf5=&rt=<value>&" becomes "...&udf5=&rt=<value>".
        params.append(formatParam("rt", "1acef6de826972f486d8ec702d09a911"));
        // Drop the trailing '&' left by the last parameter
        String postParams = params.charAt(params.length() - 1) == '&' ? params.substring(0, params.length() - 1) : params.toString();
        // The request runs off the main thread, and the payment flow continues in onHashReceived
        // rather than here.
        new PaymentHashFetcher(activity).execute(new String[]{postParams});
    }

    /**
     * Joins the key and value with '=' and adds a trailing '&', so formatParam("udf1", "abc")
     * gives "udf1=abc&".
     */
    protected String formatParam(String key, String param) {
        return key + "=" + param + "&";
    }

    /**
     * Shows a progress dialog while the form body is posted in the background, then passes the
     * returned hash to onHashReceived on the main thread.
     */
    private class PaymentHashFetcher extends AsyncTask {
        /**
         * A weak reference, so the running task does not keep the activity alive.
         */
        private WeakReference<Activity> activityRef;
        private ProgressDialog progressDialog;

        public PaymentHashFetcher(Activity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            progressDialog = new ProgressDialog(activityRef.get());
            progressDialog.setMessage(activityRef.get().getResources().getString(R.string.please_wait));
            progressDialog.show();
        }

        @Override
        protected Object doInBackground(Object[] args) {
            // The argument is the one-element String array built by postPaymentRequest, and only
            // its first element is sent.
            return fetchPaymentHash((String[]) args);
        }

        @Override
        protected void onPostExecute(Object result) {
            // The result is the hash from fetchPaymentHash, or an empty string on failure.
            onHashReceived((String) result);
        }

        /**
         * Returns an empty string when opening, writing, reading or JSON parsing fails, or when
         * the reply has no payment_hash key.
         */
        protected String fetchPaymentHash(String... params) {
            String paymentHash = "";
            try {
                URL url = new URL(AppConstants.appControllerUrl);
                byte[] postParams = params[0].getBytes("UTF-8");

                HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
                urlConnection.setRequestMethod("POST");
                urlConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                urlConnection.setRequestProperty("Content-Length", String.valueOf(postParams.length));
                urlConnection.setDoOutput(true);
                urlConnection.getOutputStream().write(postParams);

                InputStream responseInputStream = urlConnection.getInputStream();
                StringBuffer responseStringBuffer = new StringBuffer();
                byte[] byteContainer = new byte[1024];
                // Reads the reply 1024 bytes at a time until read returns -1 at the end of the
                // stream.
                for (int i; (i = responseInputStream.read(byteContainer)) != -1; ) {
                    responseStringBuffer.append(new String(byteContainer, 0, i));
                }

                JSONObject response = new JSONObject(responseStringBuffer.toString());
                // Only the payment_hash key is kept, and any other keys in the reply are ignored.
                Iterator<String> payuHashIterator = response.keys();
                while (payuHashIterator.hasNext()) {
                    String key = payuHashIterator.next();
                    switch (key) {
                        case "payment_hash":
                            paymentHash = response.getString(key);
                            break;
                        default:
                            break;
                    }
                }

            } catch (MalformedURLException | ProtocolException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return paymentHash;
        }

        protected void onHashReceived(String paymentHash) {
            super.onPostExecute(paymentHash);
            // The dialog is dismissed before the hash is checked, so it also closes when the fetch
            // failed.
            progressDialog.dismiss();

            // With an empty hash nothing further happens, and no payment screen is shown.
            if (!paymentHash.isEmpty() && !paymentHash.equals("")) {
                payment = configurePayment(paymentHash);

                try {
                    // Launches the SDK payment UI with the hashed payment on the activity still
                    // held by the weak reference. Any exception is only printed.
                    PayUmoneyFlowManager.startPayUMoneyFlow(payment, activityRef.get(), R.style.AppTheme_PayU, true);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

}
