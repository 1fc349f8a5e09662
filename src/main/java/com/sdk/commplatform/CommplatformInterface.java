/*
 * Declares the platform SDK's full contract as one interface: initialization, login and logout,
 * profile and session queries, payments and payment checks, gift and bundle listing and claiming,
 * subscriptions, and activity lifecycle hooks. Asynchronous results come back through a
 * CallbackListener typed to the result, or through the nested listener interfaces of
 * MiscCallbackListener and PageCallbackListener. Several methods also return an int. The Javadoc
 * on init requires it to be called before any other feature. Integer constants define the logout
 * modes accepted by Logout and the orientation values accepted by setScreenOrientation.
 */
package com.sdk.commplatform;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.sdk.commplatform.entry.AppInfo;
import com.sdk.commplatform.entry.BundleInfo;
import com.sdk.commplatform.entry.BundleList;
import com.sdk.commplatform.entry.BuyInfo;
import com.sdk.commplatform.entry.GiftList;
import com.sdk.commplatform.entry.LoginInfo;
import com.sdk.commplatform.entry.LoginStatus;
import com.sdk.commplatform.entry.MyBundleInfo;
import com.sdk.commplatform.entry.MyBundleList;
import com.sdk.commplatform.entry.MyGiftInfo;
import com.sdk.commplatform.entry.MyGiftList;
import com.sdk.commplatform.entry.PayResult;
import com.sdk.commplatform.entry.PayResultInfo;
import com.sdk.commplatform.entry.Payment;
import com.sdk.commplatform.entry.PaymentState;
import com.sdk.commplatform.entry.QueryPayment;
import com.sdk.commplatform.entry.SkuDetail;
import com.sdk.commplatform.entry.UserProfile;

import java.util.List;

/**
 * <h1>SDK接口</h1>
 * 该接口包含了SDK所提供的所有方法
 */
public interface CommplatformInterface {

    /**
     * 注销用户，但是**不要**取消自动登陆
     */
    public static final int LOGOUT_TO_NON_RESET_AUTO_LOGIN_CONFIG = 0;

    /**
     * 注销用户，并且重置自动登陆
     */
    public static final int LOGOUT_TO_RESET_AUTO_LOGIN_CONFIG = 1;

    /**
     * 横竖屏属性
     */
    public static final int SCREEN_ORIENTATION_PORTRAIT = 0;
    /**
     * Landscape value for setScreenOrientation. The values 0 and 1 are also used by the
     * logout-mode constants, so the compiler cannot catch a logout constant passed where an
     * orientation is expected, or the reverse.
     */
    public static final int SCREEN_ORIENTATION_LANDSCAPE = 1;
    /**
     * Automatic orientation uses value 2, the only orientation constant whose value is not shared
     * with a logout mode.
     */
    public static final int SCREEN_ORIENTATION_AUTO = 2;

    /**
     * Takes a Context and the saved-instance Bundle, the same parameter pair that onCreate
     * receives, and reports no result back to the caller.
     */
    public void attachBaseContext(Context context, Bundle savedInstanceState);

    /**
     * 初始化SDK，调用SDK的其他功能之前应先初始化SDK
     */
    int init(Activity activity, AppInfo appInfo, OnInitCompleteListener listener);

    /**
     * 查询支付状态
     */
    int queryPayment(QueryPayment queryPayment, Context context, CallbackListener<PaymentState> listener);

    /**
     * 获取商品详情列表
     */
    int getSkuDetails(Context activity, CallbackListener<List<SkuDetail>> listener);

    /**
     * 判断用户是否登陆
     */
    public boolean isLogined();

    /**
     * 获取游戏内的Bundle礼包列表
     */
    int getBundleInfo(Context context, CallbackListener<BundleList<BundleInfo>> listener);

    /**
     * 获取我的Bundle列表
     * @param pageIndex 当前拉取的Bundle列表的页数
     */
    int getMyBundle(Context context, int pageIndex, CallbackListener<MyBundleList<MyBundleInfo>> listener);

    /**
     * 订阅Bundle
     * @param bundleId bundle的ID
     * @param theme 主题名称
     */
    int subscribeBundle(Context context, String bundleId, String theme, CallbackListener<Integer> listener);

    /**
     * 获取游戏内的礼包列表
     * @param pageIndex 当前拉取的礼包列表的页数
     */
    int getGiftList(Context context, int pageIndex, String mId, int type, int label, CallbackListener<GiftList<Bundle>> listener);

    /**
     * 领取游戏内的礼包
     * @param giftId 要领取的礼包ID
     */
    int getGift(Context context, String giftId, String type, CallbackListener<String> listener);

    /**
     * 获取我的礼包列表
     * @param pageIndex 当前拉取的礼包列表的页数
     */
    int getMyGift(Context context, int pageIndex, CallbackListener<MyGiftList<MyGiftInfo>> listener);

    /**
     * 获取我的礼包列表
     * @param pageIndex 当前拉取的礼包列表的页数
     */
    int getMyGifts(Context context, int pageIndex, int type, CallbackListener<GiftList<Bundle>> listener);

    /**
     * 打开用户设置界面 {@link #Logout(int, Context)}
     */
    int enterUserSetting(Context activity);

    /**
     * 游戏内商品购买
     */
    int UniPayExt(Payment payment, Context context, CallbackListener<PayResult> listener);

    /**
     * 游戏内商品购买
     */
    int UniPay(BuyInfo bi, Context context, MiscCallbackListener.OnPayProcessListener listener);

    /**
     * 游戏内商品异步购买
     */
    int UniPayAsyn(BuyInfo bi, Context context, MiscCallbackListener.OnPayProcessListener listener);

    /**
     * 游戏内订阅Bundle
     */
    int subscribe(Context context, Bundle bundle, CallbackListener<Bundle> listener);

    /**
     * 游戏内办理包月会员
     */
    int subVIP(Context context, CallbackListener<Integer> listener);

    /**
     * 游戏内取消包月会员
     */
    int unSubVIP(Context context, CallbackListener<Integer> listener);

    /**
     * 获取用户订阅信息
     */
    public void querySubscription(Context context, Bundle bundle, CallbackListener<Bundle> listener);

    /**
     * 检查订单是否支付成功
     * @param orderId 购买订单号
     */
    void checkPaySuccess(String orderId, Context context, CallbackListener<Boolean> listener);

    /**
     * 获取当前登陆的用户信息
     */
    int getProfile(Context context, CallbackListener<Bundle> listener);

    /**
     * 校验应用
     */
    int validApp(Context context, String appId, String appKey, String extra, CallbackListener<Integer> listener);

    //===================================region LifeCycle==============================================
    /**
     * 游戏内退出游戏
     * @param resumeActionListener 如果用户选择了"继续游戏"，则执行的回调代码块
     * @param exitActionListener 如果用户选择了"退出游戏"，则执行的回调代码块
     */
    void gameResumeOrExit(Context context, CallbackListener<Integer> resumeActionListener, CallbackListener<Integer> exitActionListener);
    //===================================endregion


    //===================================region Login================================================
    /**
     * 游戏内注销用户
     *
     * @param mode {@link #LOGOUT_TO_NON_RESET_AUTO_LOGIN_CONFIG} 或 {@link #LOGOUT_TO_RESET_AUTO_LOGIN_CONFIG}
     * @param context 当前的Activity或者是Context对象
     */
    public void Logout(int mode, Context context) ;

    /**
     * 登陆时所需要的参数<br>
     * 示例请参考{@link com.sdk.commplatform.entry.LoginParam}
     */
    public void LoginEx(Context context, Bundle bundle, CallbackListener<Bundle> listener);

    /**
     * 初始化SDK
     * @param appInfo 应用信息
     * @param callbackListener 初始化回调
     */
    public void Init(final int mode, AppInfo appInfo, final CallbackListener<Integer> callbackListener) ;

    /**
     * Reports completion only through the single int origin code of OnLoginProcessListener.
     * LoginEx instead returns a Bundle, and LoginService returns a LoginInfo.
     */
    public void Login(final Context context, final MiscCallbackListener.OnLoginProcessListener listener) ;
    /**
     * Client-side counterpart of Init that takes an extra String t. Like Init, it reports through
     * an Integer-typed CallbackListener and returns nothing itself.
     */
    void ClientInit(final int mode, AppInfo appinfo, String t, CallbackListener<Integer> cl);
    /**
     * Has the same parameter shape as Login and reports an int origin through
     * OnLoginProcessListener.
     */
    void ClientLogin(final Context context, final MiscCallbackListener.OnLoginProcessListener listener) ;
    /**
     * Unlike ClientLogin, takes an input Bundle and answers through OnClientLoginProcessListener,
     * whose finishLoginProcess delivers both an int origin and a result Bundle.
     */
    void ClientLogin4HiGame(final Context context, final Bundle bundle, final MiscCallbackListener.OnClientLoginProcessListener listener);
    //===================================endregion region Login

    //===================================region LOGIN & USER INFO====================================
    /**
     * 使用服务器验证方式登录
     */
    void LoginService(final Context context, final CallbackListener<com.sdk.commplatform.entry.LoginInfo> listener);
    //===================================endregion LOGIN & USER INFO====================================

    /**
     * 查询订单支付结果信息
     */
    void SearchPayResultInfo(String orderId, Context context, CallbackListener<PayResultInfo> listener) ;

    /**
     * 设置游戏的横竖屏显示
     * @param SCREEN_ORIENTATION_X 横竖屏属性，取值为SCREEN_ORIENTATION_*常量
     */
    void setScreenOrientation(int SCREEN_ORIENTATION_X);

    /**
     * 设置个人信息更新监听器
     */
    void setProfileUpdateListener(final CallbackListener<UserProfile> listener);

    /**
     * Returns the login uin as a String synchronously, whereas LoginService delivers its LoginInfo
     * through a callback.
     */
    public String getLoginUin( );
    /**
     * Synchronous accessor for the LoginStatus, alongside the boolean from isLogined; neither
     * method takes a Context.
     */
    LoginStatus getLoginStatus() ;

    //====================================region LIFE CYCLE==============================================
    /**
     * 在游戏Activity的onCreate中调用
     */
    public void onCreate(Context context, Bundle savedInstanceState) ;

    /**
     * 游戏进入暂停状态时调用
     */
    public void pause(final PageCallbackListener.OnPauseCompleteListener onPauseCompleteListener);

    /**
     * 在游戏的onDestroy中执行，释放SDK申请的资源
     */
    public void destroy() ;
    //====================================endregion

    /**
     * 获取游戏的appId
     */
    int getAppId();

    /**
     * Takes a Context, an on/off flag, an int mId and an int debug level, and returns nothing, so
     * the caller gets no confirmation that the setting took effect.
     */
    public void SetDebugMode(Context context, boolean isDebug, int mId, int debugLevel);
    /**
     * Returns the current session id synchronously as a String.
     */
    public String getSessionId() ;

    /**
     * Takes a Context and an extra-data Bundle but has neither a return value nor a callback
     * parameter, so any channel information it gathers is not handed back through this signature.
     */
    public void getChannelInfo(final Context context, final Bundle extraData);

    /**
     * Synchronous String accessor next to getAppId, which returns an int even though AppInfo
     * stores the app id as a String.
     */
    String getAppName();
}
