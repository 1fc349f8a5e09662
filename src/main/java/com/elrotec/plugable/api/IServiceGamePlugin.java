package com.elrotec.plugable.api;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.elrotec.plugable.api.game.callback.GamePluginCallback;
import com.elrotec.plugable.api.game.callback.MiscCallbackListener;
import com.elrotec.plugable.api.game.model.AppInfo;
import com.elrotec.plugable.api.game.model.BundleInfo;
import com.elrotec.plugable.api.game.model.BundleList;
import com.elrotec.plugable.api.game.model.BuyInfo;
import com.elrotec.plugable.api.game.model.GiftList;
import com.elrotec.plugable.api.game.model.LoginInfo;
import com.elrotec.plugable.api.game.model.LoginStatus;
import com.elrotec.plugable.api.game.model.MyBundleInfo;
import com.elrotec.plugable.api.game.model.MyBundleList;
import com.elrotec.plugable.api.game.model.MyGiftInfo;
import com.elrotec.plugable.api.game.model.MyGiftList;
import com.elrotec.plugable.api.game.model.PayResult;
import com.elrotec.plugable.api.game.model.PayResultInfo;
import com.elrotec.plugable.api.game.model.Payment;
import com.elrotec.plugable.api.game.model.PaymentState;
import com.elrotec.plugable.api.game.model.QueryPayment;
import com.elrotec.plugable.api.game.model.SkuDetail;
import com.elrotec.plugable.api.game.model.UserProfile;

import java.util.List;

/**
 * The game plug-in service: the service a plug-in registers as "GamePluginService" and the SDK's
 * GamePluginServiceBridge hands each of Commplatform's calls to. A result comes back through the
 * callback; an int return is the call's own answer.
 */
public interface IServiceGamePlugin {

    /**
     * Init and init differ only in case. Java keeps them apart, so a plug-in implements both, and
     * renaming one to match the other would merge two calls.
     */
    void Init(int channelId, AppInfo appInfo, GamePluginCallback<Integer> callback);

    int init(Activity activity, AppInfo appInfo, GamePluginCallback<Integer> callback);

    void destroy();

    String getAppName();

    int getAppId();

    void SetDebugMode(Context context, boolean debug, int connectMode, int interval);

    void setScreenOrientation(int screenOrientation);

    void getChannelInfo(Context context, Bundle extras);

    int validApp(Context context, String appId, String appPkg, String signature, GamePluginCallback<Integer> callback);

    void pause(GamePluginCallback<Integer> callback);

    void gameResumeOrExit(Context context, GamePluginCallback<Integer> resumeCallback, GamePluginCallback<Integer> exitCallback);

    void Login(Context context, GamePluginCallback<Bundle> callback);

    void LoginEx(Context context, Bundle extras, GamePluginCallback<Bundle> callback);

    void LoginService(Context context, GamePluginCallback<LoginInfo> callback);

    void ClientInit(int channelId, AppInfo appInfo, String openId, GamePluginCallback<Integer> callback);

    void ClientLogin(Context context, GamePluginCallback<Bundle> callback);

    void ClientLogin4HiGame(Context context, Bundle extras, GamePluginCallback<Bundle> callback);

    void Logout(int mode, Context context);

    boolean isLogined();

    LoginStatus getLoginStatus();

    String getLoginUin();

    String getSessionId();

    int getProfile(Context context, GamePluginCallback<Bundle> callback);

    /**
     * The plug-in keeps the callback and answers each update of the user's profile through it.
     */
    void setProfileUpdateListener(GamePluginCallback<UserProfile> callback);

    int enterUserSetting(Context context);

    /**
     * UniPay and UniPayAsyn answer through OnPayProcessListener with a result code only, not
     * through a GamePluginCallback.
     */
    int UniPay(BuyInfo buyInfo, Context context, MiscCallbackListener.OnPayProcessListener listener);

    int UniPayAsyn(BuyInfo buyInfo, Context context, MiscCallbackListener.OnPayProcessListener listener);

    /**
     * UniPayExt takes a Payment and answers a PayResult; BuyInfo belongs to UniPay and UniPayAsyn
     * only.
     */
    int UniPayExt(Payment payment, Context context, GamePluginCallback<PayResult> callback);

    /**
     * Answers a PaymentState, which carries both the order's fields and the payment's.
     */
    int queryPayment(QueryPayment queryPayment, Context context, GamePluginCallback<PaymentState> callback);

    /**
     * checkPaySuccess and SearchPayResultInfo both look up an order id: the first answers a
     * Boolean, the second a PayResultInfo.
     */
    void checkPaySuccess(String orderId, Context context, GamePluginCallback<Boolean> callback);

    void SearchPayResultInfo(String orderId, Context context, GamePluginCallback<PayResultInfo> callback);

    int getSkuDetails(Context context, GamePluginCallback<List<SkuDetail>> callback);

    int subscribe(Context context, Bundle options, GamePluginCallback<Bundle> callback);

    int subscribePkg(Context context, Bundle extras, GamePluginCallback<Bundle> callback);

    void querySubscription(Context context, Bundle extras, GamePluginCallback<Bundle> callback);

    int subVIP(Context context, GamePluginCallback<Integer> callback);

    int unSubVIP(Context context, GamePluginCallback<Integer> callback);

    /**
     * bundleList in the answer is null when there are no bundles, so test it before iterating.
     */
    int getBundleInfo(Context context, GamePluginCallback<BundleList<BundleInfo>> callback);

    int subscribeBundle(Context context, String bundleId, String skuId, GamePluginCallback<Integer> callback);

    /**
     * bundleList in the answer may be null, and MyBundleList has no totalCount.
     */
    int getMyBundle(Context context, int bundleType, GamePluginCallback<MyBundleList<MyBundleInfo>> callback);

    /**
     * giftList in the answer is null when there are no gifts.
     */
    int getGiftList(Context context, int type, String appId, int pageIndex, int pageCount,
                    GamePluginCallback<GiftList<Bundle>> callback);

    int getGift(Context context, String appId, String giftId, GamePluginCallback<String> callback);

    int getMyGifts(Context context, int pageIndex, int pageCount, GamePluginCallback<GiftList<Bundle>> callback);

    /**
     * Answers MyGiftList, not GiftList like getGiftList and getMyGifts; giftList may be null.
     */
    int getMyGift(Context context, int type, GamePluginCallback<MyGiftList<MyGiftInfo>> callback);
}
