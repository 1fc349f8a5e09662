package com.zennono.hula.im;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.zennono.hula.JobsTest;
import com.zennono.hula.Peer;
import com.zennono.hula.core.api2.API;
import com.zennono.hula.core.api2.Calls;
import com.zennono.hula.core.data.CommonGeneralReqData;
import com.zennono.hula.core.data.CreateGroupRespData;
import com.zennono.hula.core.db.mgt.IMMessageDBManager;
import com.zennono.hula.core.db.model.IMContent;
import com.zennono.hula.core.db.model.IMMessage;
import com.zennono.hula.core.ui.base.BaseActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Chat messages between the app's user and second users (Peers of the same server), sent through
 * the app's IM and socket and relayed by the server to the other users' sockets.
 */
@RunWith(RobolectricTestRunner.class)
public class MessageJobsTest extends JobsTest {

    /**
     * Static, so every test of the class continues the count; each peer gets the next number, the
     * first 5552001, and no two peers registered in a run share a phone.
     */
    private static long sMobile = 5552000;

    @Test
    public void messageReachesTheOtherUserAndTheAnswerReachesTheAppsChat() {
        Peer bea = peer("Bea");
        int me = logInAs(peer("Ann"));
        IMMessage hello = IM.buildText(String.valueOf(bea.uid()), 1, "Hi Bea");
        IM.sendMessage(hello);

        IMMessage received = bea.receive();
        assertEquals("Hi Bea", received.getContent());
        assertEquals(me, received.getFrom());
        // In a one-to-one chat the receiver files the message under the sender's uid, not under
        // its own.
        assertEquals(String.valueOf(me), received.getChatId());
        // the server's answer marks the message sent
        Calls.await(() -> IMMessageDBManager.getInstance().getItem(me, hello.getMoid()).getState() == 6);

        // The code is checked before the wait so that a refused message fails here and not as a
        // timeout below.
        assertEquals(1000, bea.say(String.valueOf(me), 1, "Hi Ann"));
        Calls.await(() -> texts(me, String.valueOf(bea.uid())).contains("Hi Ann"));
    }

    @Test
    public void messageToAUserWhoIsLoggedOutArrivesAtTheNextLogIn() {
        Peer bea = peer("Bea");
        Peer ann = peer("Ann");
        int me = logInAs(ann);
        ((BaseActivity) screens.top()).loginOut();
        // The log-out finishes before Bea speaks, so her message finds Ann logged out and can only
        // arrive at the next log-in.
        screens.settle();

        assertEquals(1000, bea.say(String.valueOf(me), 1, "Call me when you are back"));
        screens.logIn(ann.mobile(), server::sentCode);
        assertEquals(screens.describe(), "MainActivity", screens.topName());
        Calls.await(() -> texts(me, String.valueOf(bea.uid())).contains("Call me when you are back"));
    }

    @Test
    public void groupMadeWithTwoMembersHearsTheAppsMessage() {
        List<Peer> members = List.of(peer("Bea"), peer("Cat"));
        int me = logInAs(peer("Ann"));
        JSONArray uids = new JSONArray(List.of(me, members.get(0).uid(), members.get(1).uid()));
        CommonGeneralReqData create = new CommonGeneralReqData();
        create.put("member", uids);
        create.put("icon", uids);
        CreateGroupRespData group = (CreateGroupRespData) Calls.call(
                r -> API.msgApi(r, API.CREATE_CHAT_GROUP, create));
        assertTrue(group.isResult());

        IM.sendMessage(IM.buildText(group.getGid(), 2, "Hi both"));
        // Each member receives two messages in this order: the group's creation event, then the
        // text. The second receive depends on the first having taken the event.
        for (Peer member : members) {
            IMMessage created = member.receive();
            assertEquals(group.getGid(), created.getChatId());
            // The event is checked only after parseExtend has run on the content.
            created.getIMContent().parseExtend();
            assertEquals(IMContent.GROUP_2000, created.getIMContent().getEvent());
            IMMessage message = member.receive();
            assertEquals("Hi both", message.getContent());
            assertEquals(group.getGid(), message.getChatId());
            assertEquals(me, message.getFrom());
        }
    }

    /**
     * A single page of up to 20 of the chat's messages; the tests' chats hold fewer.
     */
    private static List<String> texts(int me, String chatId) {
        List<String> texts = new ArrayList<>();
        for (IMMessage message : IMMessageDBManager.getInstance().getPage(me, chatId, 20)) {
            texts.add(message.getContent());
        }
        return texts;
    }

    private static Peer peer(String name) {
        return Peer.register(server, String.valueOf(++sMobile), name, 2);
    }
}
