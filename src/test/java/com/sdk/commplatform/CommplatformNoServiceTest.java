package com.sdk.commplatform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Bundle;

import com.sdk.commplatform.GameExample.Answer;
import com.sdk.commplatform.entry.BundleInfo;
import com.sdk.commplatform.entry.BundleList;
import com.sdk.commplatform.entry.GiftList;
import com.sdk.commplatform.entry.LoginInfo;
import com.sdk.commplatform.entry.LoginStatus;
import com.sdk.commplatform.entry.PayResult;
import com.sdk.commplatform.entry.PayResultInfo;
import com.sdk.commplatform.entry.Payment;
import com.sdk.commplatform.entry.PaymentState;
import com.sdk.commplatform.entry.QueryPayment;
import com.sdk.commplatform.entry.UserProfile;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * A game whose framework started with no plug-in: the bridge finds no game service. The framework
 * loads its plug-ins once per process, at its start, and CommplatformJobsTest's process has the
 * example's; naming the SDK's and the framework's packages as instrumented gives this test a
 * Robolectric sandbox (class loader) of its own, so both start afresh here.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = GameApp.class, instrumentedPackages = {"com.sdk.commplatform", "com.elrotec"})
public class CommplatformNoServiceTest {

    @Test
    public void withNoServiceInitAnswersMinus5AndTheJobsMinus1WithoutAnswer() {
        Context app = RuntimeEnvironment.getApplication();
        // This sandbox has its own classes, so the singleton and the framework are new here and no
        // plug-in package was written.
        Commplatform sdk = Commplatform.getInstance();

        // Initialising without a game service answers -5 with no result.
        Answer<Integer> init = GameExample.init(app);
        assertTrue(init.answered);
        assertEquals(-5, init.status);
        assertNull(init.result);

        Answer<Boolean> paySuccess = new Answer<>();
        // Both calls answer at once with -5, without awaiting. The Boolean result is false rather
        // than null, since assertFalse unboxes it.
        sdk.checkPaySuccess("order-1", app, paySuccess);
        assertEquals(-5, paySuccess.status);
        assertFalse(paySuccess.result);
        Answer<PayResultInfo> payResultInfo = new Answer<>();
        sdk.SearchPayResultInfo("order-1", app, payResultInfo);
        assertEquals(-5, payResultInfo.status);
        assertNull(payResultInfo.result);

        // These jobs return -1 where they return anything, and none of their callbacks runs.
        Answer<LoginInfo> login = new Answer<>();
        sdk.LoginService(app, login);
        Answer<UserProfile> profile = new Answer<>();
        sdk.setProfileUpdateListener(profile);
        Answer<PayResult> paid = new Answer<>();
        assertEquals(-1, sdk.UniPayExt(new Payment(), app, paid));
        Answer<PaymentState> state = new Answer<>();
        assertEquals(-1, sdk.queryPayment(new QueryPayment(), app, state));
        Answer<GiftList<Bundle>> gifts = new Answer<>();
        assertEquals(-1, sdk.getGiftList(app, 0, "example", 1, 2, gifts));
        Answer<BundleList<BundleInfo>> bundles = new Answer<>();
        assertEquals(-1, sdk.getBundleInfo(app, bundles));
        assertFalse(login.answered || profile.answered || paid.answered || state.answered
                || gifts.answered || bundles.answered);

        // With no service, the state getters give not logged in, a null uin and an empty session
        // id.
        assertFalse(sdk.isLogined());
        assertEquals(LoginStatus.NotLogin, sdk.getLoginStatus());
        assertNull(sdk.getLoginUin());
        assertEquals("", sdk.getSessionId());
    }
}
