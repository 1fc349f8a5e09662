package com.zennono.hula.call2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.zennono.hula.JobsTest;
import com.zennono.hula.Peer;
import com.zennono.hula.PeerCall;
import com.zennono.hula.Screens;
import com.zennono.hula.call2.core.Call;
import com.zennono.hula.call2.core.CallManager;
import com.zennono.hula.core.App;
import com.zennono.hula.core.AppData;
import com.zennono.hula.core.api2.API;
import com.zennono.hula.core.api2.Calls;
import com.zennono.hula.core.db.mgt.IMChatDBManager;
import com.zennono.hula.core.db.mgt.IMMessageDBManager;
import com.zennono.hula.core.db.model.IMExtendC;
import com.zennono.hula.core.db.model.IMMessage;
import com.zennono.hula.core.tools.Relation;
import com.zennono.hula.rtc.RtcManager;
import com.zennono.hula.rtc.SignalManager;

import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Voice and video calls between the app's user and a friend (a Peer of the same server, whose side
 * of the call goes through the Agora stand-in's cloud as PeerCall).
 */
@RunWith(RobolectricTestRunner.class)
public class CallJobsTest extends JobsTest {

    private static long sMobile = 5553000;

    @Test
    public void voiceCallFromTheChatIsAnsweredTalkedAndHungUpOnBothSides() {
        Peer bea = friendOfTheApp();
        PeerCall beaCall = new PeerCall(bea.uid());
        callFromTheChat(bea, "call_menu_item_audio_view");
        assertEquals(screens.describe(), "SingleCallActivity", screens.topName());

        // a second later the app checks the friendship with the server, then rings the friend
        screens.pass(2);
        answeredAndTalking(beaCall);

        screens.click("single_call_left_btn_iv");
        assertTrue(beaCall.expect("userMuteAudio").optBoolean("muted"));
        boolean speaker = RtcManager.isSpeakerphone();
        screens.click("single_call_right_btn_iv");
        assertEquals(!speaker, RtcManager.isSpeakerphone());

        hungUpWith("single_call_hangup_btn_iv", beaCall);
        assertEquals(Call.MSG_SINGLE_SELF_FINISH, lastCall(bea).getCode());
    }

    @Test
    public void refusedCallAndUnansweredCallEachEndWithTheirMessageInTheChat() {
        Peer bea = friendOfTheApp();
        PeerCall beaCall = new PeerCall(bea.uid());
        callFromTheChat(bea, "call_menu_item_audio_view");
        screens.pass(2);
        beaCall.ringing();
        beaCall.refuse();
        screens.pass(1);
        assertTrue(screens.describe(), screens.describe().contains("The other side declined the voice call"));
        screens.pass(2);
        assertEquals(screens.describe(), "ChatRoomActivity", screens.topName());
        assertNull(CallManager.getInstance().getCall());
        assertEquals(Call.MSG_SINGLE_USER_REFUSED, lastCall(bea).getCode());

        // rung for 30 seconds with no answer, the app ends the invitation
        screens.clickRow("chat_room_more_option_rv", 3).click("call_menu_item_audio_view").click("android:button1");
        screens.pass(2);
        beaCall.ringing();
        screens.pass(30);
        beaCall.expect("inviteEndByPeer");
        assertTrue(screens.describe(), screens.describe().contains("No answer"));
        screens.pass(2);
        assertNull(CallManager.getInstance().getCall());
        assertEquals(Call.MSG_SINGLE_NO_ANSWER, lastCall(bea).getCode());
    }

    @Test
    public void friendsVideoCallIsAnsweredSwitchedToVoiceAndEndedByTheFriend() throws Exception {
        Peer bea = friendOfTheApp();
        PeerCall beaCall = new PeerCall(bea.uid());
        beaCall.call(AppData.getUid(), Call.TYPE_VIDEO_CALL);
        screens.settle();
        assertEquals(screens.describe(), "SingleCallActivity", screens.topName());
        assertEquals(Call.TYPE_VIDEO_CALL, CallManager.getInstance().getCall().getType());

        screens.click("single_call_answer_btn_iv");
        beaCall.expect("inviteAcceptedByPeer");
        beaCall.joinVoice();
        screens.pass(2);
        assertEquals(Call.STATE_TALKING, CallManager.getInstance().getCall().getState());
        beaCall.expect("userJoined");
        // once talking, the mask shown over the video while it rang is gone
        assertEquals(View.GONE, screens.view("single_call_render_mask_view").getVisibility());

        // the video call's left button switches it to a voice call, on both sides
        screens.click("single_call_left_btn_iv");
        assertEquals(Call.TYPE_AUDIO_CALL, CallManager.getInstance().getCall().getType());
        assertEquals(Call.CMD_TOGGLE_TO_AUDIO,
                new JSONObject(beaCall.expect("messageInstantReceive").optString("msg")).optInt("cmd"));
        assertTrue(beaCall.expect("userMuteVideo").optBoolean("muted"));

        beaCall.hangUp();
        screens.pass(3);
        assertNull(CallManager.getInstance().getCall());
        assertEquals(Call.MSG_SINGLE_USER_FINISH, lastCall(bea).getCode());
    }

    @Test
    public void callToAFriendWhoIsOfflineIsUnansweredAndOnlyFriendsCanBeCalled() {
        Peer bea = friendOfTheApp();
        // Bea's phone is not on the Agora stand-in: the invitation fails
        callFromTheChat(bea, "call_menu_item_audio_view");
        screens.pass(2);
        assertTrue(screens.describe(), screens.describe().contains("No answer"));
        screens.pass(2);
        assertNull(CallManager.getInstance().getCall());
        assertEquals(Call.MSG_SINGLE_NO_ANSWER, lastCall(bea).getCode());

        Peer dee = Peer.register(server, String.valueOf(++sMobile), "Dee", 2);
        callFromTheChat(dee, "call_menu_item_video_view");
        screens.pass(2);
        assertTrue(screens.describe(), screens.describe().contains("Only friends can have"));
        screens.click("android:button1").pass(2);
        assertEquals(screens.describe(), "ChatRoomActivity", screens.topName());
        assertNull(CallManager.getInstance().getCall());
    }

    @Test
    public void groupVoiceCallWithAMemberChosenFromTheGroupIsJoinedAndHungUp() {
        Peer bea = friendOfTheApp();
        Peer cat = Peer.register(server, String.valueOf(++sMobile), "Cat", 2);
        // Bea makes a group of the three; her message in it brings the group to the app
        String gid = bea.makeGroup("Club", List.of(AppData.getUid(), cat.uid()));
        bea.say(gid, 2, "Call?");
        Calls.await(() -> IMChatDBManager.getInstance().getItem(AppData.getUid(), gid) != null);
        PeerCall beaCall = new PeerCall(bea.uid());

        callMenuOf(gid, 2);
        // no group call yet: the members to call are chosen (the user, then Bea)
        assertEquals(screens.describe(), "SelectGroupMemberActivity", screens.topName());
        screens.clickRow("select_member_list_rv", 1);
        screens.click("custom_actionbar_menu_tv").click("android:button1").pass(2);
        assertEquals(screens.describe(), "GroupCallActivity", screens.topName());

        answeredAndTalking(beaCall);

        hungUpWith("group_call_stop_iv", beaCall);
        // the call's start went to the group as CALLER_EVENT 2051, which the chat shows
        assertTrue(screens.describe(), screens.describe().contains("Ann is busy"));
    }

    /**
     * A new user, whose account the app logs in with, signalling online, and a friend: the app's
     * request (as FriendApplyActivity sends it), accepted, reaches the app over the socket.
     */
    private Peer friendOfTheApp() {
        Peer ann = Peer.register(server, String.valueOf(++sMobile), "Ann", 2);
        Peer bea = Peer.register(server, String.valueOf(++sMobile), "Bea", 2);
        screens = Screens.launch().logIn(ann.mobile(), server::sentCode);
        assertEquals(screens.describe(), "MainActivity", screens.topName());
        Calls.await(() -> App.isConnected() && SignalManager.getInstance().isOnline());
        Calls.call(r -> API.userApi(r, API.APPLY_MAKE_FRIENDS, Calls.params("fuid", bea.uid(), "content", "Hi")));
        bea.accept(ann.uid());
        Calls.await(() -> Relation.isFriend(bea.uid()));
        return bea;
    }

    /**
     * The chat with the friend, its options' call, the phone's permissions, the call's kind, and
     * the notice that the call uses mobile data (Robolectric's phone is on a mobile network).
     */
    private void callFromTheChat(Peer friend, String kind) {
        callMenuOf(String.valueOf(friend.uid()), 1);
        screens.click(kind).click("android:button1");
    }

    /** The chat's options' call, past the phone's permissions. */
    private void callMenuOf(String chatId, int chatType) {
        Intent chat = new Intent("com.zennono.hula.action.ChatRoomActivity");
        chat.putExtra("chat_id", chatId);
        chat.putExtra("chat_type", chatType);
        screens.start(chat);
        screens.click("chat_more_switch_iv").clickRow("chat_room_more_option_rv", 3);
        if (shadowOf(screens.top()).getLastRequestedPermission() != null) {
            screens.allow();
        }
    }

    /** The friend's phone rings with the app's call and answers it: both talk. */
    private void answeredAndTalking(PeerCall friendCall) {
        JSONObject invite = friendCall.ringing();
        assertEquals(String.valueOf(AppData.getUid()), invite.optString("account"));
        friendCall.answer();
        screens.pass(2);
        friendCall.expect("userJoined");
        assertEquals(Call.STATE_TALKING, CallManager.getInstance().getCall().getState());
        assertTrue(screens.describe(), screens.describe().contains("00:0"));
    }

    /** The app hangs up with the button: the friend sees it leave, the chat is back. */
    private void hungUpWith(String button, PeerCall friendCall) {
        screens.click(button).pass(2);
        friendCall.expect("channelUserLeaved");
        friendCall.expect("userOffline");
        assertNull(CallManager.getInstance().getCall());
        assertEquals(screens.describe(), "ChatRoomActivity", screens.topName());
    }

    /** The call record last put in the chat with the friend. */
    private static IMExtendC lastCall(Peer friend) {
        for (IMMessage message : IMMessageDBManager.getInstance().getPage(AppData.getUid(),
                String.valueOf(friend.uid()), 20)) {
            if (message.getContentType() == 25) {
                return message.getIMExtend(IMExtendC.class);
            }
        }
        throw new AssertionError("no call in the chat with " + friend.uid());
    }
}
