package com.zennono.hula.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;

import com.zennono.hula.JobsTest;
import com.zennono.hula.Peer;
import com.zennono.hula.contact.synchro.FriendsManager;
import com.zennono.hula.core.api2.Calls;
import com.zennono.hula.core.db.mgt.FriendDBManager;
import com.zennono.hula.core.db.model.ChatMember;
import com.zennono.hula.core.db.model.IMContent;
import com.zennono.hula.core.db.model.IMExtend;
import com.zennono.hula.core.db.model.IMMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * A group's jobs with other users (Peers of the same server): its members added, removed and
 * reminded with @, its ownership handed over, and a name card shared into it.
 */
@RunWith(RobolectricTestRunner.class)
public class GroupJobsTest extends JobsTest {

    /**
     * The sixteen peers of this class take the numbers 5552601 to 5552616.
     */
    private static long sMobile = 5552600;

    @Test
    public void theOwnerAddsAFriendToTheGroupAndRemovesHimAgain() {
        Peer bea = peer("Bea");
        Peer dan = peer("Dan");
        Peer ann = peer("Ann");
        // Dan becomes Ann's friend before the group is made, so he is among the contacts she can
        // invite.
        befriend(ann, dan);
        String gid = bea.makeGroup("Walkers", List.of(ann.uid()));
        // Bea hands the group to Ann, so the app's user is its owner and the grid has the remove
        // entry.
        assertEquals(1000, bea.handOver(ann.uid()).getCode());
        openGroupInfo(ann, bea, gid);

        // the grid ends in the invite (-1) and, for the owner, the remove (-2) entries
        screens.clickRow("chat_info_member_gv", entry(-1));
        assertEquals(screens.describe(), "SelectContactsActivity", screens.topName());
        clickRowWith("select_contacts_list_rv", "Dan");
        screens.click("custom_actionbar_menu_tv");
        assertEquals(screens.describe(), "ChatInfoActivity", screens.topName());
        assertTrue(ChatViews.memberIds(screens).toString(), ChatViews.memberIds(screens).contains(dan.uid()));
        // Both the added member and a member already in the group get the event. Its args are
        // Ann's uid, then Dan's.
        assertEquals(List.of(List.of(ann.uid()), List.of(dan.uid())), args(event(dan, 2001)));
        assertEquals(List.of(List.of(ann.uid()), List.of(dan.uid())), args(event(bea, 2001)));

        screens.clickRow("chat_info_member_gv", entry(-2));
        assertEquals(screens.describe(), "ChatGroupMemberListActivity", screens.topName());
        // a member is picked by the check on its row (the row itself opens the home page)
        row("chat_group_remove_member_list_rv", "Dan").findViewById(ChatViews.id(screens, "chat_remove_member_check_iv"))
                .performClick();
        screens.settle().click("custom_actionbar_menu_tv");
        assertEquals(screens.describe(), "ChatInfoActivity", screens.topName());
        assertFalse(ChatViews.memberIds(screens).toString(), ChatViews.memberIds(screens).contains(dan.uid()));
        // The member who was removed gets event 2016 and the member who stays gets 2002, each
        // naming Dan alone.
        assertEquals(List.of(List.of(dan.uid())), args(event(dan, 2016)));
        assertEquals(List.of(List.of(dan.uid())), args(event(bea, 2002)));
    }

    @Test
    public void theOwnerHandsTheGroupOverFromItsManagement() {
        Peer bea = peer("Bea");
        Peer ann = peer("Ann");
        String gid = bea.makeGroup("Walkers", List.of(ann.uid()));
        assertEquals(1000, bea.handOver(ann.uid()).getCode());
        openGroupInfo(ann, bea, gid);

        screens.click("chat_info_group_manager_rl");
        assertEquals(screens.describe(), "ChatGroupManagerActivity", screens.topName());
        screens.click("chat_group_owner_transfer_rl");
        assertEquals(screens.describe(), "ChatGroupOwnerTransferActivity", screens.topName());
        row("chat_group_transfer_list_rv", "Bea").performClick();
        // The hand-over is confirmed with the dialog's positive button.
        screens.settle().click("android:button1");
        assertEquals(screens.describe(), "ChatInfoActivity", screens.topName());
        // Bea is told of the hand-over by event 2014, which names her alone.
        assertEquals(List.of(List.of(bea.uid())), args(event(bea, 2014)));
        // no longer the owner: no management, no remove entry
        assertFalse(screens.view("chat_info_group_manager_rl").isShown());
        // entry returns -1 when the grid has no remove entry.
        assertEquals(-1, entry(-2));
    }

    @Test
    public void aMemberRemindedWithAtGetsItAndAnAtOfTheUserShowsOnTheMessagePage() {
        Peer bea = peer("Bea");
        Peer cat = peer("Cat");
        Peer ann = peer("Ann");
        String gid = bea.makeGroup("Walkers", List.of(ann.uid(), cat.uid()));
        logInAs(ann);
        assertEquals(1000, bea.say(gid, 2, "Hi all"));
        RecyclerView list = (RecyclerView) screens.view("message_page_list_rv");
        Calls.await(() -> screens.settle() != null && list.getAdapter().getItemCount() == 2);
        screens.clickRow("message_page_list_rv", 0);

        // an '@' typed opens the members to remind; the one picked is put in the text
        screens.type("chat_message_input_et", "@");
        assertEquals(screens.describe(), "ChatGroupRemindActivity", screens.topName());
        row("chat_group_remind_member_rv", "Cat").performClick();
        screens.settle();
        assertEquals(screens.describe(), "ChatRoomActivity", screens.topName());
        EditText input = (EditText) screens.view("chat_message_input_et");
        // The text is appended after the "@Cat" the picker put in, not typed over it.
        input.append("lunch?");
        screens.click("chat_message_send_tv");
        IMMessage reminder = said(cat, gid, ann.uid());
        // Any whitespace may follow the name.
        assertTrue(reminder.getContent(), reminder.getContent().matches("@Cat\\s*lunch\\?"));
        IMExtend extend = reminder.getIMExtend();
        // The @ list holds Cat alone, by uid.
        assertEquals(1, extend.getAtList().length);
        assertEquals(cat.uid(), extend.getAtList()[0]);

        // Cat's @ of the user marks the group's row while it is unread
        screens.back();
        assertEquals(screens.describe(), "MainActivity", screens.topName());
        // Cat's message carries the user's uid as its @.
        assertEquals(1000, cat.sayAt(gid, "@Ann are you in?", ann.uid()));
        // The wait is for the row to show Cat's message. The start of that message must then be
        // the mention mark.
        Calls.await(() -> screens.settle() != null
                && ChatViews.text(screens, list, "message_item_content_tv").endsWith("are you in?"));
        assertTrue(ChatViews.text(screens, list, "message_item_content_tv"),
                ChatViews.text(screens, list, "message_item_content_tv").startsWith("[Someone mentioned you]"));
    }

    @Test
    public void aFriendsNameCardSharedIntoAGroupPickedFromTheGroupsReachesItsMember() {
        Peer bea = peer("Bea");
        Peer dan = peer("Dan");
        Peer ann = peer("Ann");
        befriend(ann, dan);
        String gid = bea.makeGroup("Walkers", List.of(ann.uid()));
        logInAs(ann);
        FriendsManager.getInstance().sync();
        Calls.await(() -> FriendDBManager.getInstance().getFriendList(ann.uid()).size() == 1);
        assertEquals(1000, bea.say(gid, 2, "Hi all"));
        // Dan writes after Bea, so his chat is the first row, which is checked next.
        assertEquals(1000, dan.say(String.valueOf(ann.uid()), 1, "Hi Ann"));
        RecyclerView list = (RecyclerView) screens.view("message_page_list_rv");
        Calls.await(() -> screens.settle() != null && list.getAdapter().getItemCount() == 3);
        screens.clickRow("message_page_list_rv", 0);
        assertEquals(String.valueOf(dan.uid()), screens.top().getIntent().getStringExtra("chat_id"));

        // Dan's home page shares his card: a chat to send it to, here a group of the user's
        screens.click("chat_item_icon_iv");
        assertEquals(screens.describe(), "HomePageActivityV2", screens.topName());
        // The first item of the home page menu shares the card.
        screens.click("home_page_menu_iv").clickRow("popup_window_item_lv", 0);
        assertEquals(screens.describe(), "SelectTargetActivity", screens.topName());
        screens.click("select_target_header_tv");
        assertEquals(screens.describe(), "SelectContactsActivity", screens.topName());
        screens.click("select_group_item_tv");
        assertEquals(screens.describe(), "SelectChatGroupActivity", screens.topName());
        clickRowWith("select_chat_group_list_rv", "Walkers");
        assertEquals(screens.describe(), "SelectTargetActivity", screens.topName());
        screens.click("chat_to_confirm_tv");

        // The card reaches Bea in the group, sent by Ann.
        IMMessage card = said(bea, gid, ann.uid());
        // The card has content type 11, with Dan's uid in its JSON extend.
        assertEquals(11, card.getContentType());
        assertTrue(card.getExtend(), card.getExtend().contains("\"uid\":" + dan.uid()));
    }

    @Test
    public void aMemberTheOwnerRemovesLosesTheGroupsInfoInItsOpenChat() {
        Peer bea = peer("Bea");
        Peer ann = peer("Ann");
        String gid = bea.makeGroup("Walkers", List.of(ann.uid()));
        logInAs(ann);
        assertEquals(1000, bea.say(gid, 2, "Hi all"));
        RecyclerView list = (RecyclerView) screens.view("message_page_list_rv");
        Calls.await(() -> screens.settle() != null && list.getAdapter().getItemCount() == 2);
        screens.clickRow("message_page_list_rv", 0);
        // While Ann is a member, the chat shows the info menu.
        assertTrue(screens.view("custom_actionbar_menu_iv").isShown());

        assertEquals(1000, bea.remove(ann.uid()).getCode());
        // Once Bea removes Ann, the menu is hidden while the chat room stays on top.
        Calls.await(() -> screens.settle() != null && !screens.view("custom_actionbar_menu_iv").isShown());
        assertEquals(screens.describe(), "ChatRoomActivity", screens.topName());
    }

    @Test
    public void aNameCardSharedToAFriendPickedFromTheContactsReachesHer() {
        Peer bea = peer("Bea");
        Peer dan = peer("Dan");
        Peer ann = peer("Ann");
        befriend(ann, bea);
        befriend(ann, dan);
        logInAs(ann);
        FriendsManager.getInstance().sync();
        Calls.await(() -> FriendDBManager.getInstance().getFriendList(ann.uid()).size() == 2);
        assertEquals(1000, dan.say(String.valueOf(ann.uid()), 1, "Hi Ann"));
        RecyclerView list = (RecyclerView) screens.view("message_page_list_rv");
        Calls.await(() -> screens.settle() != null && list.getAdapter().getItemCount() == 2);
        screens.clickRow("message_page_list_rv", 0).click("chat_item_icon_iv");
        screens.click("home_page_menu_iv").clickRow("popup_window_item_lv", 0);
        screens.click("select_target_header_tv");
        assertEquals(screens.describe(), "SelectContactsActivity", screens.topName());
        // one friend is picked by a tap (the screen picks one alone here)
        clickRowWith("select_contacts_list_rv", "Bea");
        assertEquals(screens.describe(), "SelectTargetActivity", screens.topName());
        screens.click("chat_to_confirm_tv");

        // null means Bea may get the card in any chat, as long as it comes from Ann.
        IMMessage card = said(bea, null, ann.uid());
        assertEquals(11, card.getContentType());
        assertTrue(card.getExtend(), card.getExtend().contains("\"uid\":" + dan.uid()));
    }

    /**
     * The app logs in as the user and opens the group's info from its chat, the peer's message in it
     * (its row above the system notifications').
     */
    private void openGroupInfo(Peer user, Peer member, String gid) {
        logInAs(user);
        FriendsManager.getInstance().sync();
        // The peer's message gives the page the chat's row, so with the notifications' row there
        // are two.
        assertEquals(1000, member.say(gid, 2, "Hi all"));
        RecyclerView list = (RecyclerView) screens.view("message_page_list_rv");
        Calls.await(() -> screens.settle() != null && list.getAdapter().getItemCount() == 2);
        screens.clickRow("message_page_list_rv", 0).click("custom_actionbar_menu_iv");
        assertEquals(screens.describe(), "ChatInfoActivity", screens.topName());
    }

    private static void befriend(Peer user, Peer friend) {
        assertEquals(1000, friend.apply(user.uid(), "hi").getCode());
        assertEquals(1000, user.accept(friend.uid()).getCode());
    }

    /** The next group event of that number the peer is sent (other messages passed over). */
    private static IMContent event(Peer peer, int number) {
        // Messages passed over here are consumed, so a test must read a peer's events in the order
        // they were sent.
        while (true) {
            IMMessage next = peer.receive();
            // A null from receive fails the test instead of looping.
            assertTrue("no event " + number, next != null);
            // a group's event is a message of content type 9 whose content holds its number
            if (next.getContentType() == 9) {
                IMContent content = next.getIMContent();
                content.parseExtend();
                if (content.getEvent() == number) {
                    return content;
                }
            }
        }
    }

    /** The next message the peer gets in that chat (null: in any) from that user. */
    private static IMMessage said(Peer peer, String chatId, int from) {
        while (true) {
            IMMessage next = peer.receive();
            assertTrue("nothing said in " + chatId, next != null);
            if ((chatId == null || chatId.equals(next.getChatId())) && next.getFrom() == from) {
                return next;
            }
        }
    }

    private static List<List<Integer>> args(IMContent content) {
        List<List<Integer>> args = new ArrayList<>();
        // The arg arrays become lists so that assertEquals compares them by value, since arrays
        // are compared by identity.
        for (int[] arg : content.getArgs()) {
            List<Integer> ids = new ArrayList<>();
            for (int uid : arg) {
                ids.add(uid);
            }
            args.add(ids);
        }
        return args;
    }

    /** The position of the info grid's entry of that mid, -1 if it has none. */
    private int entry(int mid) {
        GridView grid = (GridView) screens.view("chat_info_member_gv");
        for (int i = 0; i < grid.getCount(); i++) {
            if (((ChatMember) grid.getAdapter().getItem(i)).getMid() == mid) {
                return i;
            }
        }
        return -1;
    }

    /** The row of the list that shows that text, once the list has rows. */
    private View row(String listId, String text) {
        RecyclerView list = (RecyclerView) screens.view(listId);
        // The rows arrive after the screen shows. The wait is only for some row, and rowWith then
        // fails if no row shows the text.
        Calls.await(() -> screens.settle() != null && list.getAdapter().getItemCount() > 0);
        return ChatViews.row(list, ChatViews.rowWith(screens, listId, text));
    }

    private void clickRowWith(String listId, String text) {
        // Unlike the clickRowWith in ChatWithFriendJobsTest, this taps the row's own view and then
        // lets the screens settle.
        row(listId, text).performClick();
        screens.settle();
    }

    private static Peer peer(String name) {
        return Peer.register(server, String.valueOf(++sMobile), name, 2);
    }

}
