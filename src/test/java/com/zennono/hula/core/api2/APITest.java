package com.zennono.hula.core.api2;

import static com.zennono.hula.core.api2.Calls.call;
import static com.zennono.hula.core.api2.Calls.logIn;
import static com.zennono.hula.core.api2.Calls.login;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.zennono.hula.JobsTest;
import com.zennono.hula.R;
import com.zennono.hula.core.App;
import com.zennono.hula.core.AppData;
import com.zennono.hula.core.TestApp;
import com.zennono.hula.core.data.BaseRespData;
import com.zennono.hula.core.data.CommonGeneralReqData;
import com.zennono.hula.core.data.EntryRespData;
import com.zennono.hula.core.data.GetUserBasicRespData;
import com.zennono.hula.core.data.UpdateUserInfoReqData;
import com.zennono.hula.core.db.model.Account;
import com.zennono.hula.core.protobuf.Packet;
import com.zennono.hula.core.ui.base.BaseActivity;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/**
 * The app's own API calls against the stand-in server, at the address app_config.json gives.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestApp.class)
public class APITest extends JobsTest {

    /**
     * Static, so numbers never repeat across tests in this class; this range differs from the ones
     * Calls and FriendJobsTest count in, so their users never share a phone.
     */
    private static long sMobile = 13900000000L;

    @Test
    public void registeredPhoneLogsInWithItsPasswordOnly() {
        String mobile = String.valueOf(++sMobile);
        EntryRespData registered = register(mobile, "Ann");
        assertEquals(1110, registered.getCode());
        assertEquals("Ann", registered.getUserModel().getNickName());

        BaseRespData login = login(mobile, registered.getPassword());
        assertEquals(1111, login.getCode());
        assertEquals(registered.getUid(), login.getUid());

        // Appending a digit gives a password that is certain to differ from the registered one.
        BaseRespData wrong = login(mobile, registered.getPassword() + "0");
        assertEquals(1005, wrong.getCode());
        // The description must be the app's own string for this code.
        assertEquals(App.getContext().getString(R.string.res_code_1005), wrong.getDesc());
    }

    @Test
    public void requestsWithAReplacedOrUnknownSidGetTheSessionExpiredCodes() {
        String mobile = String.valueOf(++sMobile);
        EntryRespData first = register(mobile, "Bob");
        // A second login with the same phone issues a new sid and replaces the first session;
        // restoring the first sid afterwards sends a replaced one.
        logIn(first);
        logIn((EntryRespData) login(mobile, first.getPassword()));
        AppData.onLogin(first.getUid(), first.getSid(), new Account(), first.getUserModel());
        // An open screen is needed for the expired-session handling to show its dialog on.
        ActivityController<BaseActivity> screen = Robolectric.buildActivity(BaseActivity.class).setup();
        assertEquals(1004, call(r -> API.userApi(r, API.GET_USER_CURRENCY, CommonGeneralReqData.newInstance())).getCode());
        // every open screen prompts for a new login, and a closed one leaves App's list
        shadowOf(Looper.getMainLooper()).idle();
        // The dialog is posted to the main looper, so it only shows after the idle above.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        screen.destroy();
        assertNull(App.getTopActivity());

        // A sid the server never issued.
        AppData.onLogin(first.getUid(), "unknown", new Account(), first.getUserModel());
        assertEquals(1003, call(r -> API.userApi(r, API.GET_USER_CURRENCY, CommonGeneralReqData.newInstance())).getCode());
    }

    @Test
    public void updatedNicknameIsReadBack() {
        EntryRespData user = register(String.valueOf(++sMobile), "Cid");
        logIn(user);
        UpdateUserInfoReqData update = new UpdateUserInfoReqData();
        update.setNickName("Cidney");
        assertTrue(call(r -> API.userApi(r, API.UPDATE_USER_BASIC_INFO, update)).isSuccess());

        CommonGeneralReqData basic = CommonGeneralReqData.newInstance();
        basic.putInt("uid", user.getUid());
        GetUserBasicRespData read = (GetUserBasicRespData) call(r -> API.userApi(r, API.GET_USER_BASIC_INFO, basic));
        assertEquals("Cidney", read.getUser().getNickName());
    }

    @Test
    public void socketIsBoundAfterAlloc() {
        // connect() opens the socket for the session's user, so a login has to come first.
        logIn(register(String.valueOf(++sMobile), "Dan"));
        Calls.connect();
    }

    @Test
    public void repliesBecomeTheRespDataOfTheirHeaderOrAnErrorCode() {
        // With no packet, the HTTP status itself becomes the code.
        assertEquals(500, API.createResult(API.LOGIN, 500, null).getCode());
        Packet garbage = new Packet(API.LOGIN);
        garbage.setBody(new byte[] {1, 2, 3});
        // A status of 200 with a body that does not parse as LOGIN's reply gives an error code,
        // not an exception.
        assertEquals(803, API.createResult(API.LOGIN, 200, garbage).getCode());
    }

    private static EntryRespData register(String mobile, String nickName) {
        return Calls.register(server, mobile, nickName);
    }
}
