package com.zennono.hula.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.zennono.hula.JobsTest;
import com.zennono.hula.Peer;
import com.zennono.hula.Screens;
import com.zennono.hula.core.App;
import com.zennono.hula.core.api2.Calls;
import com.zennono.hula.contact.synchro.FriendsManager;
import com.zennono.hula.core.db.mgt.FriendDBManager;
import com.zennono.hula.core.db.mgt.IMChatDBManager;
import com.zennono.hula.core.db.model.ChatMember;
import com.zennono.hula.core.db.model.IMContent;
import com.zennono.hula.core.db.model.IMMessage;
import com.zennono.hula.core.ui.widgets.SwitchButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

/**
 * The chat's jobs with a second user (a Peer of the same server): the message page and the chat
 * room as the app shows them after a log-in, the peer's messages coming over the socket.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatWithFriendJobsTest extends JobsTest {

    /**
     * The seventeen peers of this class take the numbers 5552401 to 5552417, which stay below
     * GroupJobsTest's 5552601.
     */
    private static long sMobile = 5552400;

    @Test
    public void aMessageAddsItsChatToTheMessagePageWithItsUnreadCountWhichOpeningTheChatClears() {
        Peer bea = peer("Bea");
        Peer ann = peer("Ann");
        logIn(ann);
        RecyclerView list = (RecyclerView) screens.view("message_page_list_rv");
        // a new user's page holds the system notifications' row alone (their welcome)
        assertEquals(1, list.getAdapter().getItemCount());

        assertEquals(1000, bea.say(String.valueOf(ann.uid()), 1, "Hi Ann"));
        assertEquals(1000, bea.say(String.valueOf(ann.uid()), 1, "Are you there?"));
        // Two messages make the row's unread count "2", and the row's content is the later
        // message.
        Calls.await(() -> screens.settle() != null && list.getAdapter().getItemCount() == 2
                && "2".equals(text(list, "message_item_count_tv")));
        assertEquals("Are you there?", text(list, "message_item_content_tv"));

        screens.clickRow("message_page_list_rv", 0);
        assertEquals(screens.describe(), "ChatRoomActivity", screens.topName());
        assertEquals(2, ((RecyclerView) screens.view("chat_room_message_list_rv")).getAdapter().getItemCount());
        screens.back();
        assertEquals(screens.describe(), "MainActivity", screens.topName());
        // The chat has been opened, so its unread count is hidden. The row is laid out again after
        // the back.
        assertEquals(View.GONE, row(list).findViewById(id("message_item_count_tv")).getVisibility());
    }

    @Test
    public void messagesSentWhileTheUserWasLoggedOutArriveAtTheNextLogIn() {
        Peer bea = peer("Bea");
        Peer ann = peer("Ann");
        ann.logOut();
        // the server keeps them until Ann's app asks after its log-in
        assertEquals(1000, bea.say(String.valueOf(ann.uid()), 1, "Missed you"));
        String gid = bea.makeGroup("Walkers", List.of(ann.uid()));
        assertEquals(1000, bea.say(gid, 2, "Walk at six"));
        logIn(ann);
        RecyclerView list = (RecyclerView) screens.view("message_page_list_rv");
        // There are three rows: Bea's chat, the group's chat and the notifications'.
        Calls.await(() -> screens.settle() != null && list.getAdapter().getItemCount() == 3);
        // Each chat holds the one message sent while Ann was logged out.
        assertEquals(1, IMChatDBManager.getInstance().getItem(ann.uid(), String.valueOf(bea.uid())).getUnreadCount());
        assertEquals(1, IMChatDBManager.getInstance().getItem(ann.uid(), gid).getUnreadCount());
        // Bea's row, titled by her uid at first, by her name once the app has fetched her
        Calls.await(() -> screens.settle() != null && row(list) != null && shows(list, "Bea"));
    }

    @Test
    public void aReplyTypedInTheChatReachesTheFriend() {
        Peer bea = peer("Bea");
        Peer ann = peer("Ann");
        logIn(ann);
        assertEquals(1000, bea.say(String.valueOf(ann.uid()), 1, "Lunch?"));
        RecyclerView list = (RecyclerView) screens.view("message_page_list_rv");
        Calls.await(() -> screens.settle() != null && list.getAdapter().getItemCount() == 2);
        screens.clickRow("message_page_list_rv", 0);

        screens.type("chat_message_input_et", "Sure, at noon").click("chat_message_send_tv");
        IMMessage reply = bea.receive();
        assertEquals("Sure, at noon", reply.getContent());
        assertEquals(ann.uid(), reply.getFrom());
        // The list holds Bea's message and the reply.
        assertEquals(2, ((RecyclerView) screens.view("chat_room_message_list_rv")).getAdapter().getItemCount());
    }

    @Test
    public void aChatWithAFriendBecomesAGroupThatHearsTheAppsMessageAndItsNewName() {
        Peer bea = peer("Bea");
        Peer cat = peer("Cat");
        Peer ann = peer("Ann");
        // Each friendship is applied for by the friend and accepted by Ann before the app logs in.
        for (Peer friend : new Peer[] {bea, cat}) {
            assertEquals(1000, friend.apply(ann.uid(), "hi").getCode());
            assertEquals(1000, ann.accept(friend.uid()).getCode());
        }
        logIn(ann);
        // the friends come down as the contacts page (tab 1) fetches them when it shows
        FriendsManager.getInstance().sync();
        Calls.await(() -> FriendDBManager.getInstance().getFriendList(ann.uid()).size() == 2);
        assertEquals(1000, bea.say(String.valueOf(ann.uid()), 1, "Hi Ann"));
        RecyclerView list = (RecyclerView) screens.view("message_page_list_rv");
        Calls.await(() -> screens.settle() != null && list.getAdapter().getItemCount() == 2);
        screens.clickRow("message_page_list_rv", 0).click("custom_actionbar_menu_iv");
        assertEquals(screens.describe(), "ChatInfoActivity", screens.topName());

        // the members' grid ends in the invite entry (mid -1)
        GridView members = (GridView) screens.view("chat_info_member_gv");
        // The invite entry is the last in the grid.
        int invite = members.getCount() - 1;
        assertEquals(-1, ((ChatMember) members.getAdapter().getItem(invite)).getMid());
        screens.clickRow("chat_info_member_gv", invite);
        assertEquals(screens.describe(), "SelectContactsActivity", screens.topName());
        clickRowWith("select_contacts_list_rv", "Cat");
        // the screen opens the group's chat half a second after the server made the group
        screens.view("custom_actionbar_menu_tv").performClick();
        // The wait is for the group's chat to be stored. The main looper is then run one second
        // ahead, past the half-second delay, so the group's chat room is on top.
        Calls.await(() -> IMChatDBManager.getInstance().getList(ann.uid()).size() == 3);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        screens.settle();
        assertEquals(screens.describe(), "ChatRoomActivity", screens.topName());
        // Group chats open with chat_type 2, the type the peers send group messages with.
        assertEquals(2, screens.top().getIntent().getIntExtra("chat_type", 0));

        screens.type("chat_message_input_et", "Hi both").click("chat_message_send_tv");
        for (Peer member : new Peer[] {bea, cat}) {
            IMMessage message;
            // Messages that come before "Hi both", such as the group's events, are passed over.
            do {
                message = member.receive();
            } while (message != null && !"Hi both".equals(message.getContent()));
            // The message went to the group that the room is open on.
            assertEquals(screens.top().getIntent().getStringExtra("chat_id"), message.getChatId());
            assertEquals(ann.uid(), message.getFrom());
        }

        // the group's info: its three members, and a new name the members hear of
        screens.click("custom_actionbar_menu_iv");
        assertEquals(screens.describe(), "ChatInfoActivity", screens.topName());
        GridView group = (GridView) screens.view("chat_info_member_gv");
        List<Integer> uids = new ArrayList<>();
        // Every entry is collected, including the invite entry, so the check is containsAll rather
        // than equality.
        for (int i = 0; i < group.getCount(); i++) {
            uids.add(((ChatMember) group.getAdapter().getItem(i)).getMid());
        }
        assertTrue(uids.toString(), uids.containsAll(List.of(ann.uid(), bea.uid(), cat.uid())));
        screens.click("chat_info_group_name_rl");
        assertEquals(screens.describe(), "ChatGroupRenameActivity", screens.topName());
        screens.type("chat_group_rename_name_et", "Lunch club").click("custom_actionbar_menu_tv");
        assertEquals(screens.describe(), "ChatInfoActivity", screens.topName());
        assertEquals("Lunch club", ((TextView) screens.view("chat_info_group_name_tv")).getText().toString());
        // Cat's messages are read until one whose content carries event 2020. parseExtend is
        // called before getEvent is read, and a message with no content is passed over.
        IMContent notice;
        do {
            IMMessage next = cat.receive();
            assertTrue("no rename notice", next != null);
            notice = next.getIMContent();
            if (notice != null) {
                notice.parseExtend();
            }
        } while (notice == null || notice.getEvent() != 2020);
    }

    @Test
    public void aFriendsMessageIsForwardedToAnotherChat() {
        Peer bea = peer("Bea");
        Peer cat = peer("Cat");
        Peer ann = peer("Ann");
        logIn(ann);
        assertEquals(1000, cat.say(String.valueOf(ann.uid()), 1, "Hi Ann"));
        assertEquals(1000, bea.say(String.valueOf(ann.uid()), 1, "Meet at six"));
        RecyclerView list = (RecyclerView) screens.view("message_page_list_rv");
        // Bea wrote last, so her chat is the first row once that row shows her message.
        Calls.await(() -> screens.settle() != null && list.getAdapter().getItemCount() == 3
                && "Meet at six".equals(text(list, "message_item_content_tv")));
        screens.clickRow("message_page_list_rv", 0);

        // a long press on the message shows its menu, whose first option forwards it
        screens.view("chat_item_left_text_content_tv").performLongClick();
        screens.settle();
        // The menu's first item is checked to be "Forward" before it is tapped.
        assertEquals("Forward", ((TextView) ((ViewGroup) screens.view("common_menu_content_view"))
                .getChildAt(0).findViewById(id("common_menu_item_text_tv"))).getText().toString());
        screens.clickRow("common_menu_content_view", 0);
        assertEquals(screens.describe(), "SelectTargetActivity", screens.topName());
        clickRowWith("select_chat_list_rv", "Cat");
        screens.click("chat_to_confirm_tv");

        // The forwarded copy comes from Ann, not from Bea.
        IMMessage forwarded = cat.receive();
        assertEquals("Meet at six", forwarded.getContent());
        assertEquals(ann.uid(), forwarded.getFrom());
    }

    @Test
    public void theGroupsOwnerPostsItsNoticeKeepsItInTheGroupListAndSeesAMemberLeave() {
        Peer bea = peer("Bea");
        Peer cat = peer("Cat");
        Peer ann = peer("Ann");
        // Cat makes the group and then hands it over, so Ann, the app's user, owns it when she
        // posts the notice.
        String gid = cat.makeGroup("Walkers", List.of(ann.uid(), bea.uid()));
        assertEquals(1000, cat.handOver(ann.uid()).getCode());
        logIn(ann);
        assertEquals(1000, bea.say(gid, 2, "Hi all"));
        RecyclerView list = (RecyclerView) screens.view("message_page_list_rv");
        Calls.await(() -> screens.settle() != null && list.getAdapter().getItemCount() == 2);
        screens.clickRow("message_page_list_rv", 0).click("custom_actionbar_menu_iv");
        assertEquals(screens.describe(), "ChatInfoActivity", screens.topName());
        // The members are compared as a set because the grid's order is not relied on, and
        // memberIds drops the entries.
        assertEquals(Set.of(ann.uid(), bea.uid(), cat.uid()), new HashSet<>(memberIds()));

        // the notice goes to the members as a message to everyone
        screens.click("chat_info_group_notice_rl");
        assertEquals(screens.describe(), "ChatGroupNoticeActivity", screens.topName());
        // android:button1 is the dialog's positive button, which confirms the notice.
        screens.type("chat_group_notice_content_tv", "Walk at nine").click("custom_actionbar_menu_tv")
                .click("android:button1");
        assertEquals(screens.describe(), "ChatInfoActivity", screens.topName());
        // The notice is matched by the end of the content, where its text follows a newline.
        IMMessage notice;
        do {
            notice = bea.receive();
            assertTrue("no notice", notice != null);
        } while (!notice.getContent().endsWith("\nWalk at nine"));

        // a member who leaves is gone from the others' grid
        assertEquals(1000, cat.quit().getCode());
        Calls.await(() -> screens.settle() != null && !memberIds().contains(cat.uid()));

        // kept among the contacts, the group is in the group list
        screens.click("chat_info_keep_item_sw");
        // The first back goes from the info to the chat, the second from the chat to the main
        // screen.
        screens.back().back();
        screens.click("main_tab_contacts_tv").click("contact_chat_group_rl");
        assertEquals(screens.describe(), "ChatGroupListActivity", screens.topName());
        RecyclerView groups = (RecyclerView) screens.view("swipe_content_view");
        Calls.await(() -> screens.settle() != null && groups.getAdapter().getItemCount() == 1);
        assertTrue(shows(row(groups), "Walkers"));
    }

    @Test
    public void aGroupMutedAndPinnedInItsInfoStaysSoAndStaysAboveANewerChat() {
        Peer bea = peer("Bea");
        Peer ann = peer("Ann");
        String gid = bea.makeGroup("Quiet ones", List.of(ann.uid()));
        logIn(ann);
        assertEquals(1000, bea.say(gid, 2, "Hush"));
        RecyclerView list = (RecyclerView) screens.view("message_page_list_rv");
        Calls.await(() -> screens.settle() != null && list.getAdapter().getItemCount() == 2);
        screens.clickRow("message_page_list_rv", 0).click("custom_actionbar_menu_iv");
        // Both switches are turned on in the info, then the test goes back twice to the message
        // page.
        screens.click("chat_info_no_disturbing_sw").click("chat_info_top_item_sw").back().back();

        // Bea's message makes a newer chat, yet the pinned group must still be the first row.
        assertEquals(1000, bea.say(String.valueOf(ann.uid()), 1, "Later"));
        Calls.await(() -> screens.settle() != null && list.getAdapter().getItemCount() == 3);
        screens.clickRow("message_page_list_rv", 0);
        assertEquals(gid, screens.top().getIntent().getStringExtra("chat_id"));
        // the info reads both back, the mute from the server's setting of the group
        screens.click("custom_actionbar_menu_iv");
        assertTrue(((SwitchButton) screens.view("chat_info_no_disturbing_sw")).isChecked());
        assertTrue(((SwitchButton) screens.view("chat_info_top_item_sw")).isChecked());
    }

    private List<Integer> memberIds() {
        return ChatViews.memberIds(screens);
    }

    /** Taps the row of the list that shows that text. */
    private void clickRowWith(String listId, String text) {
        screens.clickRow(listId, ChatViews.rowWith(screens, listId, text));
    }

    /**
     * This is package-visible because ChatRecordJobsTest calls it.
     */
    static boolean shows(View view, String text) {
        return ChatViews.shows(view, text);
    }

    private View row(RecyclerView list) {
        return ChatViews.row(list, 0);
    }

    private String text(RecyclerView list, String idName) {
        return ChatViews.text(screens, list, idName);
    }

    private int id(String idName) {
        return ChatViews.id(screens, idName);
    }

    private static Peer peer(String name) {
        return Peer.register(server, String.valueOf(++sMobile), name, 2);
    }

    private void logIn(Peer user) {
        // The log-in code is taken from the server's sent code. Tests that have peers send after
        // logIn rely on the wait for the connection.
        screens = Screens.launch().logIn(user.mobile(), server::sentCode);
        assertEquals(screens.describe(), "MainActivity", screens.topName());
        Calls.await(App::isConnected);
    }
}
