package com.sdk.commplatform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Bundle;

import com.elrotec.framework.foundation.Framework;
import com.sdk.commplatform.GameExample.Answer;
import com.sdk.commplatform.GameExample.ExampleService;
import com.sdk.commplatform.entry.BundleInfo;
import com.sdk.commplatform.entry.BundleList;
import com.sdk.commplatform.entry.GiftList;
import com.sdk.commplatform.entry.LoginInfo;
import com.sdk.commplatform.entry.LoginStatus;
import com.sdk.commplatform.entry.PayResult;
import com.sdk.commplatform.entry.Payment;
import com.sdk.commplatform.entry.PaymentState;
import com.sdk.commplatform.entry.QueryPayment;
import com.sdk.commplatform.entry.UserProfile;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The SDK's jobs as a game makes them through Commplatform, joined as GameExample joins them: the
 * example's plug-in package handed to the framework, the SDK initialised in the app's context.
 * The framework and Commplatform are one per process, so the first test starts the framework and
 * the others find it started, with the example's service registered.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = GameApp.class)
public class CommplatformJobsTest {

    /**
     * One instance per process, shared by every test here. Login and orders made by one test
     * remain for the next, whatever order they run in.
     */
    private final Commplatform sdk = Commplatform.getInstance();
    private Context app;
    private Answer<Integer> init;

    @Before
    public void start() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Runs before every test: it rewrites the plug-in package and initialises again. Only the
        // first call starts the framework; later ones find it started.
        init = GameExample.start(app);
    }

    @Test
    public void initialiseAnswersThePluginAndHandsItTheGamesAppInfo() {
        assertTrue(init.answered);
        assertEquals(0, init.status);
        ExampleService service = (ExampleService) Framework.getInstance()
                .findService("GamePluginService", "IServiceGamePlugin");
        assertEquals("example", service.appInfo.getAppId());
        assertEquals("example-key", service.appInfo.getAppKey());
        // The service receives the very context put into AppInfo, not a copy or a wrapper.
        assertSame(app, service.appInfo.getCtx());
    }

    @Test
    public void logInAnswersTheLoginInfoAndTellsTheProfileListener() {
        // Log out first, since an earlier test may have left the shared service logged in.
        sdk.Logout(CommplatformInterface.LOGOUT_TO_NON_RESET_AUTO_LOGIN_CONFIG, app);
        assertFalse(sdk.isLogined());
        assertEquals(LoginStatus.NotLogin, sdk.getLoginStatus());
        Answer<UserProfile> profile = new Answer<>();
        sdk.setProfileUpdateListener(profile);
        // With nobody logged in, setting the listener answers nothing. Only the login below
        // answers it.
        assertFalse(profile.answered);

        Answer<LoginInfo> login = new Answer<>();
        sdk.LoginService(app, login);
        assertEquals(0, login.await().status);
        assertEquals("10001", login.result.getUserId());
        assertEquals("player@example", login.result.getAccount());
        // The token carries a timestamp, so only its presence is checked.
        assertNotNull(login.result.getToken());
        assertTrue(sdk.isLogined());
        assertEquals(LoginStatus.AccountLogin, sdk.getLoginStatus());
        assertEquals("10001", sdk.getLoginUin());
        assertEquals(login.result.getToken(), sdk.getSessionId());

        // The listener set before login is answered by LoginService itself.
        assertEquals(0, profile.await().status);
        assertEquals("10001", profile.result.uid);
        assertEquals("Player One", profile.result.nickName);
    }

    @Test
    public void payThenQueryAnswersThePaidOrder() {
        // A trade number new to each run, so it cannot match an order the process-wide service
        // already holds, such as order-1.
        String tradeNo = "order-" + System.nanoTime();
        Payment payment = new Payment();
        payment.setTradeNo(tradeNo);
        payment.setProductId("gems-100");
        payment.setSubject("100 gems");
        payment.setAmount("0.99");
        payment.setCurrency("USD");
        Answer<PayResult> paid = new Answer<>();
        // The call returns 0 and also answers the callback with 0.
        assertEquals(0, sdk.UniPayExt(payment, app, paid));
        assertEquals(0, paid.await().status);
        assertEquals(1, paid.result.getTradeStatus());
        assertEquals("0.99", paid.result.getChargeAmount());
        assertEquals("USD", paid.result.getCurrency());

        QueryPayment query = new QueryPayment();
        query.setTradeNo(tradeNo);
        Answer<PaymentState> state = new Answer<>();
        assertEquals(0, sdk.queryPayment(query, app, state));
        assertEquals(0, state.await().status);
        assertEquals(tradeNo, state.result.getTradeNo());
        assertEquals("gems-100", state.result.getGoodsID());
        assertEquals("100 gems", state.result.getSubject());
        assertEquals("0.99", state.result.getAmount());
        assertEquals(1, state.result.getTradeStatus());

        // A trade number no payment used is answered with status -1 and no state.
        query.setTradeNo("never-paid");
        Answer<PaymentState> unknown = new Answer<>();
        sdk.queryPayment(query, app, unknown);
        assertEquals(-1, unknown.await().status);
        assertNull(unknown.result);
    }

    @Test
    public void giftAndBundleListsArriveAsTheGameReadsThem() {
        Answer<GiftList<Bundle>> gifts = new Answer<>();
        // Page 2 of size 2 over three gifts: from (2 - 1) * 2 = 2 to min(4, 3) = 3. That is one
        // gift, the third, while totalCount still counts all three.
        assertEquals(0, sdk.getGiftList(app, 0, "example", 2, 2, gifts));
        assertEquals(0, gifts.await().status);
        assertEquals(3, gifts.result.totalCount);
        assertEquals(1, gifts.result.giftList.size());
        assertEquals("Golden key", gifts.result.giftList.get(0).getString("giftName"));

        Answer<BundleList<BundleInfo>> bundles = new Answer<>();
        assertEquals(0, sdk.getBundleInfo(app, bundles));
        assertEquals(0, bundles.await().status);
        assertEquals(1, bundles.result.totalCount);
        BundleInfo vip = bundles.result.bundleList.get(0);
        assertEquals("bundle-vip", vip.bundleId);
        assertEquals(1, vip.price.length);
        assertEquals("vip-monthly", vip.price[0].priceObjId);
        assertEquals("4.99", vip.price[0].price);
        assertTrue(vip.price[0].autoRenew);
        // Both products of the one bundle arrive, in the service's order.
        assertEquals(2, vip.product.length);
        assertEquals("Golden frame", vip.product[1].productName);
    }
}
