package com.payumoney.core.entity;

import android.os.Parcel;
import android.os.Parcelable;

/** Stand-in for the PayUmoney SDK's payment option (stubs/, see README): a bank's code and name. */
public class PaymentEntity implements Parcelable {
    private final String code;
    private final String name;

    public PaymentEntity(String code, String name) {
        this.code = code;
        this.name = name;
    }

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(code);
        out.writeString(name);
    }

    public static final Creator<PaymentEntity> CREATOR = new Creator<PaymentEntity>() {
        @Override
        public PaymentEntity createFromParcel(Parcel in) {
            return new PaymentEntity(in.readString(), in.readString());
        }

        @Override
        public PaymentEntity[] newArray(int size) {
            return new PaymentEntity[size];
        }
    };
}
