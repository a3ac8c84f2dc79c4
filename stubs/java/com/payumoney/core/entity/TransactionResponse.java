package com.payumoney.core.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Stand-in for the PayUmoney SDK's transaction result (stubs/, see README): its status and the
 * gateway's response text.
 */
public class TransactionResponse implements Parcelable {

    public enum TransactionStatus {
        SUCCESSFUL, FAILED, CANCELLED
    }

    private final TransactionStatus status;
    private final String payuResponse;

    public TransactionResponse(TransactionStatus status, String payuResponse) {
        this.status = status;
        this.payuResponse = payuResponse;
    }

    public TransactionStatus getTransactionStatus() {
        return status;
    }

    public String getPayuResponse() {
        return payuResponse;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(status.name());
        out.writeString(payuResponse);
    }

    public static final Creator<TransactionResponse> CREATOR = new Creator<TransactionResponse>() {
        @Override
        public TransactionResponse createFromParcel(Parcel in) {
            return new TransactionResponse(TransactionStatus.valueOf(in.readString()), in.readString());
        }

        @Override
        public TransactionResponse[] newArray(int size) {
            return new TransactionResponse[size];
        }
    };
}
