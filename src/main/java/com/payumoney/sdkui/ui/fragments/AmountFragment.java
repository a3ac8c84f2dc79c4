/*
 * Base fragment that keeps the subtotal, convenience fee, total and quick pay texts in step with
 * each other. bindViews must run first to look up the views. setNetAmount must then store the net
 * amount before setConvenienceFee or resetAmounts, which parse it. Most public methods return at
 * once when the fragment has no activity or the activity is finishing. updateAmounts is the
 * central path: it records the fee, recomputes the total and refreshes the quick pay and amount
 * texts.
 */
package com.payumoney.sdkui.ui.fragments;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.payumoney.core.utils.PreferenceUtils;
import com.payumoney.sdkui.R;
import com.payumoney.sdkui.ui.utils.UiUtils;

/**
 * Class extending {@link Fragment}, responsible for managing the amount and
 * convenience fee views.
 */

public abstract class AmountFragment extends Fragment {

    protected double amount;
    /**
     * Numeric text; Double.parseDouble on it throws for null or non-numeric values.
     */
    protected String netAmount;
    LinearLayout amountLayout;
    TextView subtotalText;
    TextView feeText;
    TextView totalText;
    TextView quickPayBalanceText;
    LinearLayout feeLayout;
    double feeAmount;
    TextView showButton;
    TextView hideButton;

    public void setConvenienceFee(double fee) {
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        // Stores the net amount plus the fee, not the subtotal plus the fee. For example,
        // netAmount "100.0" and fee 2.5 store "102.5".
        PreferenceUtils.putString(getActivity().getBaseContext(), "netamount",
                "" + (Double.parseDouble(netAmount) + fee));
        this.feeAmount = fee;

    }

    public void updateAmounts(double subtotal, double fee) {
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }

        setConvenienceFee(fee);

        // For example, subtotal 100 and fee 2.5 give 102.5, shown both as the total and as the
        // quick pay amount.
        amount = subtotal + fee;
        setQuickPayAmount(amount);

        totalText.setText(getString(R.string.amount, UiUtils.formatAmount(amount)));
        feeText.setText(getString(R.string.amount, UiUtils.formatAmount(fee)));
        subtotalText.setText(getString(R.string.amount, UiUtils.formatAmount(subtotal)));
    }

    protected void setViewAlpha(View v, float alpha) {
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }

        v.setAlpha(alpha);
    }

    public double getConvenienceFee() {
        return feeAmount;
    }

    public void hideConvenienceFee() {
        // Unlike most other methods here, this one has no activity check and needs bindViews to
        // have run.
        feeLayout.setVisibility(View.GONE);
    }

    public void showPayButton() {
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }

        feeLayout.setVisibility(View.GONE);
        amountLayout.setBackground(null);
        showButton.setVisibility(View.VISIBLE);
    }

    public void resetAmounts() {
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }

        // The updateAmounts call below, with a fee of 0, also resets the stored netamount to the
        // net amount and shows a zero fee.
        amount = Double.parseDouble(netAmount);

        setQuickPayAmount(Double.parseDouble(netAmount));

        showButton.setVisibility(View.VISIBLE);
        amountLayout.setBackground(null);
        feeLayout.setVisibility(View.GONE);
        updateAmounts(amount, 0);
    }

    public void showButtonIfFeeHidden() {
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }

        // True for both INVISIBLE and GONE.
        if (feeLayout.getVisibility() != View.VISIBLE) {
            showButton.setVisibility(View.VISIBLE);
        }
    }

    public void setQuickPayAmount(double quickPayAmount) {
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }

        quickPayBalanceText.setText(getString(R.string.quick_pay_amount,
                UiUtils.formatAmount(quickPayAmount)));
    }

    public void bindViews(View view) {
        quickPayBalanceText = view.findViewById(R.id.quick_pay_balance);
        amountLayout = view.findViewById(R.id.r_amount_layout);
        feeLayout = view.findViewById(R.id.l_convenience_fee);
        subtotalText = view.findViewById(R.id.subtotal_amount);
        feeText = view.findViewById(R.id.convenience_fee_amount);
        totalText = view.findViewById(R.id.total_amount);
        showButton = view.findViewById(R.id.show_button);
        hideButton = view.findViewById(R.id.hide_button);

        // The fee row starts hidden each time views are bound.
        hideConvenienceFee();
    }

    /**
     * Sets the net amount and shows it as the quick pay amount.
     * @param amount string formatted price to be initialized
     */
    public void setNetAmount(String amount) {
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }

        this.netAmount = amount;
        quickPayBalanceText.setText(getString(R.string.quick_pay_amount,
                UiUtils.formatAmount(Double.valueOf(amount))));
        quickPayBalanceText.setVisibility(View.VISIBLE);
    }
}
