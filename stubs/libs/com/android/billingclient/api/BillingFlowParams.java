/*
 * Stands in for com.android.billingclient.api.BillingFlowParams of the Play Billing Library
 * (billing needs Google Play): a plain stand-in letting the code run, called members only. It
 * answers unpaid: no purchase flow succeeds unless a test has first called
 * BillingClient.approveNextPurchase, which nothing in the app calls.
 */
package com.android.billingclient.api;

public class BillingFlowParams {
    private String mSku;
    private String mSkuType;

    private BillingFlowParams() {
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    String getSku() {
        return mSku;
    }

    public static class Builder {
        private final BillingFlowParams mParams = new BillingFlowParams();

        public Builder setSku(String sku) {
            mParams.mSku = sku;
            return this;
        }

        /**
         * The type is never read here, unlike the library.
         */
        public Builder setType(String type) {
            mParams.mSkuType = type;
            return this;
        }

        public BillingFlowParams build() {
            return mParams;
        }
    }
}
