/*
 * Stands in for com.android.billingclient.api.PurchasesUpdatedListener of the Play Billing Library
 * (billing needs Google Play): a plain stand-in letting the code run, called members only. It
 * answers unpaid: no purchase flow succeeds unless a test has first called
 * BillingClient.approveNextPurchase, which nothing in the app calls.
 */
package com.android.billingclient.api;

import java.util.List;

public interface PurchasesUpdatedListener {
    void onPurchasesUpdated(int responseCode, List<Purchase> purchases);
}
