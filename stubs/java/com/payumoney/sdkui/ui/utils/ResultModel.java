package com.payumoney.sdkui.ui.utils;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Stand-in for the PayUmoney SDK's flow result (stubs/, see README): the error that ended the
 * flow, if any.
 */
public class ResultModel implements Parcelable {

    /** Why the flow ended without a transaction. */
    public static class PayumoneyError {
        private final String message;

        PayumoneyError(String message) {
            this.message = message;
        }

        public String getMessage() {
            return message;
        }
    }

    private final PayumoneyError error;

    public ResultModel(String errorMessage) {
        error = errorMessage == null ? null : new PayumoneyError(errorMessage);
    }

    public PayumoneyError getError() {
        return error;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(error == null ? null : error.getMessage());
    }

    public static final Creator<ResultModel> CREATOR = new Creator<ResultModel>() {
        @Override
        public ResultModel createFromParcel(Parcel in) {
            return new ResultModel(in.readString());
        }

        @Override
        public ResultModel[] newArray(int size) {
            return new ResultModel[size];
        }
    };
}
