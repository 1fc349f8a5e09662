/*
 * Holds at most one call and routes signalling to it. init registers this singleton as the signal
 * receiver and as the "caller" listener, and exit undoes both. Calls start through startPhoning
 * for outgoing calls, startJoining for group joins and onSelfInviteReceived for incoming invites;
 * each refuses when offline (except the invite path), when the RTC engine conflicts or when a call
 * already exists. Signalling callbacks drop events whose chatId equals the local uid and forward
 * the rest to the current call. onCallFinish clears the reference so that a new call can be
 * created.
 */
package com.zennono.hula.call2.core;

import com.zennono.hula.core.App;
import com.zennono.hula.core.AppData;
import com.zennono.hula.core.utils.JsonUtils;
import com.zennono.hula.core.utils.StringUtils;
import com.zennono.hula.rtc.RtcManager;
import com.zennono.hula.rtc.SignalListener;
import com.zennono.hula.rtc.SignalManager;
import com.zennono.hula.rtc.SignalReceiver;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CallManager implements SignalReceiver, SignalListener, CallListener {

    /**
     * Holder idiom: INSTANCE is built when Holder is first loaded on the first getInstance call,
     * and class initialisation guarantees a single instance.
     */
    public static CallManager getInstance() {
        return Holder.INSTANCE;
    }

    /**
     * The current call, or null when none exists. create sets it and onCallFinish clears it, and
     * every entry point tests it before creating another.
     */
    private ICall mCall;

    public void init() {
        SignalManager.getInstance().setReceiver(this);
        // The "caller" key registered here is the same one that exit unregisters.
        SignalManager.getInstance().register("caller", this);
    }

    public void exit() {
        SignalManager.getInstance().setReceiver(null);
        SignalManager.getInstance().unregister("caller");
    }

    public ICall getCall() {
        // Returns null when no call is active.
        return mCall;
    }

    /**
     * TYPE_VIDEO_CALL and TYPE_AUDIO_CALL both create CallS and TYPE_GROUP_CALL creates CallG; any
     * other type leaves mCall unchanged and returns it, which is null only when no call exists.
     */
    private ICall create(int type) {
        // 创建通话
        switch (type) {
            case Call.TYPE_VIDEO_CALL:
                mCall = new CallS(type, this);
                break;

            case Call.TYPE_AUDIO_CALL:
                mCall = new CallS(type, this);
                break;

            case Call.TYPE_GROUP_CALL:
                mCall = new CallG(type, this);
                break;

            default:
                break;
        }
        return mCall;
    }

    // 操作
    public int startPhoning(int type, String chatId, List<Integer> memberList) {
        // The result is one of Call's CODE_ values: CODE_OCCUPIED for an engine conflict,
        // CODE_EXISTS for a call in progress and CODE_FAILED for an unknown type. The mCall check
        // must come before create, which overwrites mCall.
        if (!SignalManager.getInstance().isOnline()) {
            return Call.CODE_OFFLINE;
        } else if (RtcManager.conflicting(1)) {
            return Call.CODE_OCCUPIED;
        } else if (mCall != null) {
            return Call.CODE_EXISTS;
        } else if (create(type) == null) {
            return Call.CODE_FAILED;
        }
        // Within CallG, startPrepare configures the RTC engine before startPhoning schedules the
        // relation checks, so this order matters.
        mCall.startPrepare(chatId, chatId, memberList);
        mCall.startActivity(App.getContext());
        mCall.startPhoning();
        return Call.CODE_SUCCESS;
    }

    // 操作
    public int startJoining(String chatId, List<Integer> memberList) {
        if (!SignalManager.getInstance().isOnline()) {
            // Unlike startPhoning, an offline join also starts a signalling login, yet still
            // returns CODE_OFFLINE.
            SignalManager.getInstance().login();
            return Call.CODE_OFFLINE;
        } else if (RtcManager.conflicting(1)) {
            return Call.CODE_OCCUPIED;
        } else if (mCall != null) {
            return Call.CODE_EXISTS;
        } else if (create(Call.TYPE_GROUP_CALL) == null) {
            return Call.CODE_FAILED;
        }
        mCall.startJoining(chatId, chatId, memberList);
        mCall.startActivity(App.getContext());
        // A join always creates a group call, skips the relation checks and calls joinChannel
        // right after the screen opens.
        mCall.joinChannel();
        return Call.CODE_SUCCESS;
    }

    // 接收


    @Override
    public void onReceiveInstantMessage(String uid, String message) {
        // Messages from the local uid, empty text and text that JsonUtils cannot parse into an
        // object are all dropped.
        if (!StringUtils.equals(uid, AppData.getUid()) && !StringUtils.isEmpty(message)) {
            JSONObject object = JsonUtils.toJsonObj(message);
            if (object != null) {
                // optInt gives 0 when cmd is missing, so such messages match no command.
                int cmd = object.optInt("cmd");
                // CMD_TOGGLE_TO_AUDIO switches video back to audio, but only while phoning,
                // calling or talking; messages from the local user are ignored.
                if (cmd == Call.CMD_TOGGLE_TO_AUDIO) {
                    if (mCall != null) {
                        switch (mCall.getState()) {
                            case Call.STATE_PHONING:
                            case Call.STATE_CALLING:
                            case Call.STATE_TALKING:
                                // 取消视频到语音
                                mCall.toggleToAudio(false);
                                break;

                            default:
                                break;
                        }
                    }
                }
            }
        }
    }


    @Override
    public void onSignalLoginSuccess() {

    }


    @Override
    public void onSignalLoginFailed() {

    }


    @Override
    public void onSignalLogout(int code) {

    }


    @Override
    public void onSelfInviteReceived(String callId, String chatId, String content) {
        // Refusals carry a JSON body with a code field: CODE_USER_BUSY when the engine conflicts
        // or a call exists, and CODE_FAILED when the content is not JSON or its type is unknown.
        if (!StringUtils.equals(chatId, AppData.getUid())) {
            // 引擎冲突
            if (RtcManager.conflicting(1)) {
                // 忙线中
                String msg = JsonUtils.buildJson("code", Call.CODE_USER_BUSY).toString();
                SignalManager.getInstance().refuseInvite(callId, chatId, msg);
            } else if (mCall != null) {
                // 已有通话
                String msg = JsonUtils.buildJson("code", Call.CODE_USER_BUSY).toString();
                SignalManager.getInstance().refuseInvite(callId, chatId, msg);
            } else {
                JSONObject object = JsonUtils.toJsonObj(content);
                if (object == null) {
                    String msg = JsonUtils.buildJson("code", Call.CODE_FAILED).toString();
                    SignalManager.getInstance().refuseInvite(callId, chatId, msg);
                } else {
                    int ct = object.optInt("type");
                    String myid = object.optString("chatId");
                    JSONArray array = object.optJSONArray("array");
                    // mCall was null on entry, so create returns null for an unknown type, and
                    // that triggers the refusal below.
                    mCall = create(ct);
                    if (mCall == null) {
                        // 未知通话类型
                        String msg = JsonUtils.buildJson("code", Call.CODE_FAILED).toString();
                        SignalManager.getInstance().refuseInvite(callId, chatId, msg);
                        return;
                    }
                    // The chatId field from the content becomes the call id, the signalling chatId
                    // becomes the chat id, and the array becomes the member list.
                    mCall.startPrepare(myid, chatId, JsonUtils.toList(array));
                    mCall.startActivity(App.getContext());
                    mCall.startCalling();
                }
            }
        }
    }


    @Override
    public void onUserInviteReceived(String channelId, String uid) {

    }


    @Override
    public void onSelfInviteFailed(String callId, String chatId, int code, String messageType) {
        if (!StringUtils.equals(chatId, AppData.getUid())) {
            if (mCall != null) {
                mCall.onInviteFailed(callId, chatId);
            }
        }
    }


    @Override
    public void onUserInviteRefused(String callId, String chatId, String content) {
        if (!StringUtils.equals(chatId, AppData.getUid())) {
            if (mCall != null) {
                // 获取代码
                int code = JsonUtils.getInt(content, "code");
                mCall.onInviteRefused(callId, chatId, code);
            }
        }
    }


    @Override
    public void onUserInviteAccepted(String callId, String chatId, String content) {
        if (!StringUtils.equals(chatId, AppData.getUid())) {
            if (mCall != null) {
                mCall.onInviteAccepted(callId, chatId);
            }
        }
    }


    @Override
    public void onSelfInviteEnd(String callId, String chatId) {
        if (!StringUtils.equals(chatId, AppData.getUid())) {
            if (mCall != null) {
                mCall.onInviteEnd(callId, chatId);
            }
        }
    }


    @Override
    public void onUserInviteEnd(String callId, String chatId, String content) {
        if (!StringUtils.equals(chatId, AppData.getUid())) {
            if (mCall != null) {
                // Signalling names do not match one to one: onSelfInviteEnd goes to onInviteEnd,
                // while this user-side end goes to onInviteStop.
                mCall.onInviteStop(callId, chatId);
            }
        }
    }


    @Override
    public void onCallFinish() {
        // Clearing mCall lets the next startPhoning, startJoining or incoming invite create a
        // call, instead of getting CODE_EXISTS or a busy refusal.
        mCall = null;
    }


    private static class Holder {
        private static final CallManager INSTANCE = new CallManager();
    }
}
