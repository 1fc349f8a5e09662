package com.zennono.hula.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.webkit.WebView;
import android.widget.TextView;

import com.zennono.hula.JobsTest;
import com.zennono.hula.Peer;
import com.zennono.hula.R;
import com.zennono.hula.Screens;
import com.zennono.hula.core.AppData;
import com.zennono.hula.core.Server;
import com.zennono.hula.core.db.model.IMExtendF;
import com.zennono.hula.core.db.model.IMMessage;
import com.zennono.hula.core.ui.base.BaseActivity;
import com.zennono.hula.core.ui.widgets.span.LinkSpan;

import backend.BackendServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * The jobs of the start, as a new user does them: the app from its manifest (HulaApp, run as
 * TestHulaApp), the launcher screen, then each screen the app opens, against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class EntryJobsTest extends JobsTest {

    /**
     * Static so every test in the class gets a fresh number; a different base from
     * LaunchJobsTest's keeps the two classes from registering the same number.
     */
    private static long sMobile = 5550100;

    @Test
    public void newUserRegistersByPhoneAndLandsOnTheMainScreen() throws Exception {
        // Pre-increment: the first number used is 5550101.
        String mobile = String.valueOf(++sMobile);
        screens = registerByPhone(server, mobile);
        assertEquals(screens.describe(), "MainActivity", screens.topName());
        assertTrue(AppData.getUid() > 0);
    }

    @Test
    public void newUserIsShownFeaturedUsersAndTheFirstOnesGetAFriendRequest() throws Exception {
        // Eve registers before Dee, so Dee is the newer one; the third number is the new user's
        // own.
        Peer.register(server, String.valueOf(++sMobile), "Eve", 2);
        Peer dee = Peer.register(server, String.valueOf(++sMobile), "Dee", 2);
        screens = toFeaturedUsers(server, String.valueOf(++sMobile));
        // the newest users first; the first half of each list is offered as friends
        String shown = screens.describe();
        // indexOf gives -1 for a missing name, so this fails unless both names are shown with Dee
        // above Eve.
        assertTrue(shown, shown.indexOf("Dee") >= 0 && shown.indexOf("Dee") < shown.indexOf("Eve"));
        screens.click("entry_next_step_button");
        assertEquals(screens.describe(), "MainActivity", screens.topName());

        // Dee, the newest, falls in the first half, so she is the one receiving the request, and
        // it carries the new user's uid.
        IMMessage request = dee.receive();
        assertEquals(AppData.getUid().intValue(), request.getIMExtend(IMExtendF.class).getUid());
        assertEquals(1, request.getIMExtend(IMExtendF.class).getState());
    }

    @Test
    public void loggedOutUserLogsInWithPhoneAndCodeAndLandsOnTheMainScreen() throws Exception {
        String mobile = String.valueOf(++sMobile);
        Integer uid = registerAndLogOut(mobile);
        assertEquals(screens.describe(), "EntryActivity", screens.topName());

        screens.click("entry_with_phone_button");
        // the phone screen is filled in with the last account
        assertEquals(mobile, text(screens, "entry_phone_input_et"));
        screens.click("entry_next_step_button");
        // The code is read from the server, as the user would read it from the SMS.
        screens.type("entry_captcha_input_et", server.sentCode(mobile)).click("entry_next_step_button");
        assertEquals(screens.describe(), "MainActivity", screens.topName());
        assertEquals(uid, AppData.getUid());
        // no failure tip is left behind on the log-in screen
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void savedAccountLogsInWithItsStoredPasswordAndLandsOnTheMainScreen() throws Exception {
        Integer uid = registerAndLogOut(String.valueOf(++sMobile));
        // the account list, as EntryManager opens it when accounts are stored
        screens.start(new Intent("com.zennono.hula.action.AccountActivity"));
        // A null text takes the first row that gets bound: here the one stored account.
        clickRow(screens, "entry_account_list_rv", null);
        assertEquals(screens.describe(), "MainActivity", screens.topName());
        assertEquals(uid, AppData.getUid());
        // no failure tip is left behind on the log-in screen
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void wrongCodeShowsTheServersMessageAndStaysOnTheLogInScreen() throws Exception {
        String mobile = String.valueOf(++sMobile);
        screens = Screens.launch().click("entry_with_phone_button");
        screens.type("entry_phone_input_et", mobile).click("entry_next_step_button");
        String code = server.sentCode(mobile);
        // Any code differing from the one sent works; this picks one that cannot match.
        String wrong = code.equals("999999") ? "999998" : "999999";
        screens.type("entry_captcha_input_et", wrong).click("entry_next_step_button");
        assertEquals(screens.describe(), "CaptchaActivity", screens.topName());
        assertNotNull(screens.dialog());
        assertTrue(screens.describe(), screens.describe().contains(
                RuntimeEnvironment.getApplication().getString(R.string.res_code_1107)));
    }

    @Test
    public void emptyPhoneIsRefused() {
        screens = Screens.launch().click("entry_with_phone_button");
        // An empty phone must leave the button disabled, and a click on it must open no screen and
        // no dialog.
        screens.type("entry_phone_input_et", "");
        assertFalse(screens.view("entry_next_step_button").isEnabled());
        screens.click("entry_next_step_button");
        assertEquals(screens.describe(), "PhoneActivity", screens.topName());
        assertNull(screens.dialog());
    }

    @Test
    public void privacyLinkOpensTheBrowserScreenWithItsUrl() {
        screens = Screens.launch().click("entry_with_phone_button");
        TextView protocol = (TextView) screens.view("entry_phone_protocol_tv");
        Spanned text = (Spanned) protocol.getText();
        LinkSpan[] links = text.getSpans(0, text.length(), LinkSpan.class);
        // The privacy link is taken to be the last LinkSpan in the protocol text.
        links[links.length - 1].onClick(protocol);
        // Settled so the browser screen the link starts is created before it is checked.
        screens.settle();
        assertEquals(screens.describe(), "BrowserActivity", screens.topName());
        WebView web = (WebView) screens.view("browser_web_view");
        assertEquals(Server.getDiscUrl("AGREEMENT"), shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void facebookLogInReachesTheSdkAndWithNoFacebookStaysOnTheEntryScreen() {
        screens = Screens.launch().click("entry_with_facebook_button");
        // outside() is the intent that left the app; FacebookActivity belongs to the SDK, not to
        // the app.
        assertEquals("com.facebook.FacebookActivity", screens.outside().getComponent().getClassName());
        // Cancelling stands for a phone without Facebook, or a user who backs out.
        screens.answer(Activity.RESULT_CANCELED, null);
        assertEquals(screens.describe(), "EntryActivity", screens.topName());
        assertNull(screens.dialog());
    }

    /**
     * From the launcher screen to the main screen, picking China's area code, taking a photo and
     * passing the featured users; the jobs of the other modules start from there too.
     */
    public static Screens registerByPhone(BackendServer server, String mobile) throws Exception {
        Screens screens = toFeaturedUsers(server, mobile).click("entry_next_step_button");
        assertEquals(screens.describe(), "MainActivity", screens.topName());
        return screens;
    }

    /** From the launcher screen to the featured users a new user is shown after registering. */
    private static Screens toFeaturedUsers(BackendServer server, String mobile) throws Exception {
        Screens screens = reachAvatarScreen(server, mobile);
        // allow() must come before takePhoto(): the camera starts only once the permissions the
        // screen asked for are granted.
        screens.click("entry_take_photo_button").allow().takePhoto();
        assertEquals(screens.describe(), "ClipActivity", screens.topName());
        screens.click("entry_clip_confirm_tv");
        assertEquals(screens.describe(), "FeatureActivity", screens.topName());
        return screens;
    }

    /** From the launcher screen to the avatar screen of a new user, picking China's area code. */
    public static Screens reachAvatarScreen(BackendServer server, String mobile) {
        Screens screens = Screens.launch().click("entry_with_phone_button").click("entry_phone_code_tv");
        assertEquals(screens.describe(), "AreaCodeActivity", screens.topName());
        clickRow(screens, "area_code_list_rv", "+86");
        assertEquals("+86", text(screens, "entry_phone_code_tv"));

        screens.type("entry_phone_input_et", mobile).click("entry_next_step_button");
        assertEquals(screens.describe(), "CaptchaActivity", screens.topName());
        screens.type("entry_captcha_input_et", server.sentCode(mobile)).click("entry_next_step_button");
        assertEquals(screens.describe(), "NameActivity", screens.topName());
        screens.type("entry_first_name_input_et", "Ann").type("entry_last_name_input_et", "Lee")
                .click("entry_next_step_button");
        assertEquals(screens.describe(), "BirthdayActivity", screens.topName());
        // The birthday is left at what the screen offers.
        screens.click("entry_next_step_button");
        screens.click("entry_gender_female_view").click("entry_next_step_button");
        assertEquals(screens.describe(), "AvatarActivity", screens.topName());
        return screens;
    }

    /** A new user registered by phone and logged out again from the main screen; gives the uid. */
    private Integer registerAndLogOut(String mobile) throws Exception {
        screens = registerByPhone(server, mobile);
        Integer uid = AppData.getUid();
        ((BaseActivity) screens.top()).loginOut();
        screens.settle();
        return uid;
    }

    private static String text(Screens screens, String idName) {
        return ((TextView) screens.view(idName)).getText().toString();
    }

    private static void clickRow(Screens screens, String listId, String text) {
        RecyclerView list = (RecyclerView) screens.view(listId);
        // RecyclerView binds holders only for rows on screen, so each row is scrolled to and laid
        // out again before its holder is looked for.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            list.scrollToPosition(i);
            // measure(0, 0) passes UNSPECIFIED specs; layout then keeps the list's current size.
            list.measure(0, 0);
            list.layout(0, 0, list.getWidth(), list.getHeight());
            RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(i);
            // A null text matches whichever row is bound first.
            if (holder != null && (text == null || contains(holder.itemView, text))) {
                holder.itemView.performClick();
                screens.settle();
                return;
            }
        }
        throw new AssertionError("no row " + text);
    }

    private static boolean contains(android.view.View view, String text) {
        // Any TextView counts, buttons and text boxes included; groups are searched depth first.
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) {
            return true;
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (contains(group.getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }
}
