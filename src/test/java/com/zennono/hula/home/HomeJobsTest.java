package com.zennono.hula.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.TextView;

import com.zennono.hula.JobsTest;
import com.zennono.hula.Peer;
import com.zennono.hula.Screens;
import com.zennono.hula.core.AppData;
import com.zennono.hula.core.Server;
import com.zennono.hula.core.api2.Calls;
import com.zennono.hula.core.db.mgt.FriendDBManager;
import com.zennono.hula.core.tools.Prefs;
import com.zennono.hula.core.ui.widgets.SwitchButton;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * The jobs of the personal tab, as a new user does them from the main screen: the personal page
 * and the home page, the profile editors, the settings, the store and VIP, the tasks and the
 * sign-in bonus, against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeJobsTest extends JobsTest {

    private static long sMobile = 5553300;

    @Test
    public void personalPageShowsTheUserAndItsAvatarOpensTheirHomePage() throws Exception {
        personal();
        assertEquals("Ann Lee", text("personal_page_nickname_tv"));
        String unionId = String.valueOf(AppData.getUserModel().getUnionId());
        assertEquals("ID: " + unionId, text("personal_page_union_id_tv"));

        screens.click("personal_page_icon_iv");
        assertEquals(screens.describe(), "HomePageActivityV2", screens.topName());
        assertEquals("Ann Lee", text("home_page_name_tv"));
        assertEquals("(ID: " + unionId + ")", text("home_page_id_tv"));
        assertEquals("Lv.0", text("home_page_level_tv"));
        // the user's own page offers no follow or add-friend buttons
        assertFalse(screens.view("home_page_btn_group_view").isShown());
    }

    @Test
    public void profileEditsAreSavedAndReadBackAfterANewLogIn() throws Exception {
        personal();
        screens.click("personal_page_editor_view");
        assertEquals(screens.describe(), "UserInfoEditorActivity", screens.topName());
        String avatar = AppData.getUserModel().getAvatarUrl();
        screens.click("editor_user_header_rl").click("custom_actionbar_menu_iv");
        // the menu's first item: take a photo
        ((ViewGroup) screens.view("common_menu_content_view")).getChildAt(0).performClick();
        screens.settle().allow().takePhoto().click("clip_picture_confirm_tv");
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.avatar_has_uploaded),
                ShadowToast.getTextOfLatestToast());
        String uploaded = AppData.getUserModel().getAvatarUrl();
        assertFalse(uploaded.equals(avatar));
        screens.back();
        screens.click("user_editor_nick_name_rl").type("user_nickname_editor_input_et", " Anna ")
                .click("custom_actionbar_menu_tv");
        screens.click("user_editor_gender_rl").click("user_gender_editor_male_rl").back();
        screens.click("user_editor_signature_rl").type("user_signature_editor_input_et", "Hi")
                .click("custom_actionbar_menu_tv");
        screens.click("user_editor_birth_day_rl");
        ((DatePicker) screens.view("date_picker_dp")).updateDate(1990, 4, 17);
        screens.click("date_picker_confirm_tv");
        screens.click("user_editor_address_rl");
        clickRow("area_list_rv", "China");
        assertEquals(screens.describe(), "AreaChildrenActivity", screens.topName());
        String province = clickRow("area_list_rv", null);
        assertEquals(screens.describe(), "UserInfoEditorActivity", screens.topName());

        relaunch().click("main_tab_personal_tv");
        assertEquals("Anna", text("personal_page_nickname_tv"));
        screens.click("personal_page_editor_view");
        assertEquals("Anna", text("user_editor_nick_name_tv"));
        assertEquals("Male", text("user_editor_gender_tv"));
        assertEquals("1990-05-17", text("user_editor_birth_day_tv"));
        assertEquals("China", text("user_editor_address_tv"));
        assertEquals("Hi", text("user_editor_signature_tv"));
        assertEquals(uploaded, AppData.getUserModel().getAvatarUrl());
        screens.back().click("personal_page_icon_iv");
        assertEquals("China " + province, text("home_page_location_tv"));
        assertEquals("Male · " + AppData.getUserModel().getAge(), text("home_page_gender_age_tv"));
    }

    @Test
    public void emptyNicknameIsRefused() throws Exception {
        personal();
        screens.click("personal_page_editor_view").click("user_editor_nick_name_rl");
        screens.type("user_nickname_editor_input_et", "   ");
        // the save button goes away: there is nothing to hand back
        assertFalse(screens.view("custom_actionbar_menu_tv").isShown());
        screens.type("user_nickname_editor_input_et", "Anna");
        assertTrue(screens.view("custom_actionbar_menu_tv").isShown());
        screens.type("user_nickname_editor_input_et", "").back();
        assertEquals("Ann Lee", text("user_editor_nick_name_tv"));
        assertEquals("Ann Lee", AppData.getNickname());
    }

    @Test
    public void settingsAreSavedAndReadBackAfterANewLogIn() throws Exception {
        personal();
        screens.click("personal_page_setting_view");
        assertEquals(screens.describe(), "SettingActivity", screens.topName());
        screens.click("setting_new_message_rl");
        assertTrue(checked("setting_message_notice_sw"));
        screens.click("setting_message_sound_sw").back();
        screens.click("setting_dnd_mode_rl").click("setting_dnd_mode_sw");
        // the slot starts at midnight, which the picker shows and hands back as it is
        screens.click("setting_dnd_start_time_rl").click("time_picker_confirm_tv");
        assertEquals("00:00", text("setting_dnd_start_time_tv"));
        screens.back();
        screens.click("setting_privacy_setting_rl").click("setting_privacy_validate_sw").back();

        relaunch().click("main_tab_personal_tv").click("personal_page_setting_view");
        screens.click("setting_new_message_rl");
        assertTrue(checked("setting_message_notice_sw"));
        assertFalse(checked("setting_message_sound_sw"));
        assertTrue(checked("setting_message_shake_sw"));
        screens.back().click("setting_dnd_mode_rl");
        assertTrue(checked("setting_dnd_mode_sw"));
        screens.back().click("setting_privacy_setting_rl");
        assertFalse(checked("setting_privacy_validate_sw"));
        assertTrue(checked("setting_privacy_recommend_sw"));
    }

    @Test
    public void chatBackgroundIsABuiltInOneOrAPhotoPreviewedFirst() throws Exception {
        personal();
        screens.click("personal_page_setting_view").click("setting_chat_setting_rl")
                .click("setting_chat_background_rl");
        screens.click("setting_chat_back_select_background_rl");
        assertEquals(screens.describe(), "SettingSelectChatBackgroundActivity", screens.topName());
        AdapterView<?> grid = (AdapterView<?>) screens.view("setting_select_chat_background_gv");
        grid.performItemClick(grid.getChildAt(2), 2, 2);
        screens.back();
        assertEquals(1, new JSONObject(Prefs.getChatGlobalBackground()).getInt("type"));
        assertEquals(2, new JSONObject(Prefs.getChatGlobalBackground()).getInt("value"));

        screens.click("setting_chat_back_take_photo_rl").allow().takePhoto();
        assertEquals(screens.describe(), "SettingChatBackgroundPreviewActivity", screens.topName());
        screens.click("custom_actionbar_menu_tv");
        JSONObject background = new JSONObject(Prefs.getChatGlobalBackground());
        assertEquals(2, background.getInt("type"));
        assertTrue(background.getString("value").length() > 0);
    }

    @Test
    public void passwordChangeTakesTheOldPassword() throws Exception {
        personal();
        String old = com.zennono.hula.core.db.mgt.AccountDBManager.getInstance().getAccountInfo().getLoginKey();
        screens.click("personal_page_setting_view").click("setting_account_safety_rl")
                .click("setting_account_safety_edit_password_rl");
        assertEquals(screens.describe(), "SettingEditPasswordActivity", screens.topName());
        screens.type("password_setting_password1_et", "wrong1").type("password_setting_password2_et", "secret7")
                .type("password_setting_password3_et", "secret7").click("password_setting_next_tv");
        assertEquals(screens.describe(), "SettingEditPasswordActivity", screens.topName());
        screens.type("password_setting_password1_et", old).click("password_setting_next_tv");
        assertEquals(screens.describe(), "SettingAccountAndSafetyActivity", screens.topName());
    }

    @Test
    public void aboutAndHelpShowTheirPages() throws Exception {
        personal();
        screens.click("personal_page_help_view");
        assertEquals(screens.describe(), "HelpActivity", screens.topName());
        screens.back().click("personal_page_setting_view").click("setting_about_us_rl");
        assertEquals(screens.describe(), "AboutAppActivity", screens.topName());
        screens.click("about_app_terms_rl");
        assertEquals(screens.describe(), "BrowserActivity", screens.topName());
    }

    @Test
    public void logOutFromSettingsLandsOnTheEntryScreenAndTheNextStartOnTheAccounts() throws Exception {
        personal();
        screens.click("personal_page_setting_view").click("setting_exit_app_rl").click("android:button1");
        assertEquals(screens.describe(), "EntryActivity", screens.topName());
        assertEquals(0, AppData.getUid().intValue());
        relaunch();
        assertEquals(screens.describe(), "AccountActivity", screens.topName());
    }

    @Test
    public void storeBuysWithMoneyThroughBillingWhichAnswersUnpaid() throws Exception {
        personal();
        screens.click("personal_page_store_view");
        assertEquals(screens.describe(), "StoreActivity", screens.topName());
        AdapterView<?> grid = (AdapterView<?>) screens.view("store_diamond_list_gv");
        assertEquals(3, grid.getCount());
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        screens.settle();
        assertEquals(screens.describe(), "StoreActivity", screens.topName());
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.pay_failed),
                ShadowToast.getTextOfLatestToast());
        assertEquals(0, AppData.getDiamond());
    }

    @Test
    public void aVoiceRoomsOwnerSeesTheirProfit() throws Exception {
        personal();
        assertFalse(screens.view("personal_page_income_view").isShown());
        // the lobby's way to a new voice room
        screens.start(new Intent("com.zennono.hula.action.CreateVoiceRoomActivity"))
                .click("create_voice_room_confirm_button");
        relaunch().click("main_tab_personal_tv").click("personal_page_income_view");
        assertEquals(screens.describe(), "UserProfitActivity", screens.topName());
        assertEquals("0", text("user_profit_time1_view1"));
    }

    @Test
    public void anotherUsersHomePageShowsTheirInfoAlbumGamesAndRoom() throws Exception {
        Peer bea = Peer.register(server, String.valueOf(++sMobile), "Bea", 2);
        assertEquals(1000, bea.post("Beach day", "games/1.png").getCode());
        assertEquals(1000, bea.play(1).getCode());
        assertEquals(1000, bea.openRoom().getCode());
        logIn();
        // the games the app knows, which the lobby brings
        screens.click("main_tab_lobby_tv");
        home(bea);
        assertEquals("Bea", text("home_page_name_tv"));
        assertEquals("(ID: " + (10_000_000 + bea.uid()) + ")", text("home_page_id_tv"));
        assertTrue(text("home_page_gender_age_tv").startsWith("Female"));
        assertEquals(1, ((RecyclerView) screens.view("home_page_album_list_rv")).getAdapter().getItemCount());
        assertEquals(1, ((RecyclerView) screens.view("home_page_game_list_rv")).getAdapter().getItemCount());
        assertTrue(screens.view("home_page_live_block_view").isShown());
        // another user's page offers to follow them and to ask them to be friends
        assertEquals("Follow", text("home_page_left_btn"));
        assertEquals(getString(R.string.home_page_add_friend), text("home_page_right_btn"));
    }

    @Test
    public void blacklistTakesAUserFromTheirHomePageAndShowsThemInSettingsUntilRemoved() throws Exception {
        beasHomePage();
        screens.click("home_page_menu_iv").clickRow("popup_window_item_lv", 0);
        assertEquals(screens.describe(), "UserBlackListActivity", screens.topName());
        // cancelled, the switch goes back off and nothing is sent
        screens.click("user_black_list_sw").click("android:button2");
        assertFalse(checked("user_black_list_sw"));
        screens.click("user_black_list_sw").click("android:button1");
        assertEquals(screens.describe(), "HomePageActivityV2", screens.topName());

        screens.back().click("main_tab_personal_tv").click("personal_page_setting_view").click("setting_black_list_rl");
        assertEquals(screens.describe(), "BlackListActivity", screens.topName());
        assertEquals(1, ((RecyclerView) screens.view("black_list_rv")).getAdapter().getItemCount());
        screens.clickRow("black_list_rv", 0);
        assertTrue(checked("user_black_list_sw"));
        screens.click("user_black_list_sw");
        assertEquals(screens.describe(), "BlackListActivity", screens.topName());
        assertEquals(0, ((RecyclerView) screens.view("black_list_rv")).getAdapter().getItemCount());
    }

    @Test
    public void reportOfAUserSendsTheReasonsChosen() throws Exception {
        beasHomePage();
        screens.click("home_page_menu_iv").clickRow("popup_window_item_lv", 1);
        assertEquals(screens.describe(), "UserReportActivity", screens.topName());
        // a reason tapped again is taken back: with none chosen there is nothing to send
        screens.clickRow("user_report_reason_list_ll", 1).clickRow("user_report_reason_list_ll", 1);
        assertFalse(screens.view("custom_actionbar_menu_tv").isShown());
        screens.clickRow("user_report_reason_list_ll", 1);
        assertTrue(screens.view("custom_actionbar_menu_tv").isShown());
        screens.type("user_report_reason_explain_et", "spam").click("custom_actionbar_menu_tv");
        assertEquals(getString(R.string.report_success), ShadowToast.getTextOfLatestToast());
        assertEquals(screens.describe(), "HomePageActivityV2", screens.topName());
    }

    @Test
    public void friendsRemarkIsTheNameTheirHomePageShows() throws Exception {
        Peer bea = beasHomePage();
        screens.click("home_page_right_btn");
        assertEquals(screens.describe(), "FriendApplyActivity", screens.topName());
        screens.click("custom_actionbar_menu_tv");
        assertEquals(1000, bea.accept(AppData.getUid()).getCode());
        // the acceptance comes over the socket
        Calls.await(() -> FriendDBManager.getInstance().isFriend(AppData.getUid(), bea.uid()));
        screens.settle();
        assertEquals(getString(R.string.home_page_send_message), text("home_page_right_btn"));
        // a friend's menu: share, the note, blacklist, report, delete
        screens.click("home_page_menu_iv").clickRow("popup_window_item_lv", 1);
        assertEquals(screens.describe(), "UserRemarkSettingActivity", screens.topName());
        screens.type("user_remark_setting_input_et", " Bea from work ").click("custom_actionbar_menu_tv");
        assertEquals("Bea from work", text("home_page_name_tv"));
        assertEquals("Bea", text("home_page_nickname_tv"));
    }

    @Test
    public void taskRewardIsTakenOnceAndItsExperienceRaisesTheLevel() throws Exception {
        logIn();
        screens.click("main_tab_personal_tv").click("personal_page_task_view");
        assertEquals(screens.describe(), "TaskListActivity", screens.topName());
        // the video quest: one advert watched completes it
        screens.click("task_video_view").click("advertising_watch_btn").click("advertising_reward_btn");
        receiveButton(4).performClick();
        screens.settle();
        assertEquals(screens.describe(), "LevelUpActivity", screens.topName());
        assertEquals("Lv.1", text("level_up_level_tv"));
        screens.click("level_up_confirm_btn");
        assertEquals(2, AppData.getDiamond());
        assertEquals(1, AppData.getLevel());
        // taken, the quest leaves the list
        assertNull(receiveButton(4));
    }

    @Test
    public void signInBonusIsPaidOnceADay() throws Exception {
        logIn();
        screens.click("main_tab_personal_tv").click("personal_page_task_view").click("task_sign_view");
        assertEquals(screens.describe(), "SignBonusActivity", screens.topName());
        screens.click("sign_bonus_item_receive_tv");
        assertEquals(100, AppData.getGold());
        assertEquals(0, rowsShowing("sign_bonus_list_rv", R.id.sign_bonus_item_receive_tv));
        relaunch().click("main_tab_personal_tv").click("personal_page_task_view").click("task_sign_view");
        // day 1 taken today: no day is offered until tomorrow
        assertEquals(0, rowsShowing("sign_bonus_list_rv", R.id.sign_bonus_item_receive_tv));
        assertEquals(100, AppData.getGold());
    }

    @Test
    public void vipIsBoughtWithTheCurrencyItsPriceNames() throws Exception {
        logIn();
        screens.click("main_tab_personal_tv").click("personal_page_icon_iv").click("home_page_vip_view");
        assertEquals(screens.describe(), "VipActivity", screens.topName());
        // VIP 1 costs 100 gold, which a new user hasn't got
        screens.click("vip_item_buy_btn");
        assertEquals(getString(R.string.vip_none), text("vip_state_tv"));
        screens.back().back().click("personal_page_task_view").click("task_sign_view")
                .click("sign_bonus_item_receive_tv");
        assertEquals(100, AppData.getGold());
        screens.back().back().click("personal_page_icon_iv").click("home_page_vip_view").click("vip_item_buy_btn");
        assertEquals(getString(R.string.vip_bought), ShadowToast.getTextOfLatestToast());
        assertEquals(0, AppData.getGold());
        assertEquals(1, AppData.getVip());
        assertTrue(screens.view("vip_medal_iv").isShown());
    }

    /** A new user on the main screen, on the personal tab. */
    private void personal() throws Exception {
        logIn();
        screens.click("main_tab_personal_tv");
    }

    /**
     * A new user, logged in on the main screen: registered as a second client, which is quicker
     * than the registration screens (EntryJobsTest goes through those).
     */
    private void logIn() {
        screens = Screens.launch();
        pastSplash();
        assertEquals(screens.describe(), "EntryActivity", screens.topName());
        Peer user = Peer.register(server, String.valueOf(++sMobile), "Ann Lee", 2);
        screens.logIn(user.mobile(), server::sentCode);
        assertEquals(screens.describe(), "MainActivity", screens.topName());
    }

    /** The app starts again (as Screens.relaunch) and gets past its splash. */
    private Screens relaunch() {
        screens.relaunch(null);
        return pastSplash();
    }

    /**
     * Settles until the splash has moved on: a first start in the JVM, or a busy machine, loads
     * the app's config and logs in for longer than a quiet spell.
     */
    private Screens pastSplash() {
        for (long end = System.currentTimeMillis() + 20000; screens.topName().equals("SplashActivity")
                && System.currentTimeMillis() < end; ) {
            screens.settle();
        }
        return screens;
    }

    /** A second user, Bea, whose home page the app's new user opens. */
    private Peer beasHomePage() {
        Peer bea = Peer.register(server, String.valueOf(++sMobile), "Bea", 2);
        logIn();
        home(bea);
        return bea;
    }

    /** The user's home page, as a tap on them anywhere in the app opens it. */
    private void home(Peer user) {
        screens.start(new Intent("com.zennono.hula.action.HomePageActivity").putExtra("uid", user.uid()));
        assertEquals(screens.describe(), "HomePageActivityV2", screens.topName());
    }

    private static String getString(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    /** The receive button of the quest's row in the task list, null when the quest isn't listed. */
    private View receiveButton(int qid) {
        RecyclerView list = (RecyclerView) screens.view("swipe_content_view");
        com.zennono.hula.home.adapter.TaskListAdapter adapter = (com.zennono.hula.home.adapter.TaskListAdapter) list.getAdapter();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            Object data = adapter.getItem(i).getData();
            if (data instanceof com.zennono.hula.core.data.UserQuestData
                    && ((com.zennono.hula.core.data.UserQuestData) data).getQid() == qid) {
                list.scrollToPosition(i);
                list.measure(0, 0);
                list.layout(0, 0, list.getWidth(), list.getHeight());
                return list.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.task_item_receive_btn);
            }
        }
        return null;
    }

    /** How many rows of the list show the view of that id. */
    private int rowsShowing(String listId, int id) {
        ViewGroup list = (ViewGroup) screens.view(listId);
        int shown = 0;
        for (int i = 0; i < list.getChildCount(); i++) {
            shown += list.getChildAt(i).findViewById(id).isShown() ? 1 : 0;
        }
        return shown;
    }

    private String text(String idName) {
        return ((TextView) screens.view(idName)).getText().toString();
    }

    private boolean checked(String idName) {
        return ((SwitchButton) screens.view(idName)).isChecked();
    }

    /** Taps the first row of the list that shows the text (any row for null); gives the row's text. */
    private String clickRow(String listId, String text) {
        RecyclerView list = (RecyclerView) screens.view(listId);
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            list.scrollToPosition(i);
            list.measure(0, 0);
            list.layout(0, 0, list.getWidth(), list.getHeight());
            RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(i);
            String shown = holder == null ? "" : texts(holder.itemView);
            if (holder != null && (text == null || shown.contains(text))) {
                holder.itemView.performClick();
                screens.settle();
                return shown;
            }
        }
        throw new AssertionError("no row " + text + " in\n" + screens.describe());
    }

    private static String texts(View view) {
        if (view instanceof TextView) {
            return ((TextView) view).getText().toString();
        }
        StringBuilder out = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out.toString();
    }
}
