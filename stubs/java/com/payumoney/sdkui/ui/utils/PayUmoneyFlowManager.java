package com.payumoney.sdkui.ui.utils;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.payumoney.core.PayUmoneySdkInitializer;
import com.payumoney.core.entity.PaymentEntity;
import com.payumoney.core.entity.TransactionResponse;
import com.payumoney.sdkui.callbacks.OnPaymentSelectedListener;
import com.payumoney.sdkui.ui.fragments.AmountFragment;
import com.payumoney.sdkui.ui.fragments.BankListFragment;
import com.payumoney.sdkui.ui.navigation.ScreenNavigator;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

import av.app.timetravel.lite.R;

/**
 * Stand-in for the PayUmoney SDK's payment flow (stubs/, see README): it takes no payment. Its
 * flow screen shows the amounts (AmountFragment) and offers net banking through the tree's
 * BankListFragment; picking a bank or cancelling ends the flow with a failed transaction naming
 * the payment's txnid, which the caller receives under REQUEST_CODE_PAYMENT.
 */
public class PayUmoneyFlowManager {

    public static final int REQUEST_CODE_PAYMENT = 10000;
    public static final String INTENT_EXTRA_TRANSACTION_RESPONSE = "INTENT_EXTRA_TRANSACTION_RESPONSE";

    /**
     * The overrideResultScreen argument is ignored in this stub, and the flow always closes
     * straight back to the caller. In the PayUmoney SDK, this flag chooses whether the SDK shows
     * its own result screen before returning.
     */
    public static void startPayUMoneyFlow(PayUmoneySdkInitializer.PaymentParam payment, Activity activity, int theme, boolean overrideResultScreen) {
        Intent flow = new Intent(activity, FlowScreen.class).putExtra("theme", theme)
                .putExtra("txnid", payment.getParams().get("txnid")).putExtra("amount", payment.getParams().get("amount"));
        activity.startActivityForResult(flow, REQUEST_CODE_PAYMENT);
    }

    /** The flow screen: the payment is never made. */
    public static class FlowScreen extends AppCompatActivity implements ScreenNavigator, OnPaymentSelectedListener {
        /** The banks offered for net banking: code (names the logo) and name. */
        private static final String[][] BANKS = {{"SBIN", "State Bank of India"}, {"HDFC", "HDFC Bank"},
                {"ICIC", "ICICI Bank"}, {"UTIB", "Axis Bank"}, {"KKBK", "Kotak Mahindra Bank"}, {"PUNB", "Punjab National Bank"}};

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            setTheme(getIntent().getIntExtra("theme", R.style.AppTheme));
            super.onCreate(savedInstanceState);
            setContentView(R.layout.payu_flow);
            if (savedInstanceState == null) {
                showFragment(new Amounts(), R.id.payu_container);
            }
        }

        @Override
        public void showFragment(Fragment nextScreen, int containerId) {
            getSupportFragmentManager().beginTransaction().replace(containerId, nextScreen).commit();
        }

        void showBanks() {
            ArrayList<PaymentEntity> banks = new ArrayList<>();
            for (String[] bank : BANKS) {
                banks.add(new PaymentEntity(bank[0], bank[1]));
            }
            BankListFragment list = BankListFragment.newInstance("trans_quick_pay", getIntent().getStringExtra("amount"), false, banks);
            list.setSelectionListener(this);
            list.show(getSupportFragmentManager(), "banks");
        }

        @Override
        public void onPaymentSelected(PaymentEntity bank) {
            showResult(new ResultModel("No payment was taken through " + bank.getName()), false);
        }

        @Override
        public void showResult(ResultModel result, boolean retry) {
            JSONObject response = new JSONObject();
            try {
                response.put("txnid", getIntent().getStringExtra("txnid")).put("status", "failure")
                        .put("error", result.getError().getMessage());
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
            setResult(RESULT_OK, new Intent().putExtra("result", result).putExtra(INTENT_EXTRA_TRANSACTION_RESPONSE,
                    new TransactionResponse(TransactionResponse.TransactionStatus.FAILED, response.toString())));
            finish();
        }
    }

    /** The amounts of the payment, with net banking and cancel. */
    public static class Amounts extends AmountFragment {
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View view = inflater.inflate(R.layout.payu_amount, container, false);
            bindViews(view);
            final FlowScreen flow = (FlowScreen) getActivity();
            view.findViewById(R.id.show_button).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    flow.showBanks();
                }
            });
            view.findViewById(R.id.hide_button).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    flow.showResult(new ResultModel("The payment was cancelled"), false);
                }
            });
            return view;
        }

        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);
            setNetAmount(getActivity().getIntent().getStringExtra("amount"));
            updateAmounts(Double.parseDouble(netAmount), 0);
        }
    }
}
