/*
 * Stands in for com.android.billingclient.api.BillingClient of the Play Billing Library
 * (billing needs Google Play): a plain stand-in letting the code run, called members only. It
 * answers unpaid: no purchase flow succeeds unless a test has first called
 * BillingClient.approveNextPurchase, which nothing in the app calls.
 */
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Purchases owned by the user are kept for the process; listeners are answered on the main
 * thread.
 */
public class BillingClient {
    private static final List<Purchase> sOwned = Collections.synchronizedList(new ArrayList<>());
    /** Every purchase a flow handed over, consumed or not. */
    private static final List<Purchase> sPurchased = Collections.synchronizedList(new ArrayList<>());
    private static Purchase sApprovedPurchase;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final PurchasesUpdatedListener mListener;
    private boolean mConnected;

    private BillingClient(PurchasesUpdatedListener listener) {
        mListener = listener;
    }

    /**
     * The context is ignored here, and build() accepts a null listener. The library's build()
     * throws IllegalArgumentException for either.
     */
    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    /**
     * For tests only: the next purchase flow for this purchase's product is paid and hands it over.
     */
    public static synchronized void approveNextPurchase(Purchase purchase) {
        sApprovedPurchase = purchase;
    }

    private static synchronized Purchase takeApprovedPurchase(String sku) {
        Purchase purchase = sApprovedPurchase;
        if (purchase == null || !purchase.getSku().equals(sku)) {
            return null;
        }
        sApprovedPurchase = null;
        return purchase;
    }

    /**
     * What Google Play reports of a purchase by its token, consumed or not, as its server API
     * does for a backend verifying a purchase: the purchase a flow handed over, or null.
     */
    public static Purchase findPurchase(String purchaseToken) {
        synchronized (sPurchased) {
            for (Purchase purchase : sPurchased) {
                if (purchase.getPurchaseToken().equals(purchaseToken)) {
                    return purchase;
                }
            }
        }
        return null;
    }

    public void startConnection(BillingClientStateListener listener) {
        mConnected = true;
        mHandler.post(() -> listener.onBillingSetupFinished(BillingResponse.OK));
    }

    public void endConnection() {
        mConnected = false;
    }

    /**
     * skuType is ignored here, so every owned purchase comes back. The library returns only those
     * of that type.
     */
    public Purchase.PurchasesResult queryPurchases(String skuType) {
        if (!mConnected) {
            return new Purchase.PurchasesResult(BillingResponse.SERVICE_DISCONNECTED, null);
        }
        return new Purchase.PurchasesResult(BillingResponse.OK, new ArrayList<>(sOwned));
    }

    /**
     * Unpaid unless a test approved a purchase of this product: then it is owned from now on.
     */
    public int launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (!mConnected) {
            return BillingResponse.SERVICE_DISCONNECTED;
        }
        Purchase purchase = takeApprovedPurchase(params.getSku());
        if (purchase == null) {
            mHandler.post(() -> mListener.onPurchasesUpdated(BillingResponse.USER_CANCELED, null));
        } else {
            sOwned.add(purchase);
            sPurchased.add(purchase);
            List<Purchase> purchases = Collections.singletonList(purchase);
            mHandler.post(() -> mListener.onPurchasesUpdated(BillingResponse.OK, purchases));
        }
        return BillingResponse.OK;
    }

    public void consumeAsync(String purchaseToken, ConsumeResponseListener listener) {
        int responseCode = BillingResponse.ITEM_NOT_OWNED;
        if (!mConnected) {
            responseCode = BillingResponse.SERVICE_DISCONNECTED;
        } else {
            synchronized (sOwned) {
                for (Purchase purchase : sOwned) {
                    if (purchase.getPurchaseToken().equals(purchaseToken)) {
                        sOwned.remove(purchase);
                        responseCode = BillingResponse.OK;
                        break;
                    }
                }
            }
        }
        int result = responseCode;
        mHandler.post(() -> listener.onConsumeResponse(result, purchaseToken));
    }

    public static class Builder {
        private PurchasesUpdatedListener mListener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            mListener = listener;
            return this;
        }

        public BillingClient build() {
            return new BillingClient(mListener);
        }
    }

    public interface SkuType {
        String INAPP = "inapp";
    }

    public interface BillingResponse {
        int SERVICE_DISCONNECTED = -1;
        int OK = 0;
        int USER_CANCELED = 1;
        int ITEM_NOT_OWNED = 8;
    }
}
