package com.payumoney.sdkui.callbacks;

import com.payumoney.core.entity.PaymentEntity;

/**
 * Listener that listens when a payment option is selected in the Banks List Dialog Fragment
 */
public interface OnPaymentSelectedListener {

    /**
     * BankListFragment makes at most one call, then drops its listener.
     */
    void onPaymentSelected(PaymentEntity entity);

}
