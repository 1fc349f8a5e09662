/*
 * Runs a group call on top of Call. On the caller path it records the ids, configures the RTC
 * engine and opens the group call screen. After a delay it filters the shared member list through
 * local friend and blacklist checks, then a server friend check, then a server blacklist check;
 * only if members remain does it set STATE_PHONING and join the channel. Each filter step removes
 * rejected members and posts one CallEvent per removal, and any step that empties the list sends
 * MSG_GROUP_FINISH_CALL, posts event 628 and finishes. Signalling and RTC callbacks then adjust
 * membership, presence and video state, usually posting event 616 so listeners can refresh.
 */
package com.zennono.hula.call2.core;

import android.content.Context;
import android.util.SparseBooleanArray;

import com.zennono.hula.call.R;
import com.zennono.hula.core.App;
import com.zennono.hula.core.api2.API;
import com.zennono.hula.core.data.CallEventRespData;
import com.zennono.hula.core.data.CheckBlacklistRespData;
import com.zennono.hula.core.data.CheckUserFriendRespData;
import com.zennono.hula.core.data.CommonGeneralReqData;
import com.zennono.hula.core.event.CallEvent;
import com.zennono.hula.core.tools.Relation;
import com.zennono.hula.core.ui.nav.Navigation;
import com.zennono.hula.core.utils.JsonUtils;
import com.zennono.hula.core.utils.StringUtils;
import com.zennono.hula.rtc.RtcManager;

import java.util.Iterator;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * 多人通话
 */
public class CallG extends Call {
    /**
     * The type argument is not stored; getType always reports TYPE_GROUP_CALL regardless of what
     * is passed.
     */
    CallG(int type, CallListener listener) {
        // CallManager passes itself here as the listener, so its onCallFinish is the owner
        // callback for this call.
        super(listener);
    }


    @Override
    public int getType() {
        // Group calls are TYPE_GROUP_CALL, matching the case that CallManager.create maps to this
        // class.
        return TYPE_GROUP_CALL;
    }


    // 接口


    // 主动
    @Override
    public void startPrepare(String callId, String chatId, List<Integer> memberList) {
        // The base preparation runs first. The target id is chatId parsed to an int, and
        // checkBlacklist later sends this target to the server.
        super.startPrepare(callId, chatId, memberList);
        // 初始化数据
        setCallId(callId);
        setChatId(callId);
        setTarget(StringUtils.parseInt(chatId));
        // 初始化引擎
        initRtcParams();
    }

    // 被动
    @Override
    public void startJoining(String callId, String chatId, List<Integer> memberList) {
        // Unlike startPrepare, only the call id is set here; chat id and target are not touched by
        // this override.
        super.startJoining(callId, chatId, memberList);
        // 初始化数据
        setCallId(callId);
        // 初始化引擎
        initRtcParams();
    }


    @Override
    public void startActivity(Context context) {
        super.startActivity(context);
        // The group call screen opens only after the base startActivity has run with the same
        // context.
        Navigation.startGroupCallActivity(context);
    }


    @Override
    public void startPhoning() {
        super.startPhoning();
        // The relation checks are deferred through postRunnable by VERIFY_DELAYED, so they run
        // after startPhoning returns rather than inline.
        postRunnable(this::verifyRelation, VERIFY_DELAYED);
    }


    // 内部


    /**
     * 校验用户关系
     */
    private void verifyRelation() {
        // Members are removed through the iterator so the list can shrink while it is walked;
        // removing through the list itself inside the loop would throw
        // ConcurrentModificationException for standard java.util lists.
        Iterator<Integer> it = getMemberList().iterator();
        while (it.hasNext()) {
            int uid = it.next();
            // The friend test comes first, so a member who is both a non-friend and blacklisted
            // produces only event 602, never 603.
            if (!Relation.isFriend(uid)) {
                // 非好友
                CallEvent event = new CallEvent();
                event.setId(602);
                event.put("uid", uid);
                // 发出消息
                EventBus.getDefault().post(event);
                // 移除成员
                it.remove();
            } else if (Relation.inBlacklist(uid)) {
                // 对方在黑名单中
                CallEvent event = new CallEvent();
                event.setId(603);
                event.put("uid", uid);
                // 发出消息
                EventBus.getDefault().post(event);
                // 移除成员
                it.remove();
            }
        }
        // If every member was dropped, the outgoing call is cancelled with MSG_GROUP_FINISH_CALL
        // and event 628 before finishing; otherwise the server-side friend check follows.
        if (!isNobody()) {
            // 校验用户第2层关系
            checkFriends();
        } else {
            // 挂断
            postRunnable(() -> {
                // 呼出取消
                sendMessage(MSG_GROUP_FINISH_CALL);
                // 发出消息
                CallEvent event = new CallEvent();
                event.setId(628);
                EventBus.getDefault().post(event);
                // 退出
                notifyFinish();
            });
        }
    }


    /**
     * 校验用户关系
     */
    private void checkFriends() {
        // The whole remaining member list is sent as uid with request code 109, and the lambda
        // handles the reply when API.userApi returns.
        CommonGeneralReqData reqData = CommonGeneralReqData.newInstance();
        reqData.put("uid", getMemberList());
        API.userApi((code, data) -> {
            // STATE_FINISHING is tested before anything else so a late reply cannot post events or
            // finish a call that has already left that flow.
            if (getState() == STATE_FINISHING) {
                return;
            }
            // SparseBooleanArray.get returns false for absent keys, so any member missing from the
            // reply counts as a non-friend; e.g. members [5, 7] with only 5 mapped true leaves [5]
            // and posts 602 for 7.
            if (data.isSuccess()) {
                // 校验好友2层关系
                SparseBooleanArray sba = ((CheckUserFriendRespData) data).getArray();
                Iterator<Integer> it = getMemberList().iterator();
                while (it.hasNext()) {
                    int uid = it.next();
                    if (!sba.get(uid)) {
                        // 非好友
                        CallEvent event = new CallEvent();
                        event.setId(602);
                        event.put("uid", uid);
                        // 发出消息
                        EventBus.getDefault().post(event);
                        // 移除成员
                        it.remove();
                    }
                }
                // An emptied list ends the call through postRunnable, as in verifyRelation;
                // otherwise the chain continues with the blacklist check.
                if (isNobody()) {
                    // 挂断
                    postRunnable(() -> {
                        // 呼出取消
                        sendMessage(MSG_GROUP_FINISH_CALL);
                        // 发出消息
                        CallEvent event = new CallEvent();
                        event.setId(628);
                        EventBus.getDefault().post(event);
                        // 退出
                        notifyFinish();
                    });
                } else {
                    // 校验黑名单
                    checkBlacklist();
                }
            } else {
                // 呼出取消
                sendMessage(MSG_GROUP_FINISH_CALL);
                // 发出消息
                CallEvent event = new CallEvent();
                // A failed request cancels the call with event 604 and finishes it directly inside
                // the callback rather than through postRunnable.
                event.setId(604);
                EventBus.getDefault().post(event);
                // 退出
                notifyFinish();
            }
        }, (byte) 109, reqData);
    }


    /**
     * 校验黑名单
     */
    private void checkBlacklist() {
        CommonGeneralReqData reqData = CommonGeneralReqData.newInstance();
        // The request carries the call target wrapped in a JSON array, sent with request code 108,
        // while the reply is read against each member uid.
        reqData.put("uid", JsonUtils.buildArray(getTarget()));
        API.userApi((code, data) -> {
            if (getState() == STATE_FINISHING) {
                return;
            }
            if (data.isSuccess()) {
                // 校验黑名单
                SparseBooleanArray sba = ((CheckBlacklistRespData) data).getArray();
                Iterator<Integer> it = getMemberList().iterator();
                while (it.hasNext()) {
                    int uid = it.next();
                    // Here a true entry means blacklisted, the inverse of checkFriends; uids
                    // absent from the reply read false and are kept.
                    if (sba.get(uid)) {
                        // 在黑名单中
                        CallEvent event = new CallEvent();
                        event.setId(603);
                        event.put("uid", uid);
                        // 发出消息
                        EventBus.getDefault().post(event);
                        // 移除成员
                        it.remove();
                    }
                }
                // In this class, surviving all filters is the only way the caller path reaches
                // STATE_PHONING and joinChannel.
                if (isNobody()) {
                    // 挂断
                    postRunnable(() -> {
                        // 呼出取消
                        sendMessage(MSG_GROUP_FINISH_CALL);
                        // 发出消息
                        CallEvent event = new CallEvent();
                        event.setId(628);
                        EventBus.getDefault().post(event);
                        // 退出
                        notifyFinish();
                    });
                } else {
                    // 呼叫中
                    setState(STATE_PHONING);
                    // 加入频道
                    joinChannel();
                }
            } else {
                // 呼出取消
                sendMessage(MSG_GROUP_FINISH_CALL);
                // 发出消息
                CallEvent event = new CallEvent();
                // This is the same 604 failure path as in checkFriends.
                event.setId(604);
                EventBus.getDefault().post(event);
                // 退出
                notifyFinish();
            }
        }, (byte) 108, reqData);
    }


    /**
     * 初始化引擎
     */
    private void initRtcParams() {
        // 创建引擎
        RtcManager.createCallEngine(mRtcHandler);
        // 始终使用音频
        RtcManager.enableAudio();
        // 启用视频功能
        RtcManager.enableVideo();
        // 启用麦克风
        RtcManager.muteLocalAudio(false);
        // 禁用摄像头
        RtcManager.muteLocalVideo(true);
        // 禁用外放
        RtcManager.setSpeakerphone(false);
        // 开启说话用户检测
        RtcManager.enableAudioIndication(1000);
    }


    @Override
    public void sendMessage(int eventId) {
        // The base class handles every event id before the group check below runs.
        super.sendMessage(eventId);
        // Only MSG_GROUP_START_CALL and MSG_GROUP_FINISH_CALL are also posted to the chat as a
        // group message; any other id goes only to the superclass.
        if (eventId == MSG_GROUP_START_CALL || eventId == MSG_GROUP_FINISH_CALL) {
            CommonGeneralReqData reqData = CommonGeneralReqData.newInstance();
            reqData.putInt("event", eventId);
            reqData.putInt("toType", 2);
            // The chat id is used both as the single-element to array and as the chatId field; the
            // numeric toType, contentType and msgType fields are sent as given with request code
            // 110.
            reqData.put("to", JsonUtils.buildArray(getChatId()));
            reqData.putInt("contentType", 9);
            reqData.putInt("msgType", 1);
            reqData.putString("chatId", getChatId());
            API.msgApi((code, data) -> {
                // Only a successful reply with its result flag set is forwarded to
                // App.onChannelMessages with false; every other reply is dropped.
                if (data.isSuccess()) {
                    CallEventRespData resData = (CallEventRespData) data;
                    if (resData.isResult()) {
                        App.getApp().onChannelMessages(false, resData.getList());
                    }
                }
            }, (byte) 110, reqData);
        }
    }


    //接收


    @Override
    public void onInviteFailed(String callId, String uid) {
        super.onInviteFailed(callId, uid);
        // Self, non-member and stale-callId reports are ignored, and failures count only while
        // phoning.
        if (isCurrent(callId) && !isSelf(uid) && isMember(uid) && getState() == STATE_PHONING) {
            // The failed invitee is removed. If nobody is left, the call is cancelled with event
            // 601; otherwise it goes on with no event posted.
            removeMember(StringUtils.parseInt(uid));
            if (isNobody()) {
                // 呼出取消
                sendMessage(MSG_GROUP_FINISH_CALL);
                // 发出消息
                CallEvent event = new CallEvent();
                event.setId(601);
                EventBus.getDefault().post(event);
                // 退出
                notifyFinish();
            }
        }
    }


    @Override
    public void onInviteRefused(String callId, String uid, int code) {
        super.onInviteRefused(callId, uid, code);
        // Refusals count while phoning or talking; the finish flag tells listeners whether this
        // refusal ended the call.
        if (isCurrent(callId) && !isSelf(uid) && isMember(uid) && (getState() == STATE_PHONING || getState() == STATE_TALKING)) {
            // Example: two invitees refusing in turn post 609 with finish false, then 609 with
            // finish true, followed by MSG_GROUP_FINISH_CALL and notifyFinish.
            removeMember(StringUtils.parseInt(uid));
            if (isNobody()) {
                // 呼出取消
                sendMessage(MSG_GROUP_FINISH_CALL);
                // 发出消息
                CallEvent event = new CallEvent();
                event.setId(609);
                event.put("uid", uid);
                event.put("code", code);
                event.put("finish", true);
                EventBus.getDefault().post(event);
                // 退出
                notifyFinish();
            } else {
                // 发出消息
                CallEvent event = new CallEvent();
                event.setId(609);
                event.put("uid", uid);
                event.put("code", code);
                event.put("finish", false);
                EventBus.getDefault().post(event);
            }
        }
    }


    @Override
    public void onInviteEnd(String callId, String uid) {
        super.onInviteEnd(callId, uid);
        // Only a phoning call with a matching callId ends here. It posts event 615 and sends no
        // group finish message.
        if (isCurrent(callId) && getState() == STATE_PHONING) {
            // 发出消息
            CallEvent event = new CallEvent();
            event.setId(615);
            EventBus.getDefault().post(event);
            // 退出
            notifyFinish();
        }
    }


    @Override
    public void onInviteStop(String callId, String uid) {
        super.onInviteStop(callId, uid);
        // Hang-up by the other side matters only in STATE_CALLING; other states leave the call
        // running.
        if (isCurrent(callId) && getState() == STATE_CALLING) {
            // 消息
            showToast(R.string.call_tip_user_handup);
            // 发出消息
            CallEvent event = new CallEvent();
            event.setId(610);
            EventBus.getDefault().post(event);
            // 退出
            notifyFinish();
        }
    }


    @Override
    public void onInviteAccepted(String callId, String uid) {
        super.onInviteAccepted(callId, uid);
        // Acceptances in any other state, or for another callId, do nothing beyond the base
        // handling.
        if (isCurrent(callId) && getState() == STATE_PHONING) {
            // 取消定时器
            stopCallRunnable();
            // 请求加入房间
            joinRoom();
        }
    }


    @Override
    public void onUserChannelJoined(String uid) {
        super.onUserChannelJoined(uid);
        int uid2 = StringUtils.parseInt(uid);
        // A uid that parses to zero or less adds no member and posts no event.
        if (uid2 > 0) {
            addMember(uid2);
            // 发出消息
            CallEvent event = new CallEvent();
            event.setId(616);
            EventBus.getDefault().post(event);
        }
    }


    @Override
    public void onUserChannelLeaved(String uid) {
        super.onUserChannelLeaved(uid);
        // The empty-list check is made before the target rule, so a target leaving as the last
        // member posts 628 rather than 610.
        if (!isSelf(uid) && isMember(uid)) {
            removeMember(StringUtils.parseInt(uid));
            if (isNobody()) {
                sendMessage(MSG_GROUP_FINISH_CALL);
                // 发出消息
                CallEvent event = new CallEvent();
                event.setId(628);
                EventBus.getDefault().post(event);
                // 退出
                notifyFinish();
            } else {
                // In STATE_CALLING, losing the target ends the call even if other members remain.
                if (getState() == STATE_CALLING && isTarget(uid)) {
                    // 发出消息
                    CallEvent event = new CallEvent();
                    event.setId(610);
                    EventBus.getDefault().post(event);
                    // 退出
                    notifyFinish();
                } else {
                    // 发出消息
                    CallEvent event = new CallEvent();
                    event.setId(616);
                    EventBus.getDefault().post(event);
                }
            }
        }
    }


    @Override
    public void onUserEnter(int uid) {
        super.onUserEnter(uid);
        // A non-member entering while still phoning triggers a room join request instead of a
        // member update.
        if (isMember(String.valueOf(uid))) {
            // 设置用户状态
            setMemberState(uid, 1);
            // 设置用户视频状态
            setVideoState(uid, 0);
            // 发出消息
            CallEvent event = new CallEvent();
            event.setId(616);
            EventBus.getDefault().post(event);
        } else if (getState() == STATE_PHONING) {
            // 请求加入房间
            joinRoom();
        }
    }


    @Override
    public void onUserExit(int uid) {
        super.onUserExit(uid);
        if (isMember(String.valueOf(uid))) {
            setMemberState(uid, 0);
            setVideoState(uid, 0);
            // The video setting is cleared only when it holds this uid; e.g. with the setting at
            // 42, uid 42 exiting resets it to 0, while uid 7 exiting leaves it at 42.
            if (getSetting("video") == uid) {
                // 重置默认视频通话用户
                setSetting("video", 0);
            }
            // 发出消息
            CallEvent event = new CallEvent();
            event.setId(616);
            EventBus.getDefault().post(event);
        }
    }


    @Override
    public void onUserVideo(int uid, boolean mute) {
        // Video state 1 is on, 0 is off.
        if (mute) {
            setVideoState(uid, 0);
            if (getSetting("video") == uid) {
                // 重置默认视频通话用户
                setSetting("video", 0);
            }
        } else {
            setVideoState(uid, 1);
        }
        // 发出消息
        CallEvent event = new CallEvent();
        // No membership check is made here, so video state is recorded and event 616 is posted for
        // any uid.
        event.setId(616);
        EventBus.getDefault().post(event);
    }
}
