package com.zennono.hula.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.zennono.hula.JobsTest;
import com.zennono.hula.Peer;
import com.zennono.hula.Screens;
import com.zennono.hula.app.EntryJobsTest;
import com.zennono.hula.core.App;
import com.zennono.hula.core.AppData;
import com.zennono.hula.core.api2.Calls;
import com.zennono.hula.core.db.model.IMMessage;
import com.zennono.hula.core.utils.JsonUtils;
import com.zennono.hula.live.voiceLive.VoiceLiveManager;
import com.zennono.hula.live.voiceLive.VoiceLiveMessage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Gifts in a voice room, between the room's owner (the app's user, its gold from the day's
 * sign-in) and a guest (a Peer), against the stand-in server. The room's single gift costs 10 gold
 * and is worth 1 charm.
 */
@RunWith(RobolectricTestRunner.class)
public class RoomGiftJobsTest extends JobsTest {

    private static final String MOBILE = "5553501";
    /**
     * Static, so only the first test registers and collects the sign-in gold; the later tests
     * relaunch the app as that same user.
     */
    private static boolean sRegistered;
    /** The guests' phone numbers, one more for each. */
    private static int sMobile = 5553600;

    @Before
    public void logIn() throws Exception {
        if (!sRegistered) {
            screens = EntryJobsTest.registerByPhone(server, MOBILE);
            // The day's sign-in bonus is where the owner's gold for the gifts comes from.
            screens.start(new Intent("com.zennono.hula.action.SignBonusActivity"));
            screens.click("sign_bonus_item_receive_tv").click("custom_actionbar_home_iv");
            sRegistered = true;
        } else {
            screens = new Screens().relaunch(null);
        }
        assertEquals(screens.describe(), "MainActivity", screens.topName());
        // Room steps wait until the app reports it is connected.
        Calls.await(App::isConnected);
    }

    @After
    public void leaveRoom() {
        // Each test leaves the room so the next one enters it afresh through guestInOwnRoom.
        VoiceLiveManager.getInstance().exitLiveRoom();
    }

    @Test
    public void ownerGivesAGuestAGiftThatBothSeeInTheRoom() {
        Peer bea = guestInOwnRoom("Bea");
        // Gold and message count are taken as a baseline, since the room keeps messages from
        // earlier tests.
        int gold = AppData.getGold();
        int shown = list("voice_room_message_view").getAdapter().getItemCount();
        giftWindowForTheNewestGuest();
        assertEquals("Bea", text("voice_room_gift_target_tv"));
        screens.click("voice_room_send_gift_btn");

        // One gift at 10 gold: the gold held falls by exactly 10.
        assertEquals(gold - 10, AppData.getGold());
        // One new row, the gift message, is expected on top of the baseline.
        awaitMessages(shown + 1);
        assertEquals("Bea", text("voice_room_gift_msg_target_tv"));
        assertEquals("x1", text("voice_room_gift_msg_number_iv"));
        // the guest sees it in the room's messages, and the server tells her over the socket
        VoiceLiveMessage told = bea.roomGift();
        assertEquals(AppData.getUid().intValue(), told.getFrom());
        assertEquals(bea.uid(), JsonUtils.getInt(told.getExtend(), "target"));
        // Item 1 is the room's single gift.
        assertEquals(1, JsonUtils.getInt(told.getContent(), "iid"));
        IMMessage barrage = bea.receive();
        assertEquals(bea.uid(), JsonUtils.getInt(barrage.getExtend(), "fuid"));
        assertEquals(VoiceLiveManager.getInstance().getRid(), JsonUtils.getInt(barrage.getExtend(), "lrid"));
    }

    @Test
    public void roomRankingListsAGuestWhoGaveTheOwnerAGiftWithItsCharm() {
        Peer cal = guestInOwnRoom("Cal");
        cal.signIn();
        int shown = list("voice_room_message_view").getAdapter().getItemCount();
        // 1000 is the code the test takes as success; 10 of gift 1 to the owner, after Cal's own
        // sign-in for gold.
        assertEquals(1000, cal.giftInRoom(AppData.getUid(), 1, 10).getCode());
        awaitMessages(shown + 1);
        assertTrue(screens.describe(), screens.describe().contains("voice_room_msg_title_view \"Cal\""));

        // the room's ranking is fetched as the room is entered: out and in again
        screens.click("voice_room_exit_view").click("voice_room_exit_button_view");
        // Row 1 opens the user's own room, as in guestInOwnRoom.
        screens.clickRow("swipe_content_view", 1);
        screens.click("voice_room_ranking_btn");
        assertEquals(screens.describe(), "VoiceRoomRankingActivity", screens.topName());
        // today's givers: Cal first with the ten gifts' charm
        assertEquals("Cal", text("voice_room_ranking_item_name_tv"));
        // Ten gifts at 1 charm each give 10 charm.
        assertEquals("10", text("voice_room_ranking_item_charm_tv"));
    }

    @Test
    public void aGiftBeyondTheGoldHeldIsNotSentAndTheUserIsToldHowToGetGold() {
        guestInOwnRoom("Dee");
        int gold = AppData.getGold();
        int shown = list("voice_room_message_view").getAdapter().getItemCount();
        giftWindowForTheNewestGuest();
        // 1314 of them: 13140 gold
        screens.click("voice_room_gift_number_btn");
        screens.clickRow("voice_room_gift_number_rv", list("voice_room_gift_number_rv").getAdapter().getItemCount() - 1);
        screens.click("voice_room_send_gift_btn");

        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.gold_not_enough_tip),
                text("assets_prompt_content_tv"));
        // A refused gift leaves the gold untouched and adds no message.
        assertEquals(gold, AppData.getGold());
        assertEquals(shown, list("voice_room_message_view").getAdapter().getItemCount());
    }

    /** The user's own room (made the first time), a new guest in it whom the owner sees arrive. */
    private Peer guestInOwnRoom(String name) {
        screens.start(new Intent("com.zennono.hula.action.VoiceRoomListActivity"));
        screens.clickRow("swipe_content_view", 0);
        // View type 2 at row 1 means the room already exists; otherwise creating it has to be
        // confirmed.
        boolean made = list("swipe_content_view").getAdapter().getItemViewType(1) == 2;
        screens.clickRow("swipe_content_view", 1);
        if (!made) {
            screens.click("create_voice_room_confirm_button");
        }
        // the microphone, once for each start of the app
        if (!screens.topName().equals("VoiceLiveRoomActivity")) {
            // Until the permission is granted, the room screen is not on top, so the prompt is
            // allowed first.
            screens.allow();
        }
        assertEquals(screens.describe(), "VoiceLiveRoomActivity", screens.topName());
        // The guest count is read before the guest enters, so the wait below ends only on her
        // arrival.
        int guests = VoiceLiveManager.getInstance().getLiveRoom().getGuestNum();
        // Each call takes the next number, so every guest is a new user.
        Peer guest = Peer.register(server, String.valueOf(++sMobile), name, 2);
        guest.enterRoom(VoiceLiveManager.getInstance().getRid());
        Calls.await(() -> VoiceLiveManager.getInstance().getLiveRoom().getGuestNum() > guests);
        screens.settle();
        return guest;
    }

    /** The newest guest's card (the guest list's last row), then its gift button: the gift window for them. */
    private void giftWindowForTheNewestGuest() {
        screens.click("voice_room_guest_btn");
        screens.clickRow("voice_room_guest_list_rv", list("voice_room_guest_list_rv").getAdapter().getItemCount() - 1);
        screens.click("voice_room_action_gift_view");
    }

    /** Waits for the messages that come back from the signalling cloud (on a thread of its own). */
    private void awaitMessages(int count) {
        // At least the count, not exactly, since other room messages can arrive as well.
        Calls.await(() -> list("voice_room_message_view").getAdapter().getItemCount() >= count);
        screens.settle();
    }

    private String text(String idName) {
        return ((TextView) screens.view(idName)).getText().toString();
    }

    private RecyclerView list(String idName) {
        return (RecyclerView) screens.view(idName);
    }
}
