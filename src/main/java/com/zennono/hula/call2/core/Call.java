/*
 * Runs one call session as a state machine over the STATE_* constants, driving a signalling
 * channel through SignalManager and a media channel through RtcManager. On the caller side, once
 * setState has put the call in PHONING, a successful signalling join sends the invites and arms
 * the 15 s wait and 30 s call timers. On the callee side, startCalling arms a 30 s auto-decline
 * and joins signalling, and startAnswer accepts and calls joinRoom, which checks the member count
 * before joining RTC. When mRtcHandler reports the local user in the RTC channel, onEnterRoom
 * switches to TALKING and starts a per-second timer. All timers and deferred work run on one
 * main-looper Handler, progress is broadcast as CallEvent ids on EventBus, and notifyFinish tears
 * everything down after a one-second delay.
 */
package com.zennono.hula.call2.core;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.SparseIntArray;

import com.zennono.hula.call.R;
import com.zennono.hula.call2.widgets.CallAlertWindow;
import com.zennono.hula.core.App;
import com.zennono.hula.core.AppData;
import com.zennono.hula.core.event.CallEvent;
import com.zennono.hula.core.tools.Logger;
import com.zennono.hula.core.ui.base.BaseActivity;
import com.zennono.hula.core.utils.JsonUtils;
import com.zennono.hula.core.utils.StringUtils;
import com.zennono.hula.rtc.RtcManager;
import com.zennono.hula.rtc.SignalChannel;
import com.zennono.hula.rtc.SignalManager;

import io.agora.rtc.IRtcEngineEventHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

/**
 * Overrides the SignalChannel callbacks to react to signalling events, and exposes mRtcHandler for
 * media events; both paths branch on mState.
 */
public class Call extends SignalChannel implements ICall {

    public static final int TYPE_VIDEO_CALL = 1;
    public static final int TYPE_AUDIO_CALL = 2;
    public static final int TYPE_GROUP_CALL = 3;

    /**
     * Start of every channel id; setCallId appends the call id and getType().
     */
    private static final String PREFIX = "call_";
    private static final String TAG = "Call";

    /**
     * mState is assigned FINISHING by notifyFinish, PREPARING by startPrepare, CONNECTING by
     * startJoining, CALLING by startCalling and TALKING by onEnterRoom; PHONING is reached only
     * through setState.
     */
    public static final int STATE_PREPARING = 1;

    public static final int STATE_PHONING = 2;

    public static final int STATE_CALLING = 3;

    public static final int STATE_TALKING = 4;

    public static final int STATE_CONNECTING = 5;

    public static final int STATE_FINISHING = 6;

    /**
     * Codes handed to sendMessage from the hangup, timeout and join paths.
     */
    public static final int MSG_SINGLE_SELF_CANCELED = 1;

    public static final int MSG_SINGLE_USER_CANCELED = 2;

    public static final int MSG_SINGLE_SELF_REFUSED = 3;

    public static final int MSG_SINGLE_USER_REFUSED = 4;

    public static final int MSG_SINGLE_SELF_FINISH = 5;

    public static final int MSG_SINGLE_USER_FINISH = 6;

    public static final int MSG_SINGLE_NO_ANSWER = 7;

    public static final int MSG_SINGLE_FAILED = 8;

    public static final int MSG_GROUP_START_CALL = 0x803;

    public static final int MSG_GROUP_FINISH_CALL = 0x804;

    /**
     * Values sent as the "code" field of a refuseInvite body: CODE_TIMEOUT on auto-decline,
     * CODE_FAILED on a signalling join failure, CODE_MEMBER_FULL when the room is full.
     */
    public static final int CODE_SUCCESS = 0;

    public static final int CODE_OFFLINE = 1;

    public static final int CODE_EXISTS = 2;

    public static final int CODE_MEMBER_FULL = 3;

    public static final int CODE_USER_BUSY = 4;

    public static final int CODE_FAILED = 5;

    public static final int CODE_OCCUPIED = 6;

    public static final int CODE_TIMEOUT = 7;

    /**
     * Sent as the "cmd" field by toggleToAudio.
     */
    public static final int CMD_TOGGLE_TO_AUDIO = 0x0a;

    /**
     * Delay after a successful caller join before mWaitRunnable posts event 607; onEnterRoom
     * cancels it.
     */
    private static final long WAITING_TIME = 15 * 1000;

    /**
     * Shared timeout: the caller's mCallRunnable and the callee's mCancelRunnable both fire after
     * 30 s.
     */
    private static final long CALLING_TIME = 30 * 1000;

    static final long VERIFY_DELAYED = 1000;

    /**
     * Gap between entering FINISHING and actually releasing RTC and signalling resources.
     */
    private static final long FINISH_DELAYED = 1000;

    /**
     * Read by showToast when its posted task runs, so toasts appear only while minimized.
     */
    private boolean mMinimize;
    /**
     * Set only by mCallRunnable, after the caller's invites time out.
     */
    private boolean mTimeout;
    private boolean mCaller;

    /**
     * Peer uid used as the recipient of refuseInvite, acceptInvite and toggleToAudio.
     */
    private int mTarget;
    private int mState;

    private String mChatId;

    /**
     * Main-looper handler, so every timer, toast and teardown step runs in order on the UI thread.
     */
    private Handler mHandler;

    /**
     * Cleared right after onCallFinish, so the listener is told at most once.
     */
    private CallListener mListener;

    /**
     * Per-uid states; SparseIntArray.get returns 0 for a uid that was never put. mAudioArray is
     * rebuilt on every volume callback.
     */
    private SparseIntArray mVideoArray;
    private SparseIntArray mAudioArray;
    private SparseIntArray mMemberArray;
    /**
     * Integer flags; getSetting reads a missing key as 0.
     */
    private Map<String, Integer> mSettings;

    /**
     * Participant uids; setMembers always adds the local uid.
     */
    private List<Integer> mMembers;

    /**
     * Both in elapsedRealtime milliseconds, so changes to the wall clock do not affect the call
     * duration.
     */
    private long mStartTime;
    private long mCallTime;

    private Runnable mWaitRunnable = () -> {
        CallEvent event = new CallEvent();
        event.setId(607);
        EventBus.getDefault().post(event);
    };

    /**
     * Caller-side timeout: marks the call timed out and withdraws every pending invite.
     * startAddMember rearms it.
     */
    private Runnable mCallRunnable = () -> {
        mTimeout = true;
        stopInvite();
    };

    /**
     * Callee-side auto-decline when the invite is not answered within CALLING_TIME: refuses with
     * CODE_TIMEOUT, leaves signalling and finishes. startAnswer removes it.
     */
    private Runnable mCancelRunnable = () -> {
        String body = JsonUtils.buildJson("code", CODE_TIMEOUT).toString();
        SignalManager.getInstance().refuseInvite(getChannelId(), String.valueOf(getTarget()), body);
        sendMessage(MSG_SINGLE_USER_CANCELED);
        CallEvent event = new CallEvent();
        event.setId(610);
        EventBus.getDefault().post(event);
        SignalManager.getInstance().leaveChannel();
        notifyFinish();
    };

    /**
     * Self-rescheduling tick. The duration is recomputed from mStartTime rather than counted in
     * ticks, so handler lateness does not accumulate. Example: mStartTime 10000 and a tick at
     * 73500 give mCallTime 63500. The chain stops only on stopTimeRunnable or the handler clear in
     * notifyFinish.
     */
    private Runnable mTimeRunnable = new Runnable() {
        @Override
        public void run() {
            mCallTime = SystemClock.elapsedRealtime() - mStartTime;
            CallEvent callEvent = new CallEvent();
            callEvent.setId(617);
            EventBus.getDefault().post(callEvent);
            CallAlertWindow.updateAlertTime();
            postRunnable(mTimeRunnable, 1000);
        }
    };

    /**
     * Called from mRtcHandler.onUserJoined with the remote uid; the body is empty in this class.
     */
    public void onUserEnter(int uid) {

    }

    public void onUserExit(int uid) {

    }

    /**
     * Receives mute flags from onUserMuteVideo, and false from onFirstRemoteVideoDecoded.
     */
    public void onUserVideo(int uid, boolean mute) {

    }

    @Override
    public void startActivity(final Context context) {

    }

    /**
     * Receives the MSG_* codes from the hangup, timeout and join paths; the body is empty in this
     * class.
     */
    public void sendMessage(int code) {

    }

    // 资源销毁
    public void notifyFinish() {
        // FINISHING is set at once and has no case in onHangup, onSelfJoinChannelSuccess,
        // onSelfJoinChannelFailed or onEnterRoom, so callbacks that arrive during the delay do
        // nothing.
        mState = STATE_FINISHING;

        // 延迟释放资源
        postRunnable(() -> {
            RtcManager.leaveChannel();
            RtcManager.destroyEngine();
            SignalManager.getInstance().leaveChannel();
            SignalManager.getInstance().unbindChannel();
            CallAlertWindow.dismissAlertWindow();
            // Also drops any other pending finish task. A second notifyFinish within the delay
            // queues a later copy, which this clear removes before it runs.
            mHandler.removeCallbacksAndMessages(null);
            if (mListener != null) {
                mListener.onCallFinish();
                mListener = null;
            }
        }, FINISH_DELAYED);
    }

    @Override
    public void onMaximize() {
        mMinimize = false;
    }

    @Override
    public void onMinimize() {
        // The toast is posted and checks mMinimize when it runs, so a maximize before then
        // suppresses it.
        mMinimize = true;
        showToast(R.string.call_video_minimize_tip);
    }

    @Override
    public void onHangup() {
        // Hangup depends on how far the call got; FINISHING and unknown states are ignored.
        switch (mState) {
            case STATE_PREPARING:
                notifyFinish();
                break;

            case STATE_PHONING:
                // Caller still ringing: cancels the outstanding invite to each other member.
                stopInvite();
                break;

            case STATE_CALLING:
                // Callee declining: the null body carries no code, unlike the timeout and failure
                // refusals.
                SignalManager.getInstance().refuseInvite(getChannelId(), String.valueOf(getTarget()), null);
                SignalManager.getInstance().leaveChannel();
                sendMessage(MSG_SINGLE_SELF_REFUSED);
                CallEvent event = new CallEvent();
                event.setId(608);
                EventBus.getDefault().post(event);
                notifyFinish();
                break;

            case STATE_TALKING:
                sendMessage(MSG_SINGLE_SELF_FINISH);
                SignalManager.getInstance().leaveChannel();
                CallEvent callEvent = new CallEvent();
                callEvent.setId(612);
                EventBus.getDefault().post(callEvent);
                notifyFinish();
                break;

            case STATE_CONNECTING:
                SignalManager.getInstance().leaveChannel();
                notifyFinish();
                break;
        }
    }

    @Override
    public void onInviteAccepted(String callId, String uid) {

    }

    @Override
    public void onInviteRefused(String callId, String uid, int code) {

    }

    @Override
    public void onInviteFailed(String callId, String uid) {

    }

    @Override
    public void onInviteEnd(String callId, String uid) {

    }

    @Override
    public void onInviteStop(String callId, String uid) {

    }

    @Override
    public void onSelfChannelLeaved(int reason) {
        super.onSelfChannelLeaved(reason);
    }

    @Override
    public void onUserChannelLeaved(String uid) {
        super.onUserChannelLeaved(uid);
    }

    @Override
    public void onSelfJoinChannelSuccess() {
        // PHONING: the caller joined signalling, so it arms both timers and then invites. CALLING:
        // the callee only reports it, and answering waits for startAnswer. CONNECTING: goes
        // straight to the RTC room.
        switch (mState) {
            case STATE_PHONING:
                sendMessage(MSG_GROUP_START_CALL);
                postRunnable(mWaitRunnable, WAITING_TIME);
                postRunnable(mCallRunnable, CALLING_TIME);
                startInviting(mMembers);
                CallEvent event = new CallEvent();
                event.setId(605);
                EventBus.getDefault().post(event);
                break;

            case STATE_CALLING:
                CallEvent callEvent = new CallEvent();
                callEvent.setId(606);
                EventBus.getDefault().post(callEvent);
                break;

            case STATE_CONNECTING:
                joinRoom();
                break;
        }
    }

    @Override
    public void onSelfJoinChannelFailed(int reason) {
        // The caller and joiner report event 613 and finish. The callee first refuses with
        // CODE_FAILED so the caller learns the reason.
        switch (mState) {
            case STATE_PHONING:
                CallEvent event = new CallEvent();
                event.setId(613);
                EventBus.getDefault().post(event);
                notifyFinish();
                break;

            case STATE_CALLING:
                String body = JsonUtils.buildJson("code", CODE_FAILED).toString();
                SignalManager.getInstance().refuseInvite(getChannelId(), String.valueOf(getTarget()), body);
                notifyFinish();
                break;

            case STATE_CONNECTING:
                CallEvent callEvent = new CallEvent();
                callEvent.setId(613);
                EventBus.getDefault().post(callEvent);
                notifyFinish();
                break;
        }
    }

    @Override
    public void onUserChannelJoined(String uid) {
        super.onUserChannelJoined(uid);
    }

    /**
     * Package-private; setup runs on the calling thread, but every posted task runs on the main
     * looper.
     */
    Call(CallListener listener) {
        mListener = listener;
        mHandler = new Handler(Looper.getMainLooper());
        mMembers = new ArrayList<>();
        mSettings = new HashMap<>();
        mAudioArray = new SparseIntArray();
        mVideoArray = new SparseIntArray();
        mMemberArray = new SparseIntArray();
    }

    /**
     * Both overloads silently drop the task when there is no handler.
     */
    void postRunnable(Runnable runnable) {
        if (mHandler != null) {
            mHandler.post(runnable);
        }
    }

    void postRunnable(Runnable runnable, long delayMs) {
        if (mHandler != null) {
            mHandler.postDelayed(runnable, delayMs);
        }
    }

    @Override
    public int getType() {
        // Used in the channel-id suffix and the "type" field of invitations.
        return 0;
    }

    @Override
    public int getState() {
        return mState;
    }

    @Override
    public int getTarget() {
        return mTarget;
    }

    @Override
    public String getChatId() {
        return mChatId;
    }

    @Override
    public List<Integer> getMemberList() {
        return mMembers;
    }

    public boolean isCaller() {
        return mCaller;
    }

    public boolean isTimeout() {
        return mTimeout;
    }

    public void setState(int state) {
        mState = state;
    }

    public void setTarget(int target) {
        mTarget = target;
    }

    public void setCallId(String callId) {
        // Example: callId "abc" with getType() 0 gives "call_abc0".
        setChannelId(PREFIX + callId + getType());
    }

    public void setChatId(String chatId) {
        mChatId = chatId;
    }

    @Override
    public long getCallTime() {
        return mCallTime;
    }

    @Override
    public int getSetting(String key) {
        // Returns 0 when the key is absent or maps to null.
        if (mSettings.containsKey(key)) {
            Integer val = mSettings.get(key);
            return val != null ? val : 0;
        }
        return 0;
    }

    @Override
    public void setSetting(String key, int value) {
        mSettings.put(key, value);
    }

    @Override
    public void updateSetting(String key) {
        // Flips between 0 and 1; any nonzero value, e.g. 2, becomes 0.
        setSetting(key, getSetting(key) == 0 ? 1 : 0);
    }

    /**
     * 通知对方切换为语音通话
     */
    @Override
    public void toggleToAudio(boolean self) {
        if (self) {
            JSONObject object = new JSONObject();
            JsonUtils.put(object, "channel", getChannelId());
            JsonUtils.put(object, "cmd", CMD_TOGGLE_TO_AUDIO);
            SignalManager.getInstance().sendMessage(getTarget(), object.toString());
        }
    }

    /**
     * A null list keeps the current members; either way the local uid is appended if absent.
     * Duplicates in the input are kept.
     */
    private void setMembers(List<Integer> members) {
        if (mMembers != null) {
            if (members != null) {
                mMembers.clear();
                mMembers.addAll(members);
            }
            if (!mMembers.contains(AppData.getUid())) {
                mMembers.add(AppData.getUid());
            }
        }
    }

    public void addMember(int uid) {
        // Ignores uids of 0 or below and uids already present.
        if (mMembers != null && uid > 0) {
            if (!mMembers.contains(uid)) {
                mMembers.add(uid);
            }
        }
    }

    boolean isMember(String uid) {
        // An empty uid string gives false without parsing.
        if (!StringUtils.isEmpty(uid) && mMembers != null) {
            return mMembers.contains(StringUtils.parseInt(uid));
        }
        return false;
    }

    /**
     * Takes an Integer so that List.remove(Object) removes by value; remove(3) with an int would
     * drop the element at index 3.
     */
    void removeMember(Integer uid) {
        if (mMembers != null) {
            mMembers.remove(uid);
        }
    }

    @Override
    public void setMemberState(int uid, int state) {
        if (mMemberArray != null) {
            mMemberArray.put(uid, state);
        }
    }

    @Override
    public void setVideoState(int uid, int state) {
        if (mVideoArray != null) {
            mVideoArray.put(uid, state);
        }
    }

    @Override
    public int getMemberState(int uid) {
        // The local user always counts as state 1; unknown uids read 0.
        if (AppData.getUid().intValue() == uid) {
            return 1;
        }
        return mMemberArray != null ? mMemberArray.get(uid) : 0;
    }

    @Override
    public int getVideoState(int uid) {
        return mVideoArray != null ? mVideoArray.get(uid) : 0;
    }

    @Override
    public int getAudioState(int uid) {
        return mAudioArray != null ? mAudioArray.get(uid) : 0;
    }

    @Override
    public boolean isSelf(String uid) {
        return StringUtils.equals(uid, AppData.getUid());
    }

    public boolean isTarget(String uid) {
        // Compares the parsed string with mTarget.
        return mTarget == StringUtils.parseInt(uid);
    }

    /**
     * 通话人数小于 2 时视为只剩自己
     *
     * @return 只剩自己
     */
    public boolean isNobody() {
        // A null list returns false, not true.
        return mMembers != null && mMembers.size() < 2;
    }

    @Override
    public void startPrepare(String callId, String chatId, List<Integer> members) {
        mState = STATE_PREPARING;
        setMembers(members);
    }

    @Override
    public void startJoining(String callId, String chatId, List<Integer> members) {
        mChatId = callId;
        // CONNECTING makes a later signalling join success go directly to joinRoom.
        mState = STATE_CONNECTING;
        setMembers(members);
    }

    @Override
    public void startPhoning() {
        // Only marks the caller role; the state is unchanged.
        mCaller = true;
    }


    @Override
    public void startCalling() {
        // The cancel timer is armed before joining, so the 30 s also covers the signalling join
        // time.
        mState = STATE_CALLING;
        postRunnable(mCancelRunnable, CALLING_TIME);
        joinChannel();
    }

    @Override
    public void startAddMember(List<Integer> members) {
        // Only while ringing or talking. Only the new uids are invited, and the call timeout
        // restarts. Example: an add 20 s into ringing pushes the timeout to 30 s after the add.
        if (mState == STATE_PHONING || mState == STATE_TALKING) {
            mMembers.addAll(members);
            CallEvent event = new CallEvent();
            event.setId(616);
            EventBus.getDefault().post(event);
            startInviting(members);
            stopCallRunnable();
            postRunnable(mCallRunnable, CALLING_TIME);
        }
    }

    @Override
    public void startAnswer() {
        Logger.error(TAG, "onSelfAnswer - 应答");
        // Only a ringing callee can answer. With 9 or more known members the callee refuses with
        // CODE_MEMBER_FULL. Otherwise the auto-decline is removed before accepting, so it cannot
        // fire while joining.
        if (mState == STATE_CALLING) {
            if (mMembers != null && mMembers.size() >= 9) {
                String body = JsonUtils.buildJson("code", CODE_MEMBER_FULL).toString();
                SignalManager.getInstance().refuseInvite(getChannelId(), String.valueOf(getTarget()), body);
                notifyFinish();
            } else {
                stopCancelRunnable();
                SignalManager.getInstance().acceptInvite(getChannelId(), String.valueOf(getTarget()));
                joinRoom();
            }
        }
    }

    @Override
    public void joinChannel() {
        // Binding first ensures the join callbacks reach this object.
        SignalManager.getInstance().bindChannel(getChannelId(), this);
        SignalManager.getInstance().joinChannel();
    }

    /**
     * One shared body lists every member; each uid other than the local one gets its own invite. A
     * null list sends nothing.
     */
    private void startInviting(List<Integer> members) {
        if (members != null) {
            JSONObject object = new JSONObject();
            JsonUtils.put(object, "sender", AppData.getUid());
            JsonUtils.put(object, "chatId", getChatId());
            JsonUtils.put(object, "type", getType());
            JsonUtils.put(object, "array", JsonUtils.toJsonArr(members));
            String body = object.toString();
            for (int uid : members) {
                if (uid != AppData.getUid()) {
                    SignalManager.getInstance().startInvite(String.valueOf(uid), body);
                }
            }
        }
    }

    // 停止邀请
    private void stopInvite() {
        // Withdraws the invite to every member except the local uid.
        if (mMembers != null) {
            for (int uid : mMembers) {
                if (uid != AppData.getUid()) {
                    SignalManager.getInstance().stopInvite(String.valueOf(uid));
                }
            }
        }
    }

    // 移除等待超时
    private void stopWaitRunnable() {
        if (mHandler != null) {
            mHandler.removeCallbacks(mWaitRunnable);
        }
    }

    // 移除呼叫超时
    public void stopCallRunnable() {
        if (mHandler != null) {
            mHandler.removeCallbacks(mCallRunnable);
        }
    }

    // 移除取消
    private void stopCancelRunnable() {
        if (mHandler != null) {
            mHandler.removeCallbacks(mCancelRunnable);
        }
    }

    // 开始计时
    private void startTimeRunnable() {
        if (mHandler != null) {
            // Resets the start before removing and reposting, so only one tick chain runs and the
            // duration restarts at 0.
            mStartTime = SystemClock.elapsedRealtime();
            mHandler.removeCallbacks(mTimeRunnable);
            mHandler.post(mTimeRunnable);
        }
    }

    // 停止计时
    private void stopTimeRunnable() {
        if (mHandler != null) {
            mHandler.removeCallbacks(mTimeRunnable);
        }
    }

    // 加入频道
    void joinRoom() {
        // Asynchronous: the RTC join waits on the member count reported by signalling. Fewer than
        // 9 joins RTC. At 9 or more, a callee refuses with CODE_MEMBER_FULL, while a joiner posts
        // 626, leaves and finishes.
        SignalManager.getInstance().queryMemberNum((message, code, response) -> {
            if (SignalManager.parseMemberNum(response) < 9) {
                RtcManager.joinChannel(getChannelId());
            } else {
                switch (mState) {
                    case STATE_CALLING: {
                        String body = JsonUtils.buildJson("code", CODE_MEMBER_FULL).toString();
                        SignalManager.getInstance().refuseInvite(getChannelId(), String.valueOf(getTarget()), body);
                        break;
                    }

                    case STATE_CONNECTING: {
                        CallEvent callEvent = new CallEvent();
                        callEvent.setId(626);
                        EventBus.getDefault().post(callEvent);
                        SignalManager.getInstance().leaveChannel();
                        notifyFinish();
                        break;
                    }

                    default:
                        Logger.error(TAG, "joinRoom state error", "state", mState);
                        break;
                }
            }
        });
    }

    public void showToast(int resId) {
        // Posted so the check and the toast run on the main thread; any exception from the top
        // activity is printed and swallowed.
        postRunnable(() -> {
            if (mMinimize) {
                try {
                    BaseActivity activity = App.getTopActivity();
                    if (activity != null) {
                        activity.showToast(resId);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void updateMemberList() {
        // Replaces the member list with the server's list, plus the local uid, and then posts 616.
        SignalManager.getInstance().queryMemberList((message, code, response) -> {
            List<Integer> members = SignalManager.parseMembers(response);
            setMembers(members);
            CallEvent event = new CallEvent();
            event.setId(616);
            EventBus.getDefault().post(event);
        });
    }

    private void onEnterRoom(String channelId, int uid) {
        // Acts only on the local user joining the current channel from PHONING, CALLING or
        // CONNECTING. A rejoin while TALKING returns early, so the timer keeps its original start.
        if (isCurrent(channelId) && uid == AppData.getUid().intValue()) {
            switch (mState) {
                case STATE_PHONING:
                    break;

                case STATE_CALLING:
                    break;

                case STATE_CONNECTING:
                    break;

                default:
                    return;
            }

            setSetting("screen", 1);
            mState = STATE_TALKING;
            stopWaitRunnable();
            startTimeRunnable();
            updateMemberList();
            CallEvent callEvent = new CallEvent();
            callEvent.setId(614);
            EventBus.getDefault().post(callEvent);
            postRunnable(CallAlertWindow::updateAlertWindow);
        }
    }

    private void onAudioVolumeUpdated(IRtcEngineEventHandler.AudioVolumeInfo[] speakers, int volume) {
        if (mAudioArray != null) {
            // Cleared first, so a speaker missing from this callback reads volume 0.
            mAudioArray.clear();
            if (speakers != null && speakers.length > 0) {
                for (IRtcEngineEventHandler.AudioVolumeInfo s : speakers) {
                    if (s.uid == 0) {
                        mAudioArray.put(AppData.getUid(), volume); // 本地上行 uid 为 0
                    } else {
                        mAudioArray.put(s.uid, s.volume); // 远端上行 uid 为远端 uid, 会根据 enableAudioVolumeIndication 设置项获取
                    }
                }
            }
        }
    }

    /**
     * Routes media-engine callbacks into the state machine and into EventBus events.
     */
    IRtcEngineEventHandler mRtcHandler = new IRtcEngineEventHandler() {

        // 本地加入频道成功
        @Override
        public void onJoinChannelSuccess(String channel, int uid, int elapsed) {
            super.onJoinChannelSuccess(channel, uid, elapsed);
            onEnterRoom(channel, uid);
        }

        // 本地网络断开重连后调用
        @Override
        public void onRejoinChannelSuccess(String channel, int uid, int elapsed) {
            super.onRejoinChannelSuccess(channel, uid, elapsed);
            onEnterRoom(channel, uid);
        }

        // 远端用户加入频道，通信场景下该回调提示有新用户加入频道
        @Override
        public void onUserJoined(int uid, int elapsed) {
            super.onUserJoined(uid, elapsed);
            onUserEnter(uid);
        }

        // 远端用户离开该频道的时候，会收到这个消息。
        @Override
        public void onUserOffline(int uid, int reason) {
            super.onUserOffline(uid, reason);
            onUserExit(uid);
        }

        // 回调当前的网络上下行质量，tx、rx 表征了上下行的网络质量。
        @Override
        public void onNetworkQuality(int uid, int tx, int rx) {
            super.onNetworkQuality(uid, tx, rx);
            CallEvent event = new CallEvent();
            event.setId(618);
            // Flags the network as bad when either quality value is above 3; tx 4 with rx 1 gives
            // true.
            event.put("bad", tx > 3 || rx > 3);
            EventBus.getDefault().post(event);
        }

        // 用户开启/关闭视频采集功能时，会收到这个消息
        @Override
        public void onUserMuteVideo(int uid, boolean muted) {
            super.onUserMuteVideo(uid, muted);
            onUserVideo(uid, muted);
        }

        // 返回说话人声音的音量、该接口在 enableAudioVolumeIndication 方法设置之后生效。
        @Override
        public void onAudioVolumeIndication(IRtcEngineEventHandler.AudioVolumeInfo[] speakers, int volume) {
            super.onAudioVolumeIndication(speakers, volume);
            onAudioVolumeUpdated(speakers, volume);
            CallEvent event = new CallEvent();
            event.setId(619);
            EventBus.getDefault().post(event);
        }

        // 这个回调表示 SDK 已经收到远端视频，并成功解码
        @Override
        public void onFirstRemoteVideoDecoded(int uid, int width, int height, int elapsed) {
            // Treats a decoded first remote frame as video on for that uid.
            onUserVideo(uid, false);
        }
    };
}
