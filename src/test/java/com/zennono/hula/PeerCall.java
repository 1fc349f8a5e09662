package com.zennono.hula;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import io.agora.AgoraCloud;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A second user's part in calls (see Peer): its signalling client and its engine on the stand-in's
 * Agora cloud (AgoraCloud, as the app's AgoraAPIOnlySignal and RtcEngine reach it), doing what the
 * app's Call does on the other side: the same channel names ("call_" + the callee or group + the
 * type), invitations and answers, and the voice channel joined on answering. What the cloud sends
 * it waits in {@link #expect}.
 */
public final class PeerCall implements AgoraCloud.Listener {

    private static final long WAIT_MS = 10000;

    private final int uid;
    private final AgoraCloud signal;
    private final List<JSONObject> events = new ArrayList<>();
    private AgoraCloud media;
    /** The call's signalling (and voice) channel and the other side's account. */
    private String channel;
    private String other;
    /** The call's type: 1 video, 2 voice. */
    private int type;

    /** The user's signalling client logs in, its account its uid, as SignalManager logs in. */
    public PeerCall(int uid) {
        this.uid = uid;
        signal = AgoraCloud.open("op", "login", "account", String.valueOf(uid), "uid", 0);
        if (signal == null) {
            throw new IllegalStateException("the Agora cloud is not there");
        }
        signal.listen(this);
    }

    /** Calls a user (type 1 video, 2 voice) as CallS does: joins the channel, then invites. */
    public void call(int to, int type) {
        // No separator: calling 42 for voice gives "call_422", the name the callee's side has to
        // build too.
        channel = "call_" + to + type;
        other = String.valueOf(to);
        this.type = type;
        signal.send("op", "channelJoin", "channel", channel);
        JSONObject extra = new JSONObject(Map.of("sender", uid, "chatId", other, "type", type,
                "array", new JSONArray(List.of(uid, to))));
        signal.send("op", "invite", "channel", channel, "account", other, "extra", extra.toString());
    }

    /** Waits for an invitation: its channel and the inviter are this call's from now on. */
    public JSONObject ringing() {
        JSONObject invite = expect("inviteReceived");
        channel = invite.optString("channel");
        other = invite.optString("account");
        try {
            // A missing or unparsable extra fails the test here.
            type = new JSONObject(invite.optString("extra")).optInt("type");
        } catch (JSONException e) {
            throw new AssertionError("an invitation with no call in it: " + invite, e);
        }
        return invite;
    }

    /** Answers the invitation as Call.startCalling and startAnswer do, into the voice channel. */
    public void answer() {
        signal.send("op", "channelJoin", "channel", channel);
        signal.send("op", "inviteAccept", "channel", channel, "account", other);
        joinVoice();
    }

    /** Refuses the invitation as a hang-up while ringing does (no reason: code 0). */
    public void refuse() {
        signal.send("op", "inviteRefuse", "channel", channel, "account", other);
    }

    /** The caller's part once the invitation was accepted: into the voice (or video) channel. */
    public void joinVoice() {
        media = AgoraCloud.open("op", "join", "channel", channel, "uid", uid, "audioMuted", false,
                "videoMuted", type != 1);
        media.listen(this);
    }

    /** Joins a channel to talk in, as SignalManager.joinChannel does for a voice room. */
    public void joinChannel(String channel) {
        this.channel = channel;
        signal.send("op", "channelJoin", "channel", channel);
        expect("channelJoined");
    }

    /** Sends a message to everyone in the channel joined, as SignalManager.sendMessage does. */
    public void sendToChannel(String msg) {
        signal.send("op", "channelSend", "channel", channel, "msg", msg, "msgId", "");
        // Waits for the cloud to confirm the send, so a failed send shows as an AssertionError.
        expect("messageSendSuccess");
    }

    /** The next message sent to the channel joined (its "msg"), as SignalManager receives one. */
    public String channelMessage() {
        return expect("messageChannelReceive").optString("msg");
    }

    /** The next message sent to this user alone (its "msg"), as SignalManager receives one. */
    public String instantMessage() {
        return expect("messageInstantReceive").optString("msg");
    }

    /** Hangs up while talking, as Call.onHangup and its release do: out of both channels. */
    public void hangUp() {
        signal.send("op", "channelLeave", "channel", channel);
        // Media is open only after answering or joinVoice, so a refused call leaves only
        // signalling; clearing it lets close call hangUp again without a second leave.
        if (media != null) {
            media.send("op", "leave");
            media = null;
        }
    }

    /** Logs out of the cloud, leaving any channel. */
    public void close() {
        hangUp();
        signal.send("op", "logout");
    }

    /** Waits for the next event of that name the cloud sent, on either client; fails if none comes. */
    public JSONObject expect(String event) {
        // The deadline is fixed once, so wake-ups for events of other names don't lengthen the
        // wait past 10 seconds in all.
        long deadline = System.currentTimeMillis() + WAIT_MS;
        synchronized (events) {
            while (true) {
                // Matches in arrival order; events of other names stay queued for a later expect,
                // so the order of expects needn't follow the order of arrival.
                for (JSONObject e : events) {
                    if (e.optString("event").equals(event)) {
                        // Removing inside the loop is harmless only because the method returns
                        // right after.
                        events.remove(e);
                        return e;
                    }
                }
                long left = deadline - System.currentTimeMillis();
                // This check also keeps wait from getting 0, which would wait with no limit.
                if (left <= 0) {
                    throw new AssertionError("no " + event + " for " + uid + ", only " + events);
                }
                try {
                    events.wait(left);
                } catch (InterruptedException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
    }

    @Override
    public void onEvent(AgoraCloud cloud, JSONObject event) {
        synchronized (events) {
            // Both the signalling and the media client report here, so their events share one
            // queue.
            events.add(event);
            events.notifyAll();
        }
    }

    @Override
    public void onClosed(AgoraCloud cloud) {
    }
}
