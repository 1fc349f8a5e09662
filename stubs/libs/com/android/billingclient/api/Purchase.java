/*
 * Stands in for com.android.billingclient.api.Purchase of the Play Billing Library
 * (billing needs Google Play): a plain stand-in letting the code run, called members only. It
 * answers unpaid: no purchase flow succeeds unless a test has first called
 * BillingClient.approveNextPurchase, which nothing in the app calls.
 */
package com.android.billingclient.api;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A purchase as Google Play signs it: its fields are read from the JSON purchase data.
 */
public class Purchase {
    private final JSONObject mData;
    private final String mSignature;

    public Purchase(String jsonPurchaseInfo, String signature) throws JSONException {
        mData = new JSONObject(jsonPurchaseInfo);
        mSignature = signature;
    }

    public String getOrderId() {
        return mData.optString("orderId");
    }

    public String getPackageName() {
        return mData.optString("packageName");
    }

    public String getSku() {
        return mData.optString("productId");
    }

    public long getPurchaseTime() {
        return mData.optLong("purchaseTime");
    }

    public String getPurchaseToken() {
        return mData.optString("purchaseToken");
    }

    public boolean isAutoRenewing() {
        return mData.optBoolean("autoRenewing");
    }

    public String getSignature() {
        return mSignature;
    }

    public static class PurchasesResult {
        private final int mResponseCode;
        private final List<Purchase> mPurchasesList;

        PurchasesResult(int responseCode, List<Purchase> purchasesList) {
            mResponseCode = responseCode;
            mPurchasesList = purchasesList;
        }

        public int getResponseCode() {
            return mResponseCode;
        }

        public List<Purchase> getPurchasesList() {
            return mPurchasesList;
        }
    }
}
