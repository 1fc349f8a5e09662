package com.sdk.commplatform;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Looper;

import com.elrotec.plugable.api.IServiceGamePlugin;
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
import com.elrotec.plugable.api.game.model.Price;
import com.elrotec.plugable.api.game.model.ProductInfo;
import com.elrotec.plugable.api.game.model.QueryPayment;
import com.elrotec.plugable.api.game.model.SkuDetail;
import com.elrotec.plugable.api.game.model.UserProfile;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * The game's part, as the README shows it: the game hands the plug-in framework its plug-in
 * package, initialises the SDK in the app's context (which starts the framework, and the
 * framework registers the plug-in's game service), then makes each of the SDK's calls through
 * Commplatform. The service is the example's own: ExampleService, a small game plug-in service.
 * Run it with
 * mvn -B -q test -Dtest=GameExample -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = GameApp.class)
public class GameExample {

    /**
     * The file name the package is written under in the pending directory.
     */
    static final String PLUGIN = "odin_plugin_example_1x0x0.apk";

    @Test
    public void run() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Commplatform sdk = Commplatform.getInstance();

        // Must come first: every later call needs the game service that starting registers.
        print("Init", start(app));

        Answer<com.sdk.commplatform.entry.LoginInfo> login = new Answer<>();
        sdk.LoginService(app, login);
        // Answers arrive on the main looper, so result is read only after await.
        com.sdk.commplatform.entry.LoginInfo info = login.await().result;
        print("LoginService", login, "userId " + info.getUserId() + ", account " + info.getAccount()
                + ", token " + info.getToken() + "; isLogined " + sdk.isLogined() + ", status " + sdk.getLoginStatus());

        Answer<com.sdk.commplatform.entry.UserProfile> profile = new Answer<>();
        // Set after login, so the service answers at once with the current player.
        sdk.setProfileUpdateListener(profile);
        print("profile", profile.await(), "uid " + profile.result.uid + ", nickName " + profile.result.nickName);

        com.sdk.commplatform.entry.Payment payment = new com.sdk.commplatform.entry.Payment();
        payment.setTradeNo("order-1");
        payment.setProductId("gems-100");
        payment.setSubject("100 gems");
        payment.setAmount("0.99");
        payment.setCurrency("USD");
        Answer<com.sdk.commplatform.entry.PayResult> paid = new Answer<>();
        sdk.UniPayExt(payment, app, paid);
        print("UniPayExt", paid.await(), "tradeStatus " + paid.result.getTradeStatus() + ", charged "
                + paid.result.getChargeAmount() + " " + paid.result.getCurrency() + " to " + paid.result.getUin());

        com.sdk.commplatform.entry.QueryPayment query = new com.sdk.commplatform.entry.QueryPayment();
        query.setTradeNo("order-1");
        Answer<com.sdk.commplatform.entry.PaymentState> state = new Answer<>();
        sdk.queryPayment(query, app, state);
        print("queryPayment", state.await(), state.result.getTradeNo() + " " + state.result.getSubject()
                + ", tradeStatus " + state.result.getTradeStatus());

        Answer<com.sdk.commplatform.entry.GiftList<Bundle>> gifts = new Answer<>();
        // Page 1 of size 2: gifts 0 and 1, Starter pack and Daily chest, out of a total of 3.
        sdk.getGiftList(app, 0, "example", 1, 2, gifts);
        StringBuilder giftNames = new StringBuilder("total " + gifts.await().result.totalCount + ":");
        for (Bundle gift : gifts.result.giftList) {
            giftNames.append(" ").append(gift.getString("giftName"));
        }
        print("getGiftList", gifts, giftNames.toString());

        Answer<com.sdk.commplatform.entry.BundleList<com.sdk.commplatform.entry.BundleInfo>> bundles = new Answer<>();
        sdk.getBundleInfo(app, bundles);
        // The service lists exactly one bundle.
        com.sdk.commplatform.entry.BundleInfo bundle = bundles.await().result.bundleList.get(0);
        print("getBundleInfo", bundles, "total " + bundles.result.totalCount + ": " + bundle.bundleName + " at "
                + bundle.price[0].price + " " + bundle.price[0].currency + " with " + bundle.product.length + " products");
    }

    /**
     * Hands the framework the example's plug-in package, then initialises the SDK. On a device
     * the package ships in the game's assets (named in odin_plugin_addressing) or is committed
     * through Framework.commitPendingPlugin; the example writes it where a committed package waits
     * for the framework's start. Its meta/service_mapping maps the game service to ExampleService.
     */
    static Answer<Integer> start(Context context) throws IOException {
        // getDir creates the directory if needed. mkdirs then finds pending already there on later
        // calls, and its result is not needed.
        File pending = new File(context.getDir("odin", Context.MODE_PRIVATE), "pending");
        pending.mkdirs();
        // FileOutputStream truncates, so each call writes the package afresh.
        ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(new File(pending, PLUGIN)));
        try {
            zip.putNextEntry(new ZipEntry("meta/service_mapping"));
            // One line: service name, interface name, implementing class. The class name comes
            // from ExampleService.class, so it follows a rename.
            zip.write(("GamePluginService IServiceGamePlugin " + ExampleService.class.getName() + "\n").getBytes("UTF-8"));
            zip.closeEntry();
        } finally {
            // Closing writes the zip's central directory; without it the framework could not read
            // the entry.
            zip.close();
        }
        // Initialise only after the package is in place, so the framework finds it when it starts.
        return init(context);
    }

    /**
     * Initialises the SDK in the app's context; the first call starts the framework.
     */
    static Answer<Integer> init(Context context) {
        com.sdk.commplatform.entry.AppInfo appInfo = new com.sdk.commplatform.entry.AppInfo();
        appInfo.setAppId("example");
        appInfo.setAppKey("example-key");
        appInfo.setCtx(context);
        Answer<Integer> answer = new Answer<>();
        // Channel 0. ExampleService answers with the channel id as the result.
        Commplatform.getInstance().Init(0, appInfo, answer);
        return answer.await();
    }

    private static void print(String call, Answer<?> answer) {
        System.out.println(call + ": " + answer.status);
    }

    private static void print(String call, Answer<?> answer, String result) {
        System.out.println(call + ": " + answer.status + ", " + result);
    }

    /**
     * A call's answer. The framework starts on a background thread and answers on the main one,
     * which is the test's own here: await runs its looper until the answer comes.
     */
    static class Answer<T> extends CallbackListener<T> {
        /**
         * Distinguishes no callback at all from a callback with status 0 and a null result.
         */
        boolean answered;
        int status;
        T result;

        @Override
        public void callback(int status, T result) {
            this.answered = true;
            this.status = status;
            this.result = result;
        }

        Answer<T> await() {
            // Waits at most 10 s. After that await returns with answered still false.
            long end = System.currentTimeMillis() + 10000;
            while (!answered && System.currentTimeMillis() < end) {
                // Runs the tasks posted to the main looper, where the framework delivers its
                // answers.
                shadowOf(Looper.getMainLooper()).idle();
                // No sleep once the answer has come.
                if (!answered) {
                    try {
                        Thread.sleep(10);
                    } catch (InterruptedException e) {
                        // An interrupt ends the wait early and returns unanswered.
                        break;
                    }
                }
            }
            return this;
        }
    }

    /**
     * The example's game plug-in service: one player who logs in, pays for orders and can look
     * them up, three gifts and one bundle. The calls the example makes answer through their
     * callback; the others answer -1 and call back nothing.
     */
    public static class ExampleService implements IServiceGamePlugin {
        /**
         * Package-private so the tests can read what Init was given.
         */
        AppInfo appInfo;
        /**
         * Null means logged out. The state getters and the profile both key on it.
         */
        private LoginInfo player;
        private GamePluginCallback<UserProfile> profileListener;
        private final Map<String, PaymentState> orders = new HashMap<>();

        @Override
        public void Init(int channelId, AppInfo appInfo, GamePluginCallback<Integer> callback) {
            this.appInfo = appInfo;
            // Status 0, with the channel id as the result.
            callback.onResult(0, channelId);
        }

        @Override
        public void LoginService(Context context, GamePluginCallback<LoginInfo> callback) {
            // Each login replaces the player and gets a fresh token.
            player = new LoginInfo();
            player.setUserId("10001");
            player.setAccount("player@example");
            player.setToken("token-" + System.nanoTime());
            callback.onResult(0, player);
            // A listener set before login is answered here.
            if (profileListener != null) {
                profileListener.onResult(0, profile());
            }
        }

        @Override
        public void setProfileUpdateListener(GamePluginCallback<UserProfile> callback) {
            profileListener = callback;
            // Before any login nothing is answered; the next login answers instead.
            if (player != null) {
                callback.onResult(0, profile());
            }
        }

        /**
         * Needs a player; both callers check for one first.
         */
        private UserProfile profile() {
            UserProfile profile = new UserProfile();
            profile.uid = player.getUserId();
            profile.accountName = player.getAccount();
            profile.nickName = "Player One";
            return profile;
        }

        @Override
        public boolean isLogined() {
            return player != null;
        }

        @Override
        public LoginStatus getLoginStatus() {
            return player == null ? LoginStatus.NotLogin : LoginStatus.AccountLogin;
        }

        @Override
        public String getLoginUin() {
            return player == null ? null : player.getUserId();
        }

        @Override
        public String getSessionId() {
            // An empty string, not null, when nobody is logged in.
            return player == null ? "" : player.getToken();
        }

        @Override
        public void Logout(int mode, Context context) {
            // The mode is ignored. The profile listener stays set.
            player = null;
        }

        @Override
        public int UniPayExt(Payment payment, Context context, GamePluginCallback<PayResult> callback) {
            PaymentState order = new PaymentState();
            order.setTradeNo(payment.getTradeNo());
            order.setGoodsID(payment.getProductId());
            order.setSubject(payment.getSubject());
            order.setAmount(payment.getAmount());
            order.setChargeAmount(payment.getAmount());
            order.setCurrency(payment.getCurrency());
            // Null when nobody is logged in.
            order.setUin(getLoginUin());
            order.setTradeStatus(1);
            // Keyed by trade number: paying again under the same number replaces the earlier
            // order.
            orders.put(payment.getTradeNo(), order);
            PayResult result = new PayResult();
            result.setChargeAmount(order.getChargeAmount());
            result.setCurrency(order.getCurrency());
            result.setUin(order.getUin());
            result.setTradeStatus(order.getTradeStatus());
            callback.onResult(0, result);
            return 0;
        }

        @Override
        public int queryPayment(QueryPayment query, Context context, GamePluginCallback<PaymentState> callback) {
            PaymentState order = orders.get(query.getTradeNo());
            // An unknown trade number answers -1 with a null state. The call returns 0 either way.
            callback.onResult(order == null ? -1 : 0, order);
            return 0;
        }

        @Override
        public int getGiftList(Context context, int type, String appId, int pageIndex, int pageCount,
                               GamePluginCallback<GiftList<Bundle>> callback) {
            List<Bundle> all = new ArrayList<>();
            for (String name : Arrays.asList("Starter pack", "Daily chest", "Golden key")) {
                Bundle gift = new Bundle();
                // Numbered from 1, as the list size is taken before the add.
                gift.putString("giftId", "gift-" + (all.size() + 1));
                gift.putString("giftName", name);
                all.add(gift);
            }
            GiftList<Bundle> page = new GiftList<>();
            page.totalCount = all.size();
            // pageIndex counts from 1 and must be at least 1. A page past the end clamps to an
            // empty list, e.g. page 3 of 2 starts at min(4, 3) = 3.
            int from = Math.min((pageIndex - 1) * pageCount, all.size());
            // Copied, so the page holds its own list rather than a view of all.
            page.giftList = new ArrayList<>(all.subList(from, Math.min(from + pageCount, all.size())));
            callback.onResult(0, page);
            return 0;
        }

        @Override
        public int getBundleInfo(Context context, GamePluginCallback<BundleList<BundleInfo>> callback) {
            Price monthly = new Price();
            monthly.priceObjId = "vip-monthly";
            monthly.price = "4.99";
            monthly.currency = "USD";
            monthly.autoRenew = true;
            ProductInfo gems = new ProductInfo();
            gems.productId = "gems-500";
            gems.productName = "500 gems";
            ProductInfo frame = new ProductInfo();
            frame.productId = "frame-gold";
            frame.productName = "Golden frame";
            BundleInfo vip = new BundleInfo();
            vip.bundleId = "bundle-vip";
            vip.bundleName = "VIP";
            vip.price = new Price[]{monthly};
            vip.product = new ProductInfo[]{gems, frame};
            BundleList<BundleInfo> list = new BundleList<>();
            // Set by hand to match the single bundle in the list.
            list.totalCount = 1;
            list.bundleList = new ArrayList<>(Arrays.asList(vip));
            callback.onResult(0, list);
            return 0;
        }

        // The calls the example does not make.
        @Override public int init(Activity activity, AppInfo appInfo, GamePluginCallback<Integer> callback) { return -1; }
        @Override public void destroy() { }
        @Override public String getAppName() { return null; }
        @Override public int getAppId() { return -1; }
        @Override public void SetDebugMode(Context context, boolean debug, int connectMode, int interval) { }
        @Override public void setScreenOrientation(int screenOrientation) { }
        @Override public void getChannelInfo(Context context, Bundle extras) { }
        @Override public int validApp(Context context, String appId, String appPkg, String signature, GamePluginCallback<Integer> callback) { return -1; }
        @Override public void pause(GamePluginCallback<Integer> callback) { }
        @Override public void gameResumeOrExit(Context context, GamePluginCallback<Integer> resumeCallback, GamePluginCallback<Integer> exitCallback) { }
        @Override public void Login(Context context, GamePluginCallback<Bundle> callback) { }
        @Override public void LoginEx(Context context, Bundle extras, GamePluginCallback<Bundle> callback) { }
        @Override public void ClientInit(int channelId, AppInfo appInfo, String openId, GamePluginCallback<Integer> callback) { }
        @Override public void ClientLogin(Context context, GamePluginCallback<Bundle> callback) { }
        @Override public void ClientLogin4HiGame(Context context, Bundle extras, GamePluginCallback<Bundle> callback) { }
        @Override public int getProfile(Context context, GamePluginCallback<Bundle> callback) { return -1; }
        @Override public int enterUserSetting(Context context) { return -1; }
        @Override public int UniPay(BuyInfo buyInfo, Context context, MiscCallbackListener.OnPayProcessListener listener) { return -1; }
        @Override public int UniPayAsyn(BuyInfo buyInfo, Context context, MiscCallbackListener.OnPayProcessListener listener) { return -1; }
        @Override public void checkPaySuccess(String orderId, Context context, GamePluginCallback<Boolean> callback) { }
        @Override public void SearchPayResultInfo(String orderId, Context context, GamePluginCallback<PayResultInfo> callback) { }
        @Override public int getSkuDetails(Context context, GamePluginCallback<List<SkuDetail>> callback) { return -1; }
        @Override public int subscribe(Context context, Bundle options, GamePluginCallback<Bundle> callback) { return -1; }
        @Override public int subscribePkg(Context context, Bundle extras, GamePluginCallback<Bundle> callback) { return -1; }
        @Override public void querySubscription(Context context, Bundle extras, GamePluginCallback<Bundle> callback) { }
        @Override public int subVIP(Context context, GamePluginCallback<Integer> callback) { return -1; }
        @Override public int unSubVIP(Context context, GamePluginCallback<Integer> callback) { return -1; }
        @Override public int subscribeBundle(Context context, String bundleId, String skuId, GamePluginCallback<Integer> callback) { return -1; }
        @Override public int getMyBundle(Context context, int bundleType, GamePluginCallback<MyBundleList<MyBundleInfo>> callback) { return -1; }
        @Override public int getGift(Context context, String appId, String giftId, GamePluginCallback<String> callback) { return -1; }
        @Override public int getMyGifts(Context context, int pageIndex, int pageCount, GamePluginCallback<GiftList<Bundle>> callback) { return -1; }
        @Override public int getMyGift(Context context, int type, GamePluginCallback<MyGiftList<MyGiftInfo>> callback) { return -1; }
    }
}
