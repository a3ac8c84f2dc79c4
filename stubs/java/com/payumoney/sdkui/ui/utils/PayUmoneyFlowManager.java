package com.payumoney.sdkui.ui.utils;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.payumoney.core.PayUmoneySdkInitializer;
import com.payumoney.core.entity.TransactionResponse;

import org.json.JSONObject;

/**
 * Stand-in for the PayUmoney SDK's payment flow (stubs/, see README): it takes no payment. Its
 * flow screen ends at once with a failed transaction naming the payment's txnid, which the
 * caller receives under REQUEST_CODE_PAYMENT.
 */
public class PayUmoneyFlowManager {

    public static final int REQUEST_CODE_PAYMENT = 10000;
    public static final String INTENT_EXTRA_TRANSACTION_RESPONSE = "INTENT_EXTRA_TRANSACTION_RESPONSE";

    public static void startPayUMoneyFlow(PayUmoneySdkInitializer.PaymentParam payment, Activity activity, int theme, boolean overrideResultScreen) {
        Intent flow = new Intent(activity, FlowScreen.class).putExtra("txnid", payment.getParams().get("txnid"));
        activity.startActivityForResult(flow, REQUEST_CODE_PAYMENT);
    }

    /** The flow screen: the payment is never made. */
    public static class FlowScreen extends Activity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            String response = new JSONObject(java.util.Collections.singletonMap("txnid", getIntent().getStringExtra("txnid"))).toString();
            setResult(RESULT_OK, new Intent().putExtra(INTENT_EXTRA_TRANSACTION_RESPONSE,
                    new TransactionResponse(TransactionResponse.TransactionStatus.FAILED, response)));
            finish();
        }
    }
}
