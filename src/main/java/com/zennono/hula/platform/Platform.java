/*
 * Implements IPlatform as a lazily created singleton that connects the Facebook SDK and Play
 * Billing to app and user lifecycle events. onAppCreate initialises the SDK, and login,
 * registration, activity results and activity teardown are passed to the Facebook helper class.
 * When a user logs in, a GooglePay connection opens. On setup, its listener sends each leftover
 * purchase to the server and consumes it once accepted. Logout destroys that connection and logs
 * out of Facebook.
 */
package com.zennono.hula.platform;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.android.billingclient.api.Purchase;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;
import com.zennono.hula.core.api2.API;
import com.zennono.hula.core.data.PurchaseVerifyReqData;
import com.zennono.hula.core.tools.Prefs;

import java.util.List;

public class Platform implements IPlatform {
    /**
     * Created on the first getInstance call and reused after that.
     */
    private static IPlatform sInstance;
    GooglePay mGooglePay;
    private GooglePay.GooglePayListener mGooglePayListener = new GooglePay.GooglePayListener() {
        @Override
        public void onSetupSuccess() {
            // Returns null unless connected with an OK response, hence the check.
            List<Purchase> purchases = mGooglePay.query();
            if (purchases != null && purchases.size() > 0) {
                // Sends one verify request per purchase, with code 1 and the order id stored for
                // its SKU.
                for (Purchase purchase : purchases) {
                    PurchaseVerifyReqData data = new PurchaseVerifyReqData();
                    data.setCode(String.valueOf(1));
                    if (purchase != null) {
                        data.setPoid(Prefs.getPayOrder(purchase.getSku()));
                        data.setSignature(purchase.getSignature());
                        data.setAutoRenewing(purchase.isAutoRenewing());
                        data.setPackageName(purchase.getPackageName());
                        data.setProductId(purchase.getSku());
                        data.setPurchaseTime(purchase.getPurchaseTime());
                        data.setPurchaseState(0);
                        data.setOrderId(purchase.getOrderId());
                        data.setPurchaseToken(purchase.getPurchaseToken());
                    }
                    API.paymentApi((code, response) -> {
                        if (response.isSuccess()) {
                            // Consumes only after server acceptance; a rejected purchase stays
                            // unconsumed and is found again on a later setup.
                            if (mGooglePay != null && purchase != null) {
                                mGooglePay.consume(purchase.getSku(), purchase.getPurchaseToken());
                            }
                        }
                    }, (byte) 124, data);
                }
            }
        }

        // The remaining callbacks are ignored, including consume results.
        @Override
        public void onSetupFail() {

        }

        @Override
        public void onPurchaseSuccess(List<Purchase> purchases) {

        }

        @Override
        public void onPurchaseFail() {

        }

        @Override
        public void onConsumeResponse(boolean success) {

        }
    };

    public Platform() {
    }

    public static IPlatform getInstance() {
        if (sInstance == null) {
            sInstance = new Platform();
        }
        return sInstance;
    }

    @Override
    public void onAppAttach(Context base) {
    }

    @Override
    public void onAppCreate(Application application) {
        FacebookSdk.sdkInitialize(application);
    }

    @Override
    public void onAppTerminate() {
    }

    @Override
    public void onStart(Activity activity, PlatformCallback callback) {
        // Reports code 1 with no data straight away; no setup happens here.
        if (callback != null) {
            callback.onCallback(1, null);
        }
    }

    @Override
    public void startLogin(Activity activity, int type, PlatformCallback callback) {
        Facebook.startLogin(activity, callback);
    }

    @Override
    public void startRegister(Activity activity, int type, PlatformCallback callback) {
        Facebook.startRegister(callback);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Facebook.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onActivityDestroy() {
        Facebook.onDestroy();
    }

    @Override
    public void onUserLogin() {
        // Opens a fresh connection on each login, and the listener above settles leftover
        // purchases once setup succeeds.
        mGooglePay = new GooglePay(mGooglePayListener);
        mGooglePay.connect();
    }

    @Override
    public void onUserLogout() {
        if (mGooglePay != null) {
            mGooglePay.destroy();
            mGooglePay = null;
        }
        LoginManager.getInstance().logOut();
    }
}
