package com.zennono.hula.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.zennono.hula.JobsTest;
import com.zennono.hula.MediaStoreProvider;
import com.zennono.hula.Peer;
import com.zennono.hula.Screens;
import com.zennono.hula.app.EntryJobsTest;
import com.zennono.hula.core.AppData;
import com.zennono.hula.core.data.CreateVoiceRoomRespData;
import com.zennono.hula.live.voiceLive.IVoiceLiveRoom;
import com.zennono.hula.live.voiceLive.VoiceLiveManager;
import com.zennono.hula.live.voiceLive.VoiceLiveMessage;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * The voice rooms' jobs, as a user does them from the room lists, against the stand-in server. The
 * user registers once for the class and starts the app again (its stored session) for each test,
 * and owns one room, made the first time a test needs it.
 */
@RunWith(RobolectricTestRunner.class)
public class LiveJobsTest extends JobsTest {

    private static final String MOBILE = "5553301";
    private static boolean sRegistered;
    private static boolean sSignedIn;
    /** The second users' phone numbers, one more for each. */
    private static int sMobile = 5553400;

    @Before
    public void logIn() throws Exception {
        // Only the first test of the class registers. JUnit makes a new instance for each test, so
        // the flag has to be static to outlive it.
        if (!sRegistered) {
            screens = EntryJobsTest.registerByPhone(server, MOBILE);
            sRegistered = true;
        } else {
            // the phone's media store, as the first launch made it
            Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
            // Later tests start the app again from the stored session instead of registering a
            // second time.
            screens = new Screens().relaunch(null);
        }
        assertEquals(screens.describe(), "MainActivity", screens.topName());
    }

    /** The room is left as the app's process ends. */
    @After
    public void leaveRoom() {
        // Every test ends outside any room, so the next test's enterOwnRoom starts from the room
        // lists.
        VoiceLiveManager.getInstance().exitLiveRoom();
    }

    @Test
    public void userMakesARoomAndIsInItAsItsOwner() {
        enterOwnRoom();
        assertEquals(AppData.getUid().intValue(), VoiceLiveManager.getInstance().getOwner());
        assertTrue(VoiceLiveManager.getInstance().isActivated());
        // The shown id is the rid offset by 100000; for example, rid 7 shows "ID: 100007".
        assertEquals("ID: " + (100_000 + VoiceLiveManager.getInstance().getRid()), text("voice_room_info_id_view"));
        // the owner's menu: settings, members, themes, upgrade and sound
        screens.click("voice_room_menu_view");
        assertEquals(5, list("voice_room_menu_list_rv").getAdapter().getItemCount());
    }

    @Test
    public void roomListsShowTheOwnRoom() {
        enterOwnRoom();
        String title = text("voice_room_info_name_view");
        screens.click("voice_room_exit_view").click("voice_room_exit_button_view");
        assertEquals(screens.describe(), "VoiceUserRoomListActivity", screens.topName());
        // the own rooms' header, then the room
        assertEquals(2, list("swipe_content_view").getAdapter().getItemCount());
        assertTrue(screens.describe(), screens.describe().contains(title));
        screens.click("custom_actionbar_home_iv");
        assertEquals(screens.describe(), "VoiceRoomListActivity", screens.topName());
        // the way to the user's rooms, then every room (other users' too), busiest first
        screens.click("custom_actionbar_home_iv");
        screens.start(new Intent("com.zennono.hula.action.VoiceRoomListActivity"));
        assertTrue(screens.describe(), screens.describe().contains("voice_room_item_title_tv \"" + title + "\""));
        screens.clickRow("swipe_content_view", 1);
        assertEquals(screens.describe(), "VoiceLiveRoomActivity", screens.topName());
    }

    @Test
    public void ownerRenamesAndDescribesTheRoom() {
        enterOwnRoom();
        screens.click("voice_room_menu_view").clickRow("voice_room_menu_list_rv", 0);
        assertEquals(screens.describe(), "VoiceRoomSettingActivity", screens.topName());
        screens.click("voice_room_editor_title_view");
        screens.type("voice_room_setting_title_input_et", "  Evening songs ");
        assertEquals("8", text("voice_room_setting_title_num_tv"));
        screens.click("custom_actionbar_menu_tv");
        // The saved title is trimmed: the two leading spaces and the trailing one are gone.
        assertEquals("Evening songs", text("voice_room_editor_title_value_tv"));
        screens.click("voice_room_editor_desc_view");
        screens.type("voice_room_setting_content_input_et", "Songs after dinner");
        screens.click("custom_actionbar_menu_tv");
        assertEquals("Songs after dinner", text("voice_room_editor_desc_value_tv"));

        // the server keeps them: the room shows the new name when the settings close
        screens.click("custom_actionbar_home_iv");
        assertEquals(screens.describe(), "VoiceLiveRoomActivity", screens.topName());
        assertEquals("Evening songs", text("voice_room_info_name_view"));
    }

    @Test
    public void aTitleOfOnlySpacesOrTheSameTitleCannotBeSaved() {
        enterOwnRoom();
        screens.click("voice_room_menu_view").clickRow("voice_room_menu_list_rv", 0);
        screens.click("voice_room_editor_title_view");
        // The current title is kept so that the same title with a trailing space can be tried
        // below.
        String title = ((TextView) screens.view("voice_room_setting_title_input_et")).getText().toString();
        screens.type("voice_room_setting_title_input_et", "   ");
        assertEquals(View.GONE, screens.view("custom_actionbar_menu_fl").getVisibility());
        // Trimmed, this equals the saved title, so saving stays hidden just as it does for spaces
        // only.
        screens.type("voice_room_setting_title_input_et", title + " ");
        assertEquals(View.GONE, screens.view("custom_actionbar_menu_fl").getVisibility());
    }

    @Test
    public void ownerTagsTheRoomFromTheTagsNamedInTheUsersLanguage() {
        enterOwnRoom();
        screens.click("voice_room_menu_view").clickRow("voice_room_menu_list_rv", 0);
        screens.click("voice_room_editor_tag_view");
        assertEquals(screens.describe(), "VoiceRoomSettingTagActivity", screens.topName());
        // the server's tags, named by the tag config in the assets
        assertTrue(screens.describe(), screens.describe().contains("\"Chat\"")
                && screens.describe().contains("\"Music\"") && screens.describe().contains("\"Games\""));
        screens.clickRow("voice_room_setting_tag_list_rv", 1);
        assertEquals("Music", text("voice_room_editor_tag_value_tv"));

        // the room list shows the room's tag
        screens.relaunch(null).start(new Intent("com.zennono.hula.action.VoiceRoomListActivity"));
        assertTrue(screens.describe(), screens.describe().contains("voice_room_item_tag_tv \"Music\""));
    }

    @Test
    public void ownerBuysAThemeWithTheSignInsGoldAndTheRoomTakesIt() {
        // The sign-in comes before the balance is read, so the gold checked below changes only by
        // the theme's price.
        signIn();
        int gold = AppData.getGold();
        enterOwnRoom();
        screens.click("voice_room_menu_view").clickRow("voice_room_menu_list_rv", 2);
        assertEquals(screens.describe(), "VoiceRoomThemesActivity", screens.topName());
        // the default theme is everyone's; Sea costs 100 gold for 30 days
        screens.clickRow("voice_room_theme_list_rv", 2);
        assertTrue(screens.describe(), screens.describe().contains("Sea"));
        screens.click("android:button1");
        assertEquals(gold - 100, AppData.getGold());
        // Row 2 of the themes gives theme id 3.
        assertEquals(3, VoiceLiveManager.getInstance().getRoomInfo().getThemeId());
        assertTrue(screens.describe(), screens.describe().contains("days left"));

        // a theme beyond the balance: the server refuses it and the room keeps its theme
        screens.clickRow("voice_room_theme_list_rv", 1).click("android:button1");
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.res_code_1803),
                ShadowToast.getTextOfLatestToast());
        assertEquals(3, VoiceLiveManager.getInstance().getRoomInfo().getThemeId());

        // one bought is taken again without paying
        screens.clickRow("voice_room_theme_list_rv", 0).clickRow("voice_room_theme_list_rv", 2);
        assertEquals(gold - 100, AppData.getGold());
        assertEquals(3, VoiceLiveManager.getInstance().getRoomInfo().getThemeId());
    }

    @Test
    public void whoMayTakeASeatIsSetOnlyWithTheLevelOrVipThatUnlocksIt() {
        enterOwnRoom();
        screens.click("voice_room_menu_view").clickRow("voice_room_menu_list_rv", 0);
        screens.click("voice_room_editor_permission_view");
        // a new user has neither level 5 nor VIP 3: the dialog says so and offers both ways
        assertEquals(screens.describe(), "VoiceRoomSettingActivity", screens.topName());
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.permission_unlock_tip, 5, 3),
                text("permission_tip_content_tv"));
        screens.click("permission_tip_right_btn");
        assertEquals(screens.describe(), "VipActivity", screens.topName());
    }

    @Test
    public void ownerPicksMusicFromThePhonesAudioFilesAndTheRoomPlaysIt() throws Exception {
        screens.storeMedia("Evening.mp3", 5000);
        // Morning's path is kept so that its file can be deleted once the song has been added.
        String morning = screens.storeMedia("Morning.mp3", 4000);
        enterOwnRoom();
        screens.click("voice_room_music_btn").click("voice_room_music_menu_button");
        assertEquals(screens.describe(), "VoiceRoomMusicListActivity", screens.topName());
        screens.click("voice_room_music_button").click("custom_actionbar_menu_tv");
        // the scan starts two seconds after its dialog shows
        screens.pass(2);
        // select all, the two songs
        assertEquals(3, list("voice_room_add_music_list_view").getAdapter().getItemCount());
        screens.clickRow("voice_room_add_music_list_view", 0).click("voice_room_music_add_button");
        assertEquals(screens.describe(), "VoiceRoomMusicListActivity", screens.topName());

        // a song whose file has gone is dropped from the list when picked
        assertTrue(new File(morning).delete());
        // Row 3 is Morning; row 1, picked further down, is Evening.
        screens.clickRow("voice_room_music_list_rv", 3);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.file_not_exist_or_error),
                ShadowToast.getTextOfLatestToast());
        assertEquals(screens.describe(), "VoiceRoomMusicListActivity", screens.topName());

        // the room plays the one picked, and its window names it
        screens.clickRow("voice_room_music_list_rv", 1);
        assertEquals(screens.describe(), "VoiceLiveRoomActivity", screens.topName());
        assertEquals(1, VoiceLiveManager.getInstance().getLiveRoom().getMusicState());
        screens.click("voice_room_music_btn");
        assertTrue(text("voice_room_music_title_tv"), text("voice_room_music_title_tv").startsWith("Evening"));
    }

    @Test
    public void roomMessagesAreSentToTheRoomButNotEmptyOnesNorTwoWithinASecond() {
        enterOwnRoom();
        // The count is taken on entering, since the room may already show messages; the checks
        // below are relative to it.
        int shown = list("voice_room_message_view").getAdapter().getItemCount();
        // a phone has been on for longer than the second between two room messages (the rate
        // counts from the phone's start, and Robolectric's clock starts again near 0 each test)
        screens.pass(1);
        screens.click("voice_room_message_nav_btn");
        // nothing, or spaces only, cannot be sent
        assertFalse(screens.view("common_message_editor_send_btn").isEnabled());
        screens.type("common_message_editor_input_et", "   ");
        assertFalse(screens.view("common_message_editor_send_btn").isEnabled());

        screens.type("common_message_editor_input_et", "Hello room").click("common_message_editor_send_btn");
        assertEquals(shown + 1, messagesShown(shown + 1));
        assertTrue(screens.describe(), screens.describe().contains("\"Hello room\""));
        // A message that was sent clears the input.
        assertEquals("", text("common_message_editor_input_et"));

        // This is within the same second as "Hello room", so it is refused with the toast and
        // nothing is added.
        screens.type("common_message_editor_input_et", "Again").click("common_message_editor_send_btn");
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.voice_room_chat_frequent_tip),
                ShadowToast.getTextOfLatestToast());
        assertEquals(shown + 1, list("voice_room_message_view").getAdapter().getItemCount());
        // One second later the same text is accepted.
        screens.pass(1);
        screens.type("common_message_editor_input_et", "Again").click("common_message_editor_send_btn");
        assertEquals(shown + 2, messagesShown(shown + 2));
    }

    @Test
    public void anotherUserEntersTheRoomAndTheOwnerSeesThemAndTheirText() {
        enterOwnRoom();
        int shown = list("voice_room_message_view").getAdapter().getItemCount();
        // The guest count is taken before Ann enters; earlier tests' guests may still be counted.
        int guests = VoiceLiveManager.getInstance().getLiveRoom().getGuestNum();
        Peer ann = Peer.register(server, String.valueOf(++sMobile), "Ann", 2);
        ann.enterRoom(VoiceLiveManager.getInstance().getRid());
        // guestsShown returns the number the view shows, so this checks the label as well as the
        // room's count.
        assertEquals(guests + 1, guestsShown(guests + 1));
        screens.click("voice_room_guest_btn");
        assertTrue(screens.describe(), screens.describe().contains("\"Ann\""));

        ann.sayInRoom("Hello owner");
        assertEquals(shown + 1, messagesShown(shown + 1));
        assertTrue(screens.describe(), screens.describe().contains("\"Hello owner\""));
    }

    @Test
    public void ownerKicksAGuestOutOfTheRoom() {
        enterOwnRoom();
        int guests = VoiceLiveManager.getInstance().getLiveRoom().getGuestNum();
        Peer bo = Peer.register(server, String.valueOf(++sMobile), "Bo", 2);
        bo.enterRoom(VoiceLiveManager.getInstance().getRid());
        assertEquals(guests + 1, guestsShown(guests + 1));
        // the newest guest is the list's last row
        screens.click("voice_room_guest_btn");
        screens.clickRow("voice_room_guest_list_rv", list("voice_room_guest_list_rv").getAdapter().getItemCount() - 1);
        screens.click("voice_room_operation_kick_out_iv").click("android:button1");
        // the server took it: the guest is off the owner's list, and the guest's app is told to leave
        assertFalse(VoiceLiveManager.getInstance().getLiveRoom().getGuestList().contains(bo.uid()));
        assertEquals(4, bo.roomMessage().getCmd());
    }

    @Test
    public void aNewUserFollowsAnotherUsersRecommendedRoomAndEntersItAsAGuest() {
        Peer bob = Peer.register(server, String.valueOf(++sMobile), "Bob", 1);
        bob.openRoom();
        // a user with no room of their own, followed or joined: the class's user follows none
        Peer cy = Peer.register(server, String.valueOf(++sMobile), "Cy", 2);
        // Whatever fails, the finally block leaves Bob's room and logs the class's user in again,
        // so later tests start from that user's stored session and not from Cy's.
        try {
            logInAs(cy);
            screens.start(new Intent("com.zennono.hula.action.VoiceRoomListActivity"));
            screens.clickRow("swipe_content_view", 0).click("voice_room_recommand_button");
            assertEquals(screens.describe(), "VoiceRoomRecommendListActivity", screens.topName());
            assertTrue(screens.describe(), screens.describe().contains("Bob"));
            // every recommended room comes chosen
            screens.click("voice_room_recommend_confirm_btn");
            assertEquals(screens.describe(), "VoiceUserRoomListActivity", screens.topName());
            // the own rooms' header and the way to make one, then the followed rooms, Bob's the newest
            screens.clickRow("swipe_content_view", list("swipe_content_view").getAdapter().getItemCount() - 1)
                    .allow();
            assertEquals(screens.describe(), "VoiceLiveRoomActivity", screens.topName());
            assertEquals(bob.uid(), VoiceLiveManager.getInstance().getOwner());
            assertTrue(VoiceLiveManager.getInstance().isActivated());
            assertEquals("Bob", text("voice_room_info_name_view"));
        } finally {
            VoiceLiveManager.getInstance().exitLiveRoom();
            // The class's user logs in again by phone, with the code the server sent.
            screens = Screens.launch().logIn(MOBILE, server::sentCode);
        }
    }

    @Test
    public void roomRankingShowsTheUsersOwnRowWhileNoGiftWasGiven() {
        enterOwnRoom();
        screens.click("voice_room_ranking_btn");
        assertEquals(screens.describe(), "VoiceRoomRankingActivity", screens.topName());
        // today's givers, then all time's: none yet, the user's own row below
        assertEquals(View.VISIBLE, screens.view("voice_room_ranking_empty_view").getVisibility());
        assertEquals(AppData.getUserModel().getNickName(), text("voice_room_ranking_self_name_tv"));
        assertEquals("0", text("voice_room_ranking_self_charm_tv"));
        screens.click("voice_room_ranking_right_tab_tv").click("custom_actionbar_home_iv");
        assertEquals(screens.describe(), "VoiceLiveRoomActivity", screens.topName());
    }

    @Test
    public void rankingsShowTheOwnRoomAndTheUserAndOpenTheirHelp() {
        enterOwnRoom();
        screens.click("voice_room_exit_view").click("voice_room_exit_button_view");
        // as the lobby's ranking cards open it
        screens.start(new Intent("com.zennono.hula.action.RankingListActivity"));
        assertEquals(screens.describe(), "RankingListActivityV3", screens.topName());
        // the rooms' ranking has a bar for the user's own room (the server names it), unranked
        // while no gift was given in it; the users' rankings a bar for the user
        assertEquals(View.VISIBLE, screens.view("ranking_self_rank_view").getVisibility());
        // "-" is the rank shown while the own room has none.
        assertEquals("-", text("ranking_self_rank_title_tv"));
        screens.click("ranking_tab_view_2");
        assertTrue(screens.describe(), screens.describe().contains("ranking_self_name_tv \""
                + AppData.getUserModel().getNickName() + "\""));
        screens.click("custom_actionbar_menu_iv");
        assertEquals(screens.describe(), "RankingHelpActivity", screens.topName());
    }

    @Test
    public void giftsScreenFromThePersonalTabSaysNoGiftWasReceived() {
        screens.click("main_tab_personal_tv").click("personal_page_gift_view");
        assertEquals(screens.describe(), "GiftRecordActivity", screens.topName());
        String app = screens.describe();
        assertTrue(app, app.contains(RuntimeEnvironment.getApplication().getString(R.string.gift_record_empty_tip)));
        screens.click("base_fragment_right_tab_tv");
        app = screens.describe();
        assertTrue(app, app.contains(RuntimeEnvironment.getApplication().getString(R.string.gift_ranking_empty_tip)));
    }

    @Test
    public void aGuestTakesASeatAndLeavesItAndTheOwnerSeesBoth() {
        enterOwnRoom();
        IVoiceLiveRoom room = VoiceLiveManager.getInstance().getLiveRoom();
        // the owner sits on the first seat
        assertEquals(AppData.getUid().intValue(), room.getSeatUser(1));
        Peer dee = Peer.register(server, String.valueOf(++sMobile), "Dee", 2);
        dee.enterRoom(room.getRoomId());
        assertFalse(dee.takeSeat(1));
        assertTrue(dee.takeSeat(2));
        assertEquals(dee.uid(), seatShown(2, dee.uid()));
        assertEquals("Dee", seatText(2));

        dee.leaveSeat(2);
        // 0 is an empty seat, and its view shows "-".
        assertEquals(0, seatShown(2, 0));
        assertEquals("-", seatText(2));
    }

    @Test
    public void theUserTakesASeatInAnotherUsersRoomAndLeavesItAndTheOwnerIsTold() {
        Peer eve = Peer.register(server, String.valueOf(++sMobile), "Eve", 2);
        int rid = ((CreateVoiceRoomRespData) eve.openRoom()).getRid();
        eve.enterRoom(rid);
        // as a room's link opens it
        screens.start(new Intent("com.zennono.hula.action.VoiceLiveActivity").putExtra("id", rid));
        assertEquals(eve.uid(), VoiceLiveManager.getInstance().getOwner());
        // a free seat is taken once the microphone is allowed
        screens.clickRow("voice_room_seat_view", 1).allow();
        int uid = AppData.getUid();
        assertEquals(uid, VoiceLiveManager.getInstance().getLiveRoom().getSeatUser(2));
        VoiceLiveMessage taken = eve.channelMessage();
        assertEquals(1, taken.getCmd());
        assertEquals(uid, taken.getFrom());
        // The extend carries the taken seat's index, 2.
        assertEquals("{\"index\":2}", taken.getExtend());
        // the server gave the seat: no one else gets it
        Peer fay = Peer.register(server, String.valueOf(++sMobile), "Fay", 2);
        fay.enterRoom(rid);
        assertFalse(fay.takeSeat(2));

        // the own seat asks to leave it
        screens.clickRow("voice_room_seat_view", 1).click("android:button1");
        assertEquals(0, VoiceLiveManager.getInstance().getLiveRoom().getSeatUser(2));
        assertEquals(2, eve.channelMessage().getCmd());
        // The seat has been freed on the server as well, so Fay now gets it.
        assertTrue(fay.takeSeat(2));
    }

    @Test
    public void ownerSeesAGuestWhoJoinedAmongTheMembersMakesThemAdminAndRemovesThem() {
        enterOwnRoom();
        Peer gus = Peer.register(server, String.valueOf(++sMobile), "Gus", 1);
        gus.enterRoom(VoiceLiveManager.getInstance().getRid());
        assertEquals(1000, gus.joinRoom().getCode());
        screens.click("voice_room_menu_view").clickRow("voice_room_menu_list_rv", 1);
        assertEquals(screens.describe(), "VoiceRoomMemberActivity", screens.topName());
        // The limit of 50 is the same as the room's online limit shown when it was made.
        assertEquals("Members: 1/50", text("voice_room_member_number_tv"));
        assertEquals("Gus", text("voice_room_member_name_tv"));

        // the row's arrow opens what the owner may do with the member; the member's app is told
        screens.click("voice_room_member_arrow_iv").click("voice_room_member_admin_btn");
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.set_success),
                ShadowToast.getTextOfLatestToast());
        VoiceLiveMessage role = gus.roomMessage();
        assertEquals(7, role.getCmd());
        assertEquals("{\"role\":2}", role.getExtend());

        screens.click("voice_room_member_kick_btn");
        // Removing the member updates the count on the screen without reopening it.
        assertEquals("Members: 0/50", text("voice_room_member_number_tv"));
        assertEquals("{\"role\":0}", gus.roomMessage().getExtend());
        // the server took it: the list opened again has no one
        screens.click("custom_actionbar_home_iv").click("voice_room_menu_view").clickRow("voice_room_menu_list_rv", 1);
        // The screen is reopened so that the count comes from the server rather than from the
        // removal done on screen.
        assertEquals(0, list("swipe_content_view").getAdapter().getItemCount());
    }

    @Test
    public void ownerPutsASeatedGuestOnTheRoomsBlacklistAndTakesThemOffIt() {
        enterOwnRoom();
        IVoiceLiveRoom room = VoiceLiveManager.getInstance().getLiveRoom();
        Peer hal = Peer.register(server, String.valueOf(++sMobile), "Hal", 1);
        hal.enterRoom(room.getRoomId());
        assertTrue(hal.takeSeat(2));
        assertEquals(hal.uid(), seatShown(2, hal.uid()));

        // the seated guest's card: silenced, off the seat, and told
        screens.clickRow("voice_room_seat_view", 1).click("voice_room_operation_mute_audio_iv")
                .click("android:button1");
        assertTrue(room.isUserSilent(hal.uid()));
        // Silencing Hal also takes him off his seat.
        assertEquals(0, room.getSeatUser(2));
        assertEquals("-", seatText(2));
        VoiceLiveMessage silenced = hal.channelMessage();
        assertEquals(9, silenced.getCmd());
        assertTrue(silenced.getExtend(), silenced.getExtend().contains("\"state\":1"));
        // the server keeps them off the seats
        assertFalse(hal.takeSeat(3));

        // from the room's guests, taken off the list again
        screens.click("voice_room_guest_btn");
        // The newest guest is the last row, as when kicking.
        screens.clickRow("voice_room_guest_list_rv", list("voice_room_guest_list_rv").getAdapter().getItemCount() - 1);
        screens.click("voice_room_operation_mute_audio_iv").click("android:button1");
        assertFalse(room.isUserSilent(hal.uid()));
        // Taking Hal off the list sends the opposite state, and he may sit again.
        assertTrue(hal.channelMessage().getExtend().contains("\"state\":-1"));
        assertTrue(hal.takeSeat(3));
    }

    /** The day's sign-in, once for the class's user: 100 gold. */
    private void signIn() {
        // The reward is taken only once per class. A second sign-in would not add the 100 gold the
        // theme test counts on.
        if (!sSignedIn) {
            screens.start(new Intent("com.zennono.hula.action.SignBonusActivity"));
            screens.click("sign_bonus_item_receive_tv").click("custom_actionbar_home_iv");
            sSignedIn = true;
        }
    }

    /**
     * The user's own room, made through the user's room list the first time; the room level
     * offered first is the free one.
     */
    private void enterOwnRoom() {
        screens.start(new Intent("com.zennono.hula.action.VoiceRoomListActivity"));
        screens.clickRow("swipe_content_view", 0);
        assertEquals(screens.describe(), "VoiceUserRoomListActivity", screens.topName());
        // Row 1 is the own room once one exists (view type 2); otherwise it is the way to make
        // one, which leads to the create screen below.
        boolean made = ((RecyclerView) screens.view("swipe_content_view")).getAdapter().getItemViewType(1) == 2;
        screens.clickRow("swipe_content_view", 1);
        if (!made) {
            assertEquals(screens.describe(), "CreateVoiceRoomActivity", screens.topName());
            // The level offered first allows up to 50 users online.
            assertEquals("Online users: up to 50", text("voice_room_online_users_limit_tv"));
            screens.click("create_voice_room_confirm_button");
        }
        // the microphone, once
        if (!screens.topName().equals("VoiceLiveRoomActivity")) {
            screens.allow();
        }
        assertEquals(screens.describe(), "VoiceLiveRoomActivity", screens.topName());
    }

    /**
     * The room's messages shown once as many as expected came back from the signalling cloud
     * (its events come on a thread of their own), or after two seconds.
     */
    private int messagesShown(int expected) {
        // The loop ends as soon as the count is reached, or after two seconds; the count is then
        // returned as it stands, so a shortfall fails the caller's assert with the real number.
        long end = System.currentTimeMillis() + 2000;
        while (list("voice_room_message_view").getAdapter().getItemCount() < expected
                && System.currentTimeMillis() < end) {
            screens.settle();
        }
        return list("voice_room_message_view").getAdapter().getItemCount();
    }

    /** The room's guests, shown once as many as expected joined its channel, or after two seconds. */
    private int guestsShown(int expected) {
        long end = System.currentTimeMillis() + 2000;
        while (VoiceLiveManager.getInstance().getLiveRoom().getGuestNum() < expected
                && System.currentTimeMillis() < end) {
            screens.settle();
        }
        // The returned value is parsed from the label, not taken from the room, so the label is
        // what gets checked.
        return Integer.parseInt(text("voice_room_guest_number_view"));
    }

    /** The user on a seat of the room, once it is the one expected, or after two seconds. */
    private int seatShown(int seat, int expected) {
        long end = System.currentTimeMillis() + 2000;
        while (VoiceLiveManager.getInstance().getLiveRoom().getSeatUser(seat) != expected
                && System.currentTimeMillis() < end) {
            screens.settle();
        }
        // One more settle after the seat matches, so that the seat's view is drawn before seatText
        // reads it.
        screens.settle();
        return VoiceLiveManager.getInstance().getLiveRoom().getSeatUser(seat);
    }

    /** The name a seat (1 to 8) shows. */
    private String seatText(int seat) {
        // Seats 1 to 8 are views 0 to 7, so seat 2 is view 1.
        return ((TextView) screens.views("voice_room_seat_text_view").get(seat - 1)).getText().toString();
    }

    private String text(String idName) {
        return ((TextView) screens.view(idName)).getText().toString();
    }

    private RecyclerView list(String idName) {
        return (RecyclerView) screens.view(idName);
    }
}
