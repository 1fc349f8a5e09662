package com.zennono.hula.core.api2;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.zennono.hula.core.App;
import com.zennono.hula.core.AppData;
import com.zennono.hula.core.data.BaseRespData;
import com.zennono.hula.core.data.CaptchaReqData;
import com.zennono.hula.core.data.CommonGeneralReqData;
import com.zennono.hula.core.data.EntryRespData;
import com.zennono.hula.core.data.GetUserCurrencyRespData;
import com.zennono.hula.core.data.LoginReqData;
import com.zennono.hula.core.data.RegisterReqData;
import com.zennono.hula.core.db.model.Account;
import com.zennono.hula.core.tools.Prefs;

import java.lang.ref.Reference;
import java.util.function.Consumer;
import java.util.function.Supplier;

import backend.BackendServer;

/**
 * The app's own API calls as the tests make them: users registered by phone, the app's session
 * switched to one of them, and a request's reply awaited.
 */
public final class Calls {

    /**
     * Its own range, apart from the test classes' counters, so user() never repeats a phone
     * already registered on the same server.
     */
    private static long sMobile = 15500000000L;

    private Calls() {
    }

    /** A new user, registered with a number no other has. */
    public static EntryRespData user(BackendServer server, String nickName) {
        return register(server, String.valueOf(++sMobile), nickName);
    }

    /** A request body of the given keys and values, as the screens build theirs. */
    public static CommonGeneralReqData params(Object... keysAndValues) {
        CommonGeneralReqData data = CommonGeneralReqData.newInstance();
        // Keys and values alternate; an odd count throws at i + 1, and a key that is not a String
        // throws ClassCastException.
        for (int i = 0; i < keysAndValues.length; i += 2) {
            data.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return data;
    }

    /** Registers by phone as the name and captcha screens do. */
    public static EntryRespData register(BackendServer server, String mobile, String nickName) {
        CaptchaReqData captcha = new CaptchaReqData();
        // The same "86" goes into the register request's country code and the login code, so
        // captcha, registration and login all refer to the same phone.
        captcha.setCode("86");
        captcha.setMobile(mobile);
        captcha.setType(1);
        assertTrue(call(r -> API.authApi(r, API.GET_CAPTCHA, captcha)).isSuccess());

        // as the name screen saves it and the captcha screen sends it
        RegisterReqData name = AppData.buildRegisterRequest();
        name.setAuthType(1);
        name.setCountryCode("86");
        name.setMobile(mobile);
        name.setNickName(nickName);
        AppData.saveRegisterInfo(name, 1);
        RegisterReqData request = new RegisterReqData(Prefs.getUserRegisterInfo());
        // sentCode only has a code for this phone because GET_CAPTCHA above asked the server to
        // send one.
        request.setAuthCode(server.sentCode(mobile));
        return (EntryRespData) call(r -> API.authApi(r, API.REGISTER, request));
    }

    public static BaseRespData login(String mobile, String password) {
        LoginReqData request = AppData.buildLoginRequest();
        request.setCode("86");
        request.setPrincipal(mobile);
        request.setCredential(password);
        request.setAuthType(7);
        return call(r -> API.authApi(r, API.LOGIN, request));
    }

    /** Makes the user the app's session: the next requests go out as that user. */
    public static void logIn(EntryRespData entry) {
        AppData.onLogin(entry.getUid(), entry.getSid(), new Account(), entry.getUserModel());
    }

    /** Opens the socket for the session's user, as a log-in does, and waits until it is bound. */
    public static void connect() {
        // await fails after 30 seconds if the socket never reports itself connected.
        App.getApp().onUserLogin();
        await(App::isConnected);
    }

    /** The session user's gold and diamonds, as the server holds them. */
    public static GetUserCurrencyRespData currency() {
        return (GetUserCurrencyRespData) call(r -> API.userApi(r, API.GET_USER_CURRENCY, params()));
    }

    public static BaseRespData call(Consumer<HttpReceiver> request) {
        // A one-element array lets the receiver lambda hand the reply out.
        BaseRespData[] reply = new BaseRespData[1];
        HttpReceiver receiver = (header, data) -> reply[0] = data;
        request.accept(receiver);
        // A reply that arrives with null data counts as no reply, so such a call waits until the
        // timeout.
        await(() -> reply[0] != null);
        // HttpResult holds its receiver softly
        Reference.reachabilityFence(receiver);
        return reply[0];
    }

    /** Runs the main looper, where replies are handed over, until the condition holds. */
    public static void await(Supplier<Boolean> condition) {
        // Wall-clock deadline of 30 seconds; it fails with "timed out" instead of hanging the run.
        long deadline = System.currentTimeMillis() + 30_000;
        while (!condition.get()) {
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            // idle() runs whatever the HTTP and socket threads have posted so far; the sleep gives
            // those threads time to make progress between passes.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
