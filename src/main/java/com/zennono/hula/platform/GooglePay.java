/*
 * Wraps a Play Billing client for in-app products and relays each asynchronous result to a single
 * GooglePayListener. connect builds the client once and starts the connection.
 * onBillingSetupFinished and onBillingServiceDisconnected keep mServiceConnected up to date, and
 * query and pay check it before touching the client. pay launches the purchase flow, whose result
 * arrives in onPurchasesUpdated. consume accepts only product ids listed in the google_products
 * resource and reports back through onConsumeResponse. destroy ends the connection and clears the
 * listener, after which connect must be called again.
 */
package com.zennono.hula.platform;

import android.app.Activity;
import android.support.annotation.Nullable;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.zennono.hula.core.App;

import java.util.List;

public class GooglePay implements PurchasesUpdatedListener, BillingClientStateListener, ConsumeResponseListener {
    public static final String TAG = "GooglePay";

    private boolean mServiceConnected = false;
    private BillingClient mBillingClient;

    /**
     * Product ids loaded once from resources; consume ignores any id not in this array.
     */
    private String[] mProducts;
    private GooglePayListener mGoogleListener;
    /**
     * Never reassigned, so queries and purchases always use in-app products.
     */
    private String mSkuType = BillingClient.SkuType.INAPP;

    /**
     * Package-private, so only classes in this package create instances.
     */
    GooglePay(GooglePayListener listener) {
        mProducts = App.getAppResources().getStringArray(R.array.google_products);
        mGoogleListener = listener;
    }

    public void setListener(GooglePayListener listener) {
        mGoogleListener = listener;
    }

    /**
     * Returns this for chaining. The connection result is asynchronous, so callers must wait for
     * onSetupSuccess before query or pay. A client kept from an earlier call is reused, and no new
     * connection starts while the flag says connected.
     */
    public synchronized GooglePay connect() {
        if (mBillingClient == null) {
            mBillingClient = BillingClient.newBuilder(App.getContext()).setListener(this).build();
        }
        if (!mServiceConnected) {
            mBillingClient.startConnection(this);
        }
        return this;
    }

    @Override
    public void onBillingSetupFinished(int responseCode) {
        if (responseCode == BillingClient.BillingResponse.OK) {
            mServiceConnected = true;
            if (mGoogleListener != null) {
                mGoogleListener.onSetupSuccess();
            }
        } else {
            mServiceConnected = false;
            if (mGoogleListener != null) {
                mGoogleListener.onSetupFail();
            }
        }
    }

    @Override
    public void onBillingServiceDisconnected() {
        mServiceConnected = false;
        if (mGoogleListener != null) {
            mGoogleListener.onSetupFail();
        }
    }

    /**
     * Reads the cached purchase list synchronously. It returns null when not connected, when the
     * client is gone, or when the response is not OK, so callers must null-check.
     */
    public synchronized List<Purchase> query() {
        if (!mServiceConnected) {
            return null;
        }

        if (mBillingClient == null) {
            return null;
        }

        Purchase.PurchasesResult queryResult = mBillingClient.queryPurchases(mSkuType);
        if (queryResult != null && queryResult.getResponseCode() == BillingClient.BillingResponse.OK) {
            return queryResult.getPurchasesList();
        }

        return null;
    }

    /**
     * Does nothing for unknown product ids or a null token, and in that case no onConsumeResponse
     * follows.
     */
    public synchronized void consume(String productId, String pt) {
        if (isProduct(productId)) {
            if (mBillingClient != null && pt != null) {
                mBillingClient.consumeAsync(pt, this);
            }
        }
    }

    @Override
    public void onConsumeResponse(int responseCode, String purchaseToken) {
        if (mGoogleListener != null) {
            // Zero is BillingResponse.OK, so only an OK response counts as success; the token is
            // not passed on.
            mGoogleListener.onConsumeResponse(responseCode == 0);
        }
    }

    public interface GooglePayListener {
        void onSetupSuccess();

        void onSetupFail();

        void onPurchaseSuccess(List<Purchase> purchases);

        void onPurchaseFail();

        void onConsumeResponse(boolean success);
    }

    /**
     * With no connection or no client the listener gets onPurchaseFail at once; otherwise the
     * outcome arrives later in onPurchasesUpdated.
     */
    public void pay(Activity activity, String productId) {
        if (!mServiceConnected) {
            if (mGoogleListener != null) {
                mGoogleListener.onPurchaseFail();
            }
            return;
        }
        if (mBillingClient == null) {
            if (mGoogleListener != null) {
                mGoogleListener.onPurchaseFail();
            }
            return;
        }
        BillingFlowParams params = BillingFlowParams.newBuilder()
                .setSku(productId)
                .setType(mSkuType)
                .build();
        mBillingClient.launchBillingFlow(activity, params);
    }

    @Override
    public void onPurchasesUpdated(int responseCode, @Nullable List<Purchase> purchases) {
        // A null list is treated as a failure even when the code is OK.
        if (responseCode == BillingClient.BillingResponse.OK && purchases != null) {
            if (mGoogleListener != null) {
                mGoogleListener.onPurchaseSuccess(purchases);
            }
        } else {
            if (mGoogleListener != null) {
                mGoogleListener.onPurchaseFail();
            }
        }
    }

    /**
     * The listener is cleared first so no callback fires during teardown. The client reference is
     * dropped even if endConnection throws.
     */
    public void destroy() {
        mGoogleListener = null;
        if (mBillingClient != null) {
            try {
                mBillingClient.endConnection();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                mBillingClient = null;
            }
        }
        mServiceConnected = false;
    }

    /**
     * Linear exact-match scan. With products {"a","b"}, the id "b" gives true, while "B" or null
     * give false.
     */
    private boolean isProduct(String productId) {
        boolean isProduct = false;
        if (productId != null) {
            for (String string : mProducts) {
                if (string.equals(productId)) {
                    isProduct = true;
                    break;
                }
            }
        }
        return isProduct;
    }
}
