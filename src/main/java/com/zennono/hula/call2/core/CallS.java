/*
 * Runs a one-to-one call on top of Call. startPrepare records the call and chat ids, takes the
 * target uid from the chat id, and sets up the RTC engine for audio or video according to mType.
 * startPhoning leads to verifyRelation, which checks friendship and the blacklist locally, then
 * runs checkFriends and checkBlacklist on the server. Only when every check passes does the state
 * become STATE_PHONING and joinChannel run. The invite and channel callbacks end the call in the
 * states they handle: they usually store a call record through sendMessage, then post a CallEvent
 * and call notifyFinish.
 */
package com.zennono.hula.call2.core;

import android.content.Context;

import com.zennono.hula.call.R;
import com.zennono.hula.call2.widgets.CallAlertWindow;
import com.zennono.hula.core.AppData;
import com.zennono.hula.core.api2.API;
import com.zennono.hula.core.data.CheckBlacklistRespData;
import com.zennono.hula.core.data.CheckUserFriendRespData;
import com.zennono.hula.core.data.CommonGeneralReqData;
import com.zennono.hula.core.db.mgt.IMChatDBManager;
import com.zennono.hula.core.db.mgt.IMMessageDBManager;
import com.zennono.hula.core.db.model.Chat;
import com.zennono.hula.core.db.model.IMExtend;
import com.zennono.hula.core.db.model.IMMessage;
import com.zennono.hula.core.event.CallEvent;
import com.zennono.hula.core.event.IMEvent;
import com.zennono.hula.core.tools.Relation;
import com.zennono.hula.core.ui.nav.Navigation;
import com.zennono.hula.core.utils.JsonUtils;
import com.zennono.hula.core.utils.StringUtils;
import com.zennono.hula.im.IM;
import com.zennono.hula.rtc.RtcManager;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * 单人通话
 */
public class CallS extends Call {
    /**
     * Call type as given by the constructor; TYPE_AUDIO_CALL sets up an audio-only session, any
     * other value sets up video. toggleToAudio overwrites it with TYPE_AUDIO_CALL.
     */
    private int mType;

    /**
     * The listener goes to Call. The type is kept here because getType, initRtcParams, the stored
     * call record and the refusal toast all read it.
     */
    CallS(int type, CallListener listener) {
        super(listener);
        this.mType = type;
    }

    @Override
    public int getType() {
        return this.mType;
    }

    @Override
    public void startPrepare(String callId, String chatId, List<Integer> members) {
        super.startPrepare(callId, chatId, members);
        setCallId(callId);
        setChatId(chatId);
        // The chat id is parsed as the target uid, so chat id "1024" gives target 1024. That uid
        // is the member added here and the uid sent in both server checks.
        setTarget(StringUtils.parseInt(chatId));
        addMember(getTarget());

        // The RTC engine is set up at prepare time, before any relation check, with the audio or
        // video profile chosen by mType.
        initRtcParams();
    }

    @Override
    public void startActivity(Context context) {
        super.startActivity(context);
        Navigation.startSingleCallActivity(context);
    }

    @Override
    public void startPhoning() {
        super.startPhoning();
        // The relation checks start from this step: verifyRelation, then the two server requests.
        // Only their success moves the call on to joinChannel.
        this.postRunnable(this::verifyRelation, VERIFY_DELAYED); //延迟验证
    }

    /**
     * Audio is enabled and local audio unmuted in every case, and mType decides the rest. For
     * TYPE_AUDIO_CALL, video is disabled, the speakerphone is off and local video is muted. Any
     * other type enables video, the speakerphone and the local video stream. toggleToAudio calls
     * this again after setting mType, to reapply the audio profile.
     */
    private void initRtcParams() {
        // Setup the RTC engine.
        RtcManager.createCallEngine(mRtcHandler);
        // Enable the audio.
        RtcManager.enableAudio();
        if (this.mType == TYPE_AUDIO_CALL) {
            RtcManager.disableVideo();
            // Turn off the speaker.
            RtcManager.setSpeakerphone(false);
            // Mute the local video streaming.
            RtcManager.muteLocalVideo(true);
        } else {
            RtcManager.enableVideo();
            // Turn on the speaker.
            RtcManager.setSpeakerphone(true);
            // Unmute the local video streaming.
            RtcManager.muteLocalVideo(false);
        }
        // Unmute the local audio streaming.
        RtcManager.muteLocalAudio(false);
        RtcManager.enableAudioIndication(0);
    }

    /**
     * 验证用户关系
     */
    private void verifyRelation() {
        // Local relation data is checked first, in this order: a target that is not a friend posts
        // event 602, and a blacklisted friend posts 603. Either case ends the call without any
        // server request.
        if (!Relation.isFriend(getTarget())) {
            CallEvent event = new CallEvent();
            event.setId(602);
            event.put("uid", getTarget());
            EventBus.getDefault().post(event);

            this.notifyFinish();
            return;
        }
        if (Relation.inBlacklist(getTarget())) {
            CallEvent event = new CallEvent();
            event.setId(603);
            event.put("uid", getTarget());
            EventBus.getDefault().post(event);

            this.notifyFinish();
            return;
        }
        //服务器验证
        this.checkFriends();
    }

    private void checkFriends() {
        // The request names the target in a JSON array, and the reply is read back by looking up
        // that same target uid in the response's array.
        CommonGeneralReqData data = CommonGeneralReqData.newInstance();
        data.put("uid", JsonUtils.buildArray(this.getTarget()));
        API.userApi((code, resp) -> {
            // STATE_FINISHING means the call has already finished while the request was in
            // flight, so a late reply must not post events or finish a second time.
            if (CallS.this.getState() == STATE_FINISHING) {
                return;
            }
            // A failed request posts 604 and ends the call. A successful one continues to
            // checkBlacklist only when the reply marks the target as a friend; otherwise it posts
            // 602, as the local check does.
            if (resp.isSuccess()) {
                CheckUserFriendRespData data1 = (CheckUserFriendRespData) resp;
                if (data1.getArray().get(CallS.this.getTarget())) {
                    CallS.this.checkBlacklist();
                } else {
                    CallEvent event = new CallEvent();
                    event.setId(602);
                    event.put("uid", CallS.this.getTarget());
                    EventBus.getDefault().post(event);

                    CallS.this.notifyFinish();
                }
            } else {
                CallEvent event = new CallEvent();
                event.setId(604);
                event.put("uid", CallS.this.getTarget());
                EventBus.getDefault().post(event);

                CallS.this.notifyFinish();
            }
        }, (byte) 109, data);
    }

    private void checkBlacklist() {
        // Same request shape as checkFriends, sent with (byte) 108 instead of 109, and the reply
        // is cast to CheckBlacklistRespData.
        CommonGeneralReqData data = CommonGeneralReqData.newInstance();
        data.put("uid", JsonUtils.buildArray(this.getTarget()));
        API.userApi((code, resp) -> {
            if (CallS.this.getState() == STATE_FINISHING) {
                return;
            }
            // Here the lookup is negated: a target not marked in the reply may be called, and a
            // marked one posts 603. A failed request posts 604, and each refusal ends the call.
            if (resp.isSuccess()) {
                CheckBlacklistRespData data1 = (CheckBlacklistRespData) resp;
                if (!data1.getArray().get(CallS.this.getTarget())) {
                    // STATE_PHONING is set only after both server checks pass, just before joining
                    // the channel.
                    CallS.this.setState(STATE_PHONING);
                    CallS.this.joinChannel();
                } else {
                    CallEvent event = new CallEvent();
                    event.setId(603);
                    event.put("uid", CallS.this.getTarget());
                    EventBus.getDefault().post(event);

                    CallS.this.notifyFinish();
                }
            } else {
                CallEvent event = new CallEvent();
                event.setId(604);
                event.put("uid", CallS.this.getTarget());
                EventBus.getDefault().post(event);

                CallS.this.notifyFinish();
            }
        }, (byte) 108, data);
    }

    /*
     * 发信令消息
     * */
    @Override
    public void sendMessage(int status) {
        // Call.sendMessage runs first; then a call record for this chat is written locally by the
        // private overload.
        super.sendMessage(status);
        switch (status) {
            case MSG_SINGLE_SELF_CANCELED:
                // The message uid is the caller's side: our own uid when we placed the call, the
                // peer's otherwise. Only MSG_SINGLE_USER_CANCELED and MSG_SINGLE_FAILED are stored
                // as not sent; unknown statuses write nothing.
                sendMessage(this.isCaller() ? AppData.getUid() : this.getTarget(), status, true);
                break;
            case MSG_SINGLE_USER_CANCELED:
                sendMessage(this.isCaller() ? AppData.getUid() : this.getTarget(), status, false);
                break;
            case MSG_SINGLE_SELF_REFUSED:
                sendMessage(this.isCaller() ? AppData.getUid() : this.getTarget(), status, true);
                break;
            case MSG_SINGLE_USER_REFUSED:
                sendMessage(this.isCaller() ? AppData.getUid() : this.getTarget(), status, true);
                break;
            case MSG_SINGLE_SELF_FINISH:
                sendMessage(this.isCaller() ? AppData.getUid() : this.getTarget(), status, true);
                break;
            case MSG_SINGLE_USER_FINISH:
                sendMessage(this.isCaller() ? AppData.getUid() : this.getTarget(), status, true);
                break;
            case MSG_SINGLE_NO_ANSWER:
                sendMessage(this.isCaller() ? AppData.getUid() : this.getTarget(), status, true);
                break;
            case MSG_SINGLE_FAILED:
                sendMessage(this.isCaller() ? AppData.getUid() : this.getTarget(), status, false);
                break;
        }
    }

    /*
     * 发信令消息到消息表，构造CALL消息
     * */
    private void sendMessage(int uid, int status,boolean sent) {
        // The record takes its type from getType, so after toggleToAudio it is stored as an audio
        // call, along with the status and getCallTime. It is stored as chat type 1 in the current
        // user's message table, under the uid picked by the caller.
        IMExtend extend = IM.buildCallExtend(this.getType(), status, this.getCallTime());
        IMMessage message = IM.buildCall(this.getChatId(), 1, uid, sent, extend);
        IMMessageDBManager.getInstance().insert(AppData.getUid(), message);

        // A first message for this chat creates the chat row with no unread count, not pinned,
        // state 0 and sorted by the message time, and posts 1440. An existing chat only has its
        // last message id and sort key moved to this message, announced with 1442.
        if (!IMChatDBManager.getInstance().exists(AppData.getUid(), this.getChatId())) {
            Chat chat = new Chat();
            chat.setChatId(this.getChatId());
            chat.setChatType(1);
            chat.setMoId(message.getMoid());
            chat.setUnreadCount(0);
            chat.setSortKey(message.getTime());
            chat.setTop(0L);
            chat.setState(0);
            IMChatDBManager.getInstance().insertOrUpdate(AppData.getUid(), chat, 0);
            IMEvent event = new IMEvent();
            event.setId(1440);
            event.put("chatId", this.getChatId());
            event.put("chatType", 1);
            EventBus.getDefault().post(event);
        } else {
            IMChatDBManager.getInstance().updateMessage(AppData.getUid().intValue(), this.getChatId(), message.getMoid(), message.getTime());
            IMEvent event = new IMEvent();
            event.setId(1442);
            event.put("chatId", this.getChatId());
            event.put("moId", message.getMoid());
            event.put("sortKey", message.getTime());
            EventBus.getDefault().post(event);
        }
    }

    @Override
    public void onInviteFailed(String callId, String uid) {
        // Call's handler runs for every callback, even ones this class then ignores.
        super.onInviteFailed(callId, uid);
        // Callbacks for other calls or other users are ignored; only an invite still ringing
        // (STATE_PHONING) is recorded as failed, with MSG_SINGLE_NO_ANSWER.
        if (!isCurrent(callId) || !this.isTarget(uid)) {
            return;
        }
        if (this.getState() == STATE_PHONING) {
            this.sendMessage(MSG_SINGLE_NO_ANSWER);
            //通知目标call status
            CallEvent event = new CallEvent();
            // Event 601 carries no uid, unlike the relation events.
            event.setId(601);
            EventBus.getDefault().post(event);

            this.notifyFinish();
        }
    }

    @Override
    public void onInviteRefused(String callId, String uid, int code) {
        super.onInviteRefused(callId, uid, code);
        if (!isCurrent(callId) || !this.isTarget(uid)) {
            return;
        }
        if (this.getState() == STATE_PHONING) {
            // Only code 0 shows a toast and records MSG_SINGLE_USER_REFUSED; any other code still
            // posts 609 and ends the call.
            switch (code) {
                case 0: {
                    // For code 0 the toast is picked by type: audio calls get the audio refusal
                    // text, and any other type gets the video one.
                    if (this.getType() == TYPE_AUDIO_CALL) {
                        this.showToast(R.string.call_tip_user_refuse_audio_call);
                    } else {
                        this.showToast(R.string.call_tip_user_refuse_video_call);
                    }
                    this.sendMessage(MSG_SINGLE_USER_REFUSED);
                }
                break;
            }
            // notify
            CallEvent event = new CallEvent();
            event.setId(609);
            // The refusing uid is posted as the string received from the callback.
            event.put("uid", uid);
            EventBus.getDefault().post(event);

            this.notifyFinish();
        }
    }

    @Override
    public void onInviteEnd(String callId, String uid) {
        super.onInviteEnd(callId, uid);
        // No target check here: any end of the current invite while ringing counts. A timeout is
        // recorded as MSG_SINGLE_NO_ANSWER, otherwise as a cancel (MSG_SINGLE_SELF_CANCELED).
        if (!isCurrent(callId)) {
            return;
        }
        if (this.getState() != STATE_PHONING) {
            return;
        }
        if (this.isTimeout()) {  //超时
            // The timeout branch stores the same status and posts the same event as a failed
            // invite in onInviteFailed.
            this.sendMessage(MSG_SINGLE_NO_ANSWER);
            //通知
            CallEvent event = new CallEvent();
            event.setId(601);
            EventBus.getDefault().post(event);

            this.notifyFinish();
        } else {  //取消
            this.sendMessage(MSG_SINGLE_SELF_CANCELED);
            //通知目标CallEvent
            CallEvent event = new CallEvent();
            event.setId(615);
            EventBus.getDefault().post(event);

            this.notifyFinish();
        }
    }

    @Override
    public void onInviteStop(String callId, String uid) {
        super.onInviteStop(callId, uid);
        if (!isCurrent(callId)) {
            return;
        }
        // Only STATE_CALLING is handled; a stop in any other state is ignored.
        if (this.getState() == STATE_CALLING) {
            this.showToast(R.string.call_tip_user_handup);

            // MSG_SINGLE_USER_CANCELED is one of the two statuses, with MSG_SINGLE_FAILED, that
            // sendMessage stores as not sent.
            this.sendMessage(MSG_SINGLE_USER_CANCELED);

            CallEvent event = new CallEvent();
            event.setId(610);
            EventBus.getDefault().post(event);

            this.notifyFinish();
        }
    }

    @Override
    public void onInviteAccepted(String callId, String uid) {
        super.onInviteAccepted(callId, uid);
        // Unlike the other invite callbacks, this one checks membership and does not compare the
        // call id. An accept is acted on only in STATE_PHONING, and then stopCallRunnable runs
        // before joinRoom.
        if (!this.isMember(uid)) {
            return;
        }
        if (this.getState() == STATE_PHONING) {
            this.stopCallRunnable();
            this.joinRoom();
        }
    }

    @Override
    public void onUserChannelJoined(String uid) {
        // Nothing beyond Call's own handling happens when a user joins the channel.
        super.onUserChannelJoined(uid);
    }

    @Override
    public void onUserChannelLeaved(String uid) {
        super.onUserChannelLeaved(uid);
        // Only the target leaving matters; other uids are ignored before the state is read.
        if (!this.isTarget(uid)) {
            return;
        }
        // What the peer leaving means depends on the state: phoning is recorded as a refusal
        // (MSG_SINGLE_USER_REFUSED), calling as a hang-up (MSG_SINGLE_USER_CANCELED), talking as
        // an ended talk (MSG_SINGLE_USER_FINISH). Each posts its own event and ends the call.
        switch (this.getState()) {
            case STATE_PHONING: {
                this.showToast(R.string.call_tip_user_refuse_audio_call);

                this.sendMessage(MSG_SINGLE_USER_REFUSED);

                CallEvent event = new CallEvent();
                event.setId(609);
                EventBus.getDefault().post(event);

                this.notifyFinish();
            }
            break;

            case STATE_CALLING: {
                // The calling branch shows no toast, unlike the phoning and talking branches.
                this.sendMessage(MSG_SINGLE_USER_CANCELED);

                CallEvent event = new CallEvent();
                event.setId(610);
                EventBus.getDefault().post(event);

                this.notifyFinish();

            }
            break;

            case STATE_TALKING: {
                this.showToast(R.string.call_tip_user_handup);

                this.sendMessage(MSG_SINGLE_USER_FINISH);

                CallEvent event = new CallEvent();
                event.setId(611);
                EventBus.getDefault().post(event);

                this.notifyFinish();
            }
            break;

            // Leaving in any other state, such as STATE_FINISHING, does nothing here.
            default:
                break;
        }
    }

    @Override
    public void toggleToAudio(boolean self) {
        // Switching is only allowed while phoning, calling or talking. The preview stops before the
        // type changes, so initRtcParams then turns off video, the speaker and the local video
        // stream.
        switch (this.getState()) {
            case STATE_PHONING:
            case STATE_CALLING:
            case STATE_TALKING: {
                // Call's toggleToAudio runs only for these states, before the local switch.
                super.toggleToAudio(self);

                RtcManager.stopPreview();
                this.mType = TYPE_AUDIO_CALL;
                this.initRtcParams();

                // The alert window is refreshed, and event 627 carries self so listeners can tell
                // a local switch from one made by the peer.
                CallAlertWindow.updateAlertWindow();
                CallEvent event = new CallEvent();
                event.setId(627);
                event.put("self", self);
                EventBus.getDefault().post(event);
            }
            // Any other state skips everything, including Call's toggleToAudio, and mType stays
            // unchanged.
            break;
        }
    }
}
