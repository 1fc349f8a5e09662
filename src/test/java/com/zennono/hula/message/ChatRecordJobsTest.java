package com.zennono.hula.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zennono.hula.JobsTest;
import com.zennono.hula.Peer;
import com.zennono.hula.core.AppData;
import com.zennono.hula.core.api2.Calls;
import com.zennono.hula.core.db.mgt.IMMessageDBManager;
import com.zennono.hula.core.db.model.IMMessage;
import com.zennono.hula.message.adapter.ChatRecordMediaAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;
import java.util.List;

/**
 * The ways to one chat's records from its record search screen (chat info's find-record entry):
 * by date, link, media and, in a group, member, with the messages a second user (a Peer of the
 * same server) sent to the app's user.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatRecordJobsTest extends JobsTest {

    /**
     * Each peer takes the next mobile after this one, 5556101 first, so no two peers of this class
     * share a number.
     */
    private static long sMobile = 5556100;

    @Test
    public void aDayPickedByDateOpensTheChatAtThatDaysFirstMessage() {
        Peer bea = peer("Bea");
        int me = logInAs(peer("Ann"));
        assertEquals(1000, bea.say(String.valueOf(me), 1, "Good morning"));
        assertEquals(1000, bea.say(String.valueOf(me), 1, "Lunch?"));
        openRecords(String.valueOf(bea.uid()), 2, "chat_record_search_date_tv");
        assertEquals(screens.describe(), "ChatRecordDateActivity", screens.topName());
        // The test reads this page as newest first, so its last entry is the first message of the
        // day.
        List<IMMessage> messages = IMMessageDBManager.getInstance().getPage(me, String.valueOf(bea.uid()), 10);
        String first = messages.get(messages.size() - 1).getMoid();

        // this month's card: today, which holds the messages, opens the chat at its first one
        ViewGroup calendar = (ViewGroup) screens.view("chat_record_date_item_calendar_cv");
        // Today's cell is found by its text, because clickRow takes the cell's position in the
        // grid, not the day number.
        String today = String.valueOf(Calendar.getInstance().get(Calendar.DAY_OF_MONTH));
        int day = 0;
        while (!today.contentEquals(((TextView) calendar.getChildAt(day)).getText())) {
            day++;
        }
        // Today holds Bea's two messages, so its cell must be enabled.
        assertTrue(calendar.getChildAt(day).isEnabled());
        screens.clickRow("chat_record_date_item_calendar_cv", day);
        assertEquals(screens.describe(), "ChatRoomActivity", screens.topName());
        // The chat is opened with that message's moid in the "id" extra.
        assertEquals(first, screens.top().getIntent().getStringExtra("id"));
    }

    @Test
    public void aGamesLinkIsListedAmongTheLinks() {
        Peer bea = peer("Bea");
        int me = logInAs(peer("Ann"));
        assertEquals(1000, bea.say(String.valueOf(me), 1, "Play?"));
        assertEquals(1000, bea.invite(me, 1, 5, "Ludo at five"));
        openRecords(String.valueOf(bea.uid()), 2, "chat_record_search_link_tv");
        assertEquals(screens.describe(), "ChatRecordLinkActivity", screens.topName());
        // its date's title, then the link alone (the text is none)
        assertEquals(2, list("chat_record_link_list_rv").getAdapter().getItemCount());
        TextView title = row("chat_record_link_list_rv", 1).findViewById(id("chat_record_link_title_tv"));
        assertEquals("Ludo at five", title.getText().toString());
    }

    @Test
    public void anImageIsListedAmongTheMedia() {
        Peer bea = peer("Bea");
        int me = logInAs(peer("Ann"));
        assertEquals(1000, bea.say(String.valueOf(me), 1, "Look"));
        assertEquals(1000, bea.image(String.valueOf(me), 1, "games/1.png"));
        openRecords(String.valueOf(bea.uid()), 2, "chat_record_search_media_tv");
        assertEquals(screens.describe(), "ChatRecordMediaActivity", screens.topName());
        // its date's title, then the image alone
        ChatRecordMediaAdapter media = (ChatRecordMediaAdapter) list("chat_record_media_grid_rv").getAdapter();
        assertEquals(2, media.getItemCount());
        assertEquals("games/1.png", media.getRecord(1).getUrl());
        assertEquals(View.GONE, screens.view("chat_record_media_empty_tv").getVisibility());
    }

    @Test
    public void aGroupMembersRecordsOpenTheGroupChatAtTheMessage() {
        Peer bea = peer("Bea");
        Peer ann = peer("Ann");
        String gid = bea.makeGroup("Walkers", List.of(ann.uid()));
        int me = logInAs(ann);
        assertEquals(1000, bea.say(gid, 2, "Hi all"));
        openRecords(gid, 1, "chat_record_search_member_tv");
        assertEquals(screens.describe(), "ChatRecordMemberActivity", screens.topName());
        RecyclerView members = list("chat_record_member_list_rv");
        // The member list fills after the screen shows. Its two rows are Bea and the user.
        Calls.await(() -> screens.settle() != null && members.getAdapter().getItemCount() == 2);
        // The rows' order is not relied on. Bea's row is whichever of the two shows her name, and
        // the assertion checks the one chosen.
        int position = ChatWithFriendJobsTest.shows(row("chat_record_member_list_rv", 0), "Bea") ? 0 : 1;
        assertTrue(screens.describe(), ChatWithFriendJobsTest.shows(row("chat_record_member_list_rv", position), "Bea"));

        screens.clickRow("chat_record_member_list_rv", position);
        assertEquals(screens.describe(), "ChatRecordMemberRecordActivity", screens.topName());
        // Bea sent one message in the group, so her records hold one row.
        assertEquals(1, list("chat_record_member_record_list_rv").getAdapter().getItemCount());
        screens.clickRow("chat_record_member_record_list_rv", 0);
        assertEquals(screens.describe(), "ChatRoomActivity", screens.topName());
        assertEquals(gid, screens.top().getIntent().getStringExtra("chat_id"));
        // The group holds that one message alone, so the page's first entry is it.
        assertEquals(IMMessageDBManager.getInstance().getPage(me, gid, 10).get(0).getMoid(),
                screens.top().getIntent().getStringExtra("id"));
    }

    @Test
    public void oneChatsRecordFoundByGlobalSearchOpensTheChatAtIt() {
        Peer bea = peer("Bea");
        int me = logInAs(peer("Ann"));
        String chatId = String.valueOf(bea.uid());
        assertEquals(1000, bea.say(String.valueOf(me), 1, "Stones by the lake"));
        assertEquals(1000, bea.say(String.valueOf(me), 1, "Lunch?"));
        // The search screen is started directly, not through openRecords, so this wait takes the
        // place of its wait on the stored messages. The keyword "stone" is lower case and part of
        // a word, yet it is expected to find "Stones by the lake" and not "Lunch?".
        Calls.await(() -> IMMessageDBManager.getInstance().getPage(me, chatId, 10).size() == 2);
        // as global search opens it for a chat whose records hold the keyword
        screens.start(new Intent("com.zennono.hula.action.SearchChatRecordActivity")
                .putExtra("chat_id", chatId).putExtra("chat_type", 1).putExtra("keyword", "stone"));
        assertEquals(screens.describe(), "SearchChatRecordActivity", screens.topName());
        // the chat's row, then its one record
        assertEquals(2, list("search_result_list_rv").getAdapter().getItemCount());
        screens.clickRow("search_result_list_rv", 1);
        assertEquals(screens.describe(), "ChatRoomActivity", screens.topName());
        // The record is picked out by its content, not by its place in the page.
        assertEquals(IMMessageDBManager.getInstance().getPage(me, chatId, 10).stream()
                        .filter(m -> "Stones by the lake".equals(m.getContent())).findFirst().get().getMoid(),
                screens.top().getIntent().getStringExtra("id"));
    }

    /**
     * Once the chat's messages came, opens it from the message page (above the system
     * notifications' row), then its way to the records.
     */
    private void openRecords(String chatId, int messages, String way) {
        RecyclerView chats = list("message_page_list_rv");
        // The page holds the chat's row and the notifications' row. The database must hold exactly
        // as many of the chat's messages as the caller passes in messages.
        Calls.await(() -> screens.settle() != null && chats.getAdapter().getItemCount() == 2
                && IMMessageDBManager.getInstance().getPage(AppData.getUid(), chatId, 10).size() == messages);
        // The chat's row is the first one, above the notifications' row.
        screens.clickRow("message_page_list_rv", 0).click("custom_actionbar_menu_iv")
                .click("chat_info_find_record_rl");
        assertEquals(screens.describe(), "ChatRecordSearchActivity", screens.topName());
        screens.click(way);
    }

    private RecyclerView list(String idName) {
        return (RecyclerView) screens.view(idName);
    }

    private View row(String listId, int position) {
        RecyclerView list = list(listId);
        // Measuring the list and laying it out at 720 by 1280 pixels makes it bind holders for the
        // rows that fit. Any other position has no holder, and findViewHolderForAdapterPosition
        // returns null for it.
        list.measure(0, 0);
        list.layout(0, 0, 720, 1280);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private int id(String idName) {
        // getIdentifier returns 0 for a name that the top screen's package has no id of.
        return screens.top().getResources().getIdentifier(idName, "id", screens.top().getPackageName());
    }

    private static Peer peer(String name) {
        // The counter is increased before use, so the base number itself is never registered.
        return Peer.register(server, String.valueOf(++sMobile), name, 2);
    }
}
