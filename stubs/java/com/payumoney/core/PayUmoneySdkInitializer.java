package com.payumoney.core;

import java.util.HashMap;

/**
 * Stand-in for the PayUmoney SDK's payment parameters (stubs/, see README): the fields a payment
 * is built from, read back by name.
 */
public class PayUmoneySdkInitializer {

    public static class PaymentParam {
        private final HashMap<String, String> params;

        PaymentParam(HashMap<String, String> params) {
            this.params = params;
        }

        public void setMerchantHash(String hash) {
            params.put("hash", hash);
        }

        public HashMap<String, String> getParams() {
            return params;
        }

        public static class Builder {
            private final HashMap<String, String> params = new HashMap<>();

            private Builder put(String key, String value) {
                params.put(key, value);
                return this;
            }

            public Builder setAmount(double amount) {
                return put("amount", String.valueOf(amount));
            }

            public Builder setTxnId(String txnId) {
                return put("txnid", txnId);
            }

            public Builder setPhone(String phone) {
                return put("phone", phone);
            }

            public Builder setEmail(String email) {
                return put("email", email);
            }

            public Builder setFirstName(String firstName) {
                return put("firstName", firstName);
            }

            public Builder setProductName(String productName) {
                return put("productInfo", productName);
            }

            public Builder setsUrl(String successUrl) {
                return put("surl", successUrl);
            }

            public Builder setfUrl(String failureUrl) {
                return put("furl", failureUrl);
            }

            public Builder setUdf1(String value) {
                return put("udf1", value);
            }

            public Builder setUdf2(String value) {
                return put("udf2", value);
            }

            public Builder setUdf3(String value) {
                return put("udf3", value);
            }

            public Builder setUdf4(String value) {
                return put("udf4", value);
            }

            public Builder setUdf5(String value) {
                return put("udf5", value);
            }

            public Builder setUdf6(String value) {
                return put("udf6", value);
            }

            public Builder setUdf7(String value) {
                return put("udf7", value);
            }

            public Builder setUdf8(String value) {
                return put("udf8", value);
            }

            public Builder setUdf9(String value) {
                return put("udf9", value);
            }

            public Builder setUdf10(String value) {
                return put("udf10", value);
            }

            public Builder setIsDebug(boolean debug) {
                return put("debug", String.valueOf(debug));
            }

            public Builder setKey(String key) {
                return put("key", key);
            }

            public Builder setMerchantId(String merchantId) {
                return put("merchantId", merchantId);
            }

            public PaymentParam build() {
                return new PaymentParam(new HashMap<>(params));
            }
        }
    }
}
