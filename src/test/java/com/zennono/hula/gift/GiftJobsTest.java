package com.zennono.hula.gift;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.TextView;

import com.zennono.hula.JobsTest;
import com.zennono.hula.Peer;
import com.zennono.hula.core.AppData;
import com.zennono.hula.core.tools.Prefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Gifts to a friend (a Peer of the same server) from the chat with her, paid with the gold the
 * app's sign-in bonus gives, and the gift records and rankings that count them.
 */
@RunWith(RobolectricTestRunner.class)
public class GiftJobsTest extends JobsTest {

    /**
     * Two numbers are used per test: the giver's and the receiver's.
     */
    private static long sMobile = 5553700;

    @Test
    public void roseForAFriendIsPaidWithTheSignInGoldTheShortfallLeadsToAndReachesHerGiftsAndRecord() {
        Peer bea = friends("Ann", "Bea");
        giftScreenForTheFriend();
        // no gold yet: the gift is not sent, and the prompt leads to the tasks
        screens.click("gift_item_send_tv", 0).click("confirm_ok_btn");
        assertEquals("Not enough gold", text("assets_prompt_content_tv"));
        screens.click("assets_prompt_left_btn");
        assertEquals(screens.describe(), "TaskListActivity", screens.topName());
        screens.click("task_sign_view").click("sign_bonus_item_receive_tv").back().back();
        // Day one of the sign-in bonus gives 100 gold.
        assertEquals(100, AppData.getGold());

        // today's confirmation was given: the Rose (50 gold, 5 charm) goes at once
        screens.click("gift_item_send_tv", 0);
        assertEquals(screens.describe(), "ChatRoomActivity", screens.topName());
        // 100 less the Rose's 50.
        assertEquals(50, AppData.getGold());
        assertEquals("Rose", text("chat_item_right_gift_desc_tv"));
        assertEquals("+5", text("chat_item_right_gift_score_tv"));

        // her home page, opened again, shows the Rose among her gifts
        screens.back().back().clickRow("swipe_content_view", 2);
        assertEquals("1", text("user_gift_item_number_tv"));

        // her gifts screen, with the app logged in as her (a new install: no items synced yet)
        Prefs.saveItemVersion(0);
        logInAs(bea);
        screens.click("main_tab_personal_tv").click("personal_page_gift_view");
        assertEquals("Ann sent you 1 Rose", text("gift_record_title_tv"));
        assertEquals("+5", text("gift_record_score_tv"));
        screens.click("base_fragment_right_tab_tv");
        assertEquals("Ann", text("gift_item_name_tv"));
        assertEquals("5", text("gift_item_charm_tv"));
    }

    @Test
    public void flowersForAFriendRankTheGiverAndTheReceiverWithTheirCharm() {
        friends("Cat", "Dan");
        screens.start(new Intent("com.zennono.hula.action.SignBonusActivity"));
        // This gives 100 gold to spend, as in the first test.
        screens.click("sign_bonus_item_receive_tv").back();
        giftScreenForTheFriend();
        // six flowers: 60 gold, 6 charm, more than any other gift of the class
        screens.type("send_gift_flower_number_et", "6").click("send_gift_flower_button_tv").click("confirm_ok_btn");
        // 100 less 60 for six flowers at 10 each.
        assertEquals(40, AppData.getGold());

        // The second tab ranks the user first as the giver. The third lists the receiver.
        screens.start(new Intent("com.zennono.hula.action.RankingListActivity")).click("ranking_tab_view_2");
        assertEquals("Cat", text("ranking_self_name_tv"));
        assertEquals("No.1", text("ranking_self_rank_title_tv"));
        assertEquals("6", text("ranking_self_charm_tv"));
        screens.click("ranking_tab_view_3");
        assertEquals("Dan", text("ranking_item_name_tv"));
        assertEquals("6", text("ranking_item_charm_tv"));
    }

    /** Two new users, friends, the app logged in as the first; gives the second. */
    private Peer friends(String giver, String receiver) {
        Peer app = Peer.register(server, String.valueOf(++sMobile), giver, 2);
        Peer friend = Peer.register(server, String.valueOf(++sMobile), receiver, 2);
        // 1000 is the server's success code: the receiver asks, and the giver accepts.
        assertEquals(1000, friend.apply(app.uid(), "Hi").getCode());
        assertEquals(1000, app.accept(friend.uid()).getCode());
        logInAs(app);
        return friend;
    }

    /** The friend's home page from the contacts, the chat with her and its options' gift. */
    private void giftScreenForTheFriend() {
        // the contacts' header, the letter, the friend
        screens.click("main_tab_contacts_tv").clickRow("swipe_content_view", 2);
        assertEquals(screens.describe(), "HomePageActivityV2", screens.topName());
        // Row 5 of the chat's more options opens the gift screen.
        screens.click("home_page_right_btn").click("chat_more_switch_iv").clickRow("chat_room_more_option_rv", 5);
        assertEquals(screens.describe(), "SendGiftActivity", screens.topName());
    }

    private String text(String idName) {
        return ((TextView) screens.view(idName)).getText().toString();
    }
}
