/*
 * Stands in for com.android.billingclient.api.ConsumeResponseListener of the Play Billing Library
 * (billing needs Google Play): a plain stand-in letting the code run, called members only. It
 * answers unpaid: no purchase flow succeeds unless a test has first called
 * BillingClient.approveNextPurchase, which nothing in the app calls.
 */
package com.android.billingclient.api;

public interface ConsumeResponseListener {
    void onConsumeResponse(int responseCode, String purchaseToken);
}
