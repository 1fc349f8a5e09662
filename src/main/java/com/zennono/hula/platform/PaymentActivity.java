/*
 * Drives one Play purchase for a product and game, with a loading dialog shown while it runs. Once
 * billing connects, any purchases still held by Play are first sent to the server and consumed one
 * at a time from mPurchases. Only when none remain is a server order created and the billing flow
 * launched for the returned product number. The purchase outcome then goes to the server for
 * verification, and the flow ends in doFinish, which posts a PayEvent with id 1601 and closes the
 * activity. The order id saved in Prefs under the product number links a purchase to its server
 * order.
 */
package com.zennono.hula.platform;

import android.os.Bundle;
import android.view.KeyEvent;

import com.android.billingclient.api.Purchase;
import com.zennono.hula.core.api2.API;
import com.zennono.hula.core.data.CommonGeneralReqData;
import com.zennono.hula.core.data.CreateOrderRespData;
import com.zennono.hula.core.data.PurchaseVerifyReqData;
import com.zennono.hula.core.event.PayEvent;
import com.zennono.hula.core.tools.Prefs;
import com.zennono.hula.core.ui.base.BaseActivity;

import java.util.LinkedList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class PaymentActivity extends BaseActivity implements GooglePay.GooglePayListener {
    private final static String TAG = PaymentActivity.class.getSimpleName();

    private int mGameId;
    /**
     * Server-side product id from the intent; the Play SKU is mProductNo, returned by createOrder.
     */
    private int mProductId;
    private CreateOrderRespData mOrderInfo;

    private GooglePay mGooglePay;

    private String mProductNo;
    /**
     * mPoId is the server order for the current purchase. mResultCode stays 0 until a purchase
     * result arrives, so a setup failure before then finishes with result 0.
     */
    private int mPoId, mResultCode;

    /**
     * Queue of leftover purchases; the head is the one being verified and consumed.
     */
    private LinkedList<Purchase> mPurchases;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_translucent_layout);
        getBundle(savedInstanceState);
        mGooglePay = new GooglePay(this);
        // The setup result arrives later in onSetupSuccess or onSetupFail.
        mGooglePay.connect();
        showLoadingDialog();
    }

    private void getBundle(Bundle savedInstanceState) {
        // Created here so the queue exists before any billing callback, including after
        // recreation.
        mPurchases = new LinkedList<>();
        if (savedInstanceState != null) {
            mProductId = savedInstanceState.getInt("id");
            mGameId = savedInstanceState.getInt("game_id");
        } else {
            mProductId = getIntent().getIntExtra("id", 0);
            mGameId = getIntent().getIntExtra("game_id", 0);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putInt("id", mProductId);
        outState.putInt("game_id", mGameId);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onSetupFail() {
        dismissLoadingDialog();
        doFinish(mResultCode);
    }

    @Override
    public void onSetupSuccess() {
        // Leftover purchases are handled before a new order, because an in-app product that is
        // still unconsumed cannot be bought again.
        List<Purchase> purchases = mGooglePay.query();
        if (purchases != null && purchases.size() > 0) {
            mPurchases.addAll(purchases);
            submitPurchase();
        } else {
            createOrder();
        }
    }

    private void submitPurchase() {
        // An empty queue means every leftover has been settled, so the normal order flow starts.
        if (mPurchases == null || mPurchases.isEmpty()) {
            createOrder();
            return;
        }
        Purchase purchase = mPurchases.getFirst();
        PurchaseVerifyReqData data = new PurchaseVerifyReqData();
        data.setCode(String.valueOf(1));
        if (purchase != null) {
            // Looks up the server order id stored for this SKU by an earlier createOrder.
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
        // On server success the purchase is consumed and onConsumeResponse continues the loop. A
        // server rejection ends the whole payment with -1.
        API.paymentApi((code, response) -> {
            if (response.isSuccess()) {
                if (mGooglePay != null && purchase != null) {
                    mGooglePay.consume(purchase.getSku(), purchase.getPurchaseToken());
                }
            } else {
                doFinish(-1);
            }
        }, (byte) 124, data);
    }

    @Override
    public void onConsumeResponse(boolean success) {
        // Only a successful consume removes the head; on failure the same purchase is submitted
        // again.
        if (success) {
            mPurchases.removeFirst();
        }
        submitPurchase();
    }

    private void createOrder() {
        CommonGeneralReqData data = CommonGeneralReqData.newInstance();
        data.putInt("proid", mProductId);
        data.putInt("paytype", 4);
        data.putString("gameId", String.valueOf(mGameId));
        API.paymentApi((code, response) -> {
            if (response.isSuccess()) {
                try {
                    dismissLoadingDialog();
                    mOrderInfo = (CreateOrderRespData) response;
                    mProductNo = mOrderInfo.getProductNo();
                    mPoId = mOrderInfo.getPoid();
                    // Saved before launching the flow so that a purchase left unfinished can later
                    // be matched to this order by SKU.
                    Prefs.savePayOrder(mProductNo, mPoId);
                    if (mGooglePay != null) {
                        mGooglePay.pay(this, mProductNo);
                    }
                } catch (Exception e) {
                    doFinish(-1);
                }
            } else {
                doFinish(-1);
            }
        }, (byte) 120, data);

    }

    @Override
    public void onPurchaseSuccess(List<Purchase> purchases) {
        if (purchases == null || purchases.isEmpty()) {
            dismissLoadingDialog();
            doFinish(-1);
            return;
        }
        Purchase purchase = purchases.get(0);
        // Only the first purchase in the list is consumed and verified.
        mGooglePay.consume(purchase.getSku(), purchase.getPurchaseToken());
        // Detaching the listener keeps this consume response from reaching onConsumeResponse,
        // which would otherwise restart the leftover loop through submitPurchase.
        mGooglePay.setListener(null);
        mResultCode = 1;
        purchaseVerify(mResultCode, mPoId, purchase);
    }

    @Override
    public void onPurchaseFail() {
        mResultCode = -1;
        // A failed or cancelled purchase is still reported to the server, with code -1 and no
        // purchase details.
        purchaseVerify(mResultCode, mPoId, null);
    }

    private void purchaseVerify(int resultCode, int poId, Purchase purchase) {
        showLoadingDialog(R.string.query_pay_status);
        PurchaseVerifyReqData data = new PurchaseVerifyReqData();
        data.setPoid(poId);
        data.setCode(String.valueOf(resultCode));
        if (purchase != null) {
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
            dismissLoadingDialog();
            if (response.isSuccess()) {
                // Clears the stored order for this SKU once the server has accepted the result.
                Prefs.savePayOrder(mProductNo, 0);
                // Passes the stored mResultCode: 1 after a purchase, or -1 after a failure.
                doFinish(mResultCode);
            } else {
                doFinish(-1);
            }
        }, (byte) 124, data);
    }

    private void doFinish(int result) {
        dismissLoadingDialog();
        PayEvent event = new PayEvent();
        event.setId(1601);
        event.put("result", result);
        event.put("gameId", mGameId);
        event.put("productId", mProductId);
        EventBus.getDefault().post(event);
        // RESULT_OK is set whatever the outcome; the real result travels in the PayEvent.
        setResult(RESULT_OK);
        silentlyFinish();
    }

    @Override
    protected void onDestroy() {
        dismissLoadingDialog();
        if (mGooglePay != null) {
            // Ends the billing connection and clears its listener, so no billing callback reaches
            // this destroyed activity.
            mGooglePay.destroy();
            mGooglePay = null;
        }
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }
}
