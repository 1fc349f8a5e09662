package com.zennono.hula.message;

import static org.junit.Assert.assertEquals;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.zennono.hula.JobsTest;
import com.zennono.hula.Peer;
import com.zennono.hula.Screens;
import com.zennono.hula.core.App;
import com.zennono.hula.core.api2.Calls;
import com.zennono.hula.core.db.model.IMMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The chat's jobs with a second user (a Peer of the same server): the message page and the chat
 * room as the app shows them after a log-in, the peer's messages coming over the socket.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatWithFriendJobsTest extends JobsTest {

    private static long sMobile = 5552400;

    @Test
    public void aMessageAddsItsChatToTheMessagePageWithItsUnreadCountWhichOpeningTheChatClears() {
        Peer bea = peer("Bea");
        Peer ann = peer("Ann");
        logIn(ann);
        RecyclerView list = (RecyclerView) screens.view("message_page_list_rv");
        assertEquals(View.VISIBLE, screens.view("message_page_empty_tv").getVisibility());

        assertEquals(1000, bea.say(String.valueOf(ann.uid()), 1, "Hi Ann"));
        assertEquals(1000, bea.say(String.valueOf(ann.uid()), 1, "Are you there?"));
        Calls.await(() -> screens.settle() != null && list.getAdapter().getItemCount() == 1
                && "2".equals(text(list, "message_item_count_tv")));
        assertEquals("Are you there?", text(list, "message_item_content_tv"));

        screens.clickRow("message_page_list_rv", 0);
        assertEquals(screens.describe(), "ChatRoomActivity", screens.topName());
        assertEquals(2, ((RecyclerView) screens.view("chat_room_message_list_rv")).getAdapter().getItemCount());
        screens.back();
        assertEquals(screens.describe(), "MainActivity", screens.topName());
        assertEquals(View.GONE, row(list).findViewById(id("message_item_count_tv")).getVisibility());
    }

    @Test
    public void aReplyTypedInTheChatReachesTheFriend() {
        Peer bea = peer("Bea");
        Peer ann = peer("Ann");
        logIn(ann);
        assertEquals(1000, bea.say(String.valueOf(ann.uid()), 1, "Lunch?"));
        RecyclerView list = (RecyclerView) screens.view("message_page_list_rv");
        Calls.await(() -> screens.settle() != null && list.getAdapter().getItemCount() == 1);
        screens.clickRow("message_page_list_rv", 0);

        screens.type("chat_message_input_et", "Sure, at noon").click("chat_message_send_tv");
        IMMessage reply = bea.receive();
        assertEquals("Sure, at noon", reply.getContent());
        assertEquals(ann.uid(), reply.getFrom());
        assertEquals(2, ((RecyclerView) screens.view("chat_room_message_list_rv")).getAdapter().getItemCount());
    }

    private View row(RecyclerView list) {
        list.measure(0, 0);
        list.layout(0, 0, 720, 1280);
        return list.findViewHolderForAdapterPosition(0).itemView;
    }

    private String text(RecyclerView list, String idName) {
        return ((TextView) row(list).findViewById(id(idName))).getText().toString();
    }

    private int id(String idName) {
        return screens.top().getResources().getIdentifier(idName, "id", screens.top().getPackageName());
    }

    private static Peer peer(String name) {
        return Peer.register(server, String.valueOf(++sMobile), name, 2);
    }

    private void logIn(Peer user) {
        screens = Screens.launch().logIn(user.mobile(), server::sentCode);
        assertEquals(screens.describe(), "MainActivity", screens.topName());
        Calls.await(App::isConnected);
    }
}
