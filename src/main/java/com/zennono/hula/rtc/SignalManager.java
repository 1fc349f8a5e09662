/*
 * Wraps the Agora signaling-only SDK in a single shared instance. It logs in, joins or leaves one
 * bound channel, sends channel and peer messages, runs invitations and issues remote query calls.
 * SDK events come back through the SignalHandler overrides and go three ways: channel events to
 * the bound SignalChannel, invitation events to the one SignalReceiver, and login, logout and
 * instant-message events to every registered SignalListener. Each query ties a new message ID to a
 * SignalCallback in mCallbacks, and the matching result callback fires it once and removes it.
 * Calls made before login, or without a bound channel where one is needed, are skipped; the query
 * methods instead answer their callback with zero.
 */
package com.zennono.hula.rtc;

import com.zennono.hula.core.App;
import com.zennono.hula.core.AppData;
import com.zennono.hula.core.Config;
import com.zennono.hula.core.tools.Logger;
import com.zennono.hula.core.utils.JsonUtils;
import com.zennono.hula.core.utils.StringUtils;

import io.agora.AgoraAPIOnlySignal;
import io.agora.IAgoraAPI;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Gets SDK events because login passes this instance to callbackSet. Each override logs the event,
 * forwards it only if its target is set, and prints any exception instead of passing it back to
 * the SDK.
 */
public class SignalManager extends SignalHandler {

    // ========== 日志标签 ==========
    private static final String TAG = "SignalManager";

    // ========== 常量定义 ==========
    private static final int RETRY_TIME = 10;      // 重试间隔
    /**
     * RETRY_TIME and RETRY_COUNT are passed as the last two arguments of login2.
     */
    private static final int RETRY_COUNT = 5;      // 重试次数

    /**
     * This key and value pair is set on the SDK after every login2 and again after every
     * channelJoin.
     */
    private static final String CHANNEL_ATTR_TIMEOUT_KEY = "_conn_timeout";  // 通道属性超时键
    private static final String CHANNEL_ATTR_TIMEOUT_VALUE = "20";           // 通道属性超时值
    /**
     * Passed as the token argument of login2.
     */
    private static final String TOKEN = "_no_need_token";                    // 令牌（无需）

    // ========== 成员变量 ==========
    private SignalChannel mChannel;                // 信令频道
    /**
     * Sole target for invitation events; replaced by setReceiver and cleared by logout.
     */
    private SignalReceiver mReceiver;              // 信令接收器
    /**
     * Null until login and set back to null by logout or logoutAPI; every method checks it before
     * use.
     */
    private IAgoraAPI mSignalAPI;                  // 声网信令API
    /**
     * Source of query message IDs. logout resets it to 0, so the first query after that gets ID
     * "1".
     */
    private AtomicInteger mAtomicID = new AtomicInteger();           // 原子ID生成器
    /**
     * Pending query callbacks keyed by message ID string; an entry is removed when its first
     * result arrives.
     */
    private Map<String, SignalCallback> mCallbacks = new HashMap<>();  // 回调映射表
    /**
     * Keyed by a caller-chosen string, so registering again under the same key replaces the
     * earlier listener.
     */
    private Map<String, SignalListener> mListeners = new HashMap<>();  // 监听器映射表

    /**
     * Private, so the only instance is the one built by Holder.
     */
    private SignalManager() { }

    /**
     * The nested holder class is loaded, and the instance built, only on the first call; the JVM
     * runs class initialization once.
     */
    public static SignalManager getInstance() {
        return Holder.INSTANCE;
    }

    private static class Holder {
        private static final SignalManager INSTANCE = new SignalManager();
    }

    /**
     * getStatus returns the SDK's own status value unchanged, and isOnline compares it with
     * STATE_LOGINED.
     */
    public static final int STATE_NOT_LOGIN = 0;
    public static final int STATE_LOGINING = 1;
    public static final int STATE_LOGINED = 2;
    public static final int STATE_RECONNECTING = 3;

    /**
     * Creates the SDK instance only if none is held, then calls login2. The login result arrives
     * later through onLoginSuccess or onLoginFailed. Calling it again while logged in reuses the
     * same instance.
     */
    public void login() {
        try {
            String agoraAppId = Config.getAgoraAppId();
            String signalUid = String.valueOf(AppData.getUid());
            // logout sets mSignalAPI to null, so the next login fetches the instance again and
            // registers this object for callbacks again.
            if (mSignalAPI == null) {
                mSignalAPI = AgoraAPIOnlySignal.getInstance(App.getContext(), agoraAppId);
                mSignalAPI.callbackSet(this);
            }
            // Covers the case where getInstance returned null and no login is attempted.
            if (mSignalAPI != null) {
                mSignalAPI.login2(agoraAppId, signalUid, TOKEN, 0, null, RETRY_TIME, RETRY_COUNT);
                // Set right after login2 returns, before the asynchronous login result arrives.
                mSignalAPI.setAttr(CHANNEL_ATTR_TIMEOUT_KEY, CHANNEL_ATTR_TIMEOUT_VALUE);
            }
            Logger.error(TAG, "login2 - 登入", "appId", agoraAppId, "uid", signalUid);
        } catch (Exception exp) {
            exp.printStackTrace();
        }
    }

    /**
     * Ends the SDK session and clears all routing state. Pending query callbacks are dropped
     * without being called, so a query in flight at logout never gets an answer.
     */
    public void logout() {
        Logger.error(TAG, "logout - 登出");
        // Must run first: leaveChannel needs both mSignalAPI and mChannel, and both are cleared
        // below.
        leaveChannel();
        try {
            if (mSignalAPI != null) {
                mSignalAPI.logout();
                mSignalAPI = null;
            }
        } catch (Exception exp) {
            exp.printStackTrace();
        }
        if (mAtomicID != null) {
            mAtomicID.set(0);
        }
        if (mCallbacks != null) {
            mCallbacks.clear();
        }
        if (mListeners != null) {
            mListeners.clear();
        }
        mChannel = null;
        mReceiver = null;
    }

    /**
     * Ends only the SDK session. The channel, receiver, listeners, pending callbacks and ID
     * counter stay as they are, so a later login keeps the same routing.
     */
    public void logoutAPI() {
        try {
            if (mSignalAPI != null) {
                mSignalAPI.logout();
                mSignalAPI = null;
            }
        } catch (Exception exp) {
            exp.printStackTrace();
        }
    }

    /**
     * Returns STATE_NOT_LOGIN when there is no SDK instance or when the status call throws.
     */
    public int getStatus() {
        try {
            return (mSignalAPI == null) ? STATE_NOT_LOGIN : mSignalAPI.getStatus();
        } catch (Exception exp) {
            exp.printStackTrace();
        }
        return STATE_NOT_LOGIN;
    }

    /**
     * True only when the SDK reports STATE_LOGINED; for example, a status of STATE_RECONNECTING
     * (3) counts as offline.
     */
    public boolean isOnline() {
        try {
            return (mSignalAPI != null) && (mSignalAPI.getStatus() == SignalManager.STATE_LOGINED);
        } catch (Exception exp) {
            exp.printStackTrace();
        }
        return false;
    }

    /**
     * Registered listeners receive login success or failure, logout and instant messages.
     */
    public void register(String key, SignalListener listener) {
        mListeners.put(key, listener);
    }

    public void unregister(String key) {
        mListeners.remove(key);
    }

    /**
     * Only one receiver is held; passing null stops delivery of invitation events.
     */
    public void setReceiver(SignalReceiver receiver) {
        mReceiver = receiver;
    }

    /**
     * Drops only the reference and does not leave the SDK channel. After this, leaveChannel does
     * nothing because it needs mChannel.
     */
    public void unbindChannel() {
        mChannel = null;
    }

    /**
     * Writes the ID into the channel object, and joinChannel, startInvite and the queries later
     * read it back from there. A null channel behaves like unbindChannel.
     */
    public void bindChannel(String channelId, SignalChannel channel) {
        mChannel = channel;
        if (mChannel != null) {
            mChannel.setChannelId(channelId);
        }
    }

    /**
     * Does nothing, and logs nothing, before login.
     */
    public void setAttr(String key, String value) {
        try {
            if (mSignalAPI != null) {
                mSignalAPI.setAttr(key, value);
                Logger.error(TAG, "setAttr - 设置参数", "name", key, "value", value);
            }
        } catch (Exception exp) {
            exp.printStackTrace();
        }
    }

    /**
     * Needs a bound channel with a non-empty ID and a live SDK instance; otherwise only the first
     * log line is written. The outcome arrives through onChannelJoined or onChannelJoinFailed.
     */
    public void joinChannel() {
        Logger.error(TAG, "joinChannel - 加入信令通道");
        try {
            if (mChannel != null && !StringUtils.isEmpty(mChannel.getChannelId()) && mSignalAPI != null) {
                mSignalAPI.channelJoin(mChannel.getChannelId());
                // Sets the timeout attribute again on every join, not only at login.
                mSignalAPI.setAttr(CHANNEL_ATTR_TIMEOUT_KEY, CHANNEL_ATTR_TIMEOUT_VALUE);
                Logger.error(TAG, "channelJoin - 加入信令通道", "channelId", mChannel.getChannelId());
            }
        } catch (Exception exp) {
            exp.printStackTrace();
        }
    }

    /**
     * The channel stays bound after leaving. The result arrives through onChannelLeaved.
     */
    public void leaveChannel() {
        Logger.error(TAG, "leaveChannel - 离开信令通道");
        try {
            if (mChannel != null && !StringUtils.isEmpty(mChannel.getChannelId()) && mSignalAPI != null) {
                mSignalAPI.channelLeave(mChannel.getChannelId());
                Logger.error(TAG, "channelJoin - 加入信令通道", "channelId", mChannel.getChannelId());
            }
        } catch (Exception exp) {
            exp.printStackTrace();
        }
    }

    /**
     * Sends to the given channel ID, which need not be the bound channel.
     */
    public void sendMessage(String channeId, String message) {
        try {
            if (mSignalAPI != null) {
                mSignalAPI.messageChannelSend(channeId, message, "");
                Logger.error(TAG, "sendMessage - 发送通道消息", "channelId", channeId, "data", message);
            }
        } catch (Exception exp) {
            exp.printStackTrace();
        }
    }

    /**
     * The numeric uid is turned into a string and used as the peer account.
     */
    public void sendMessage(int uid, String message) {
        try {
            if (mSignalAPI != null) {
                mSignalAPI.messageInstantSend(String.valueOf(uid), 0, message, "");
                Logger.error(TAG, "sendMessage - 发送通道消息", "uid", uid, "data", message);
            }
        } catch (Exception exp) {
            exp.printStackTrace();
        }
    }

    /**
     * Invites into the bound channel's ID. Replies arrive as invitation events on the receiver.
     */
    public void startInvite(String account, String extra) {
        try {
            if (mSignalAPI != null && mChannel != null) {
                mSignalAPI.channelInviteUser2(mChannel.getChannelId(), account, extra);
                Logger.error(TAG, "startInvite - 开始邀请", "account", account, "extra", extra);
            }
        } catch (Exception exp) {
            exp.printStackTrace();
        }
    }

    /**
     * Ends an invitation sent from the bound channel; unlike the other invitation calls, it writes
     * no log line.
     */
    public void stopInvite(String account) {
        try {
            if (mSignalAPI != null && mChannel != null) {
                mSignalAPI.channelInviteEnd(mChannel.getChannelId(), account, 0);
            }
        } catch (Exception exp) {
            exp.printStackTrace();
        }
    }

    /**
     * Takes the channel ID directly, so it works without a bound channel, for example with the ID
     * passed to onSelfInviteReceived.
     */
    public void refuseInvite(String channelId, String account, String extra) {
        try {
            if (mSignalAPI != null) {
                mSignalAPI.channelInviteRefuse(channelId, account, 0, extra);
                Logger.error(TAG, "refuseInvite - 拒绝邀请", "channelId", channelId, "account", account, "reason", extra);
            }
        } catch (Exception exp) {
            exp.printStackTrace();
        }
    }

    /**
     * Like refuseInvite, this takes the channel ID directly and needs no bound channel.
     */
    public void acceptInvite(String channelId, String account) {
        try {
            if (mSignalAPI != null) {
                mSignalAPI.channelInviteAccept(channelId, account, 0, null);
                Logger.error(TAG,"channelInviteAccept - 接受邀请", "channelId", channelId, "account", account);
            }
        } catch (Exception exp) {
            exp.printStackTrace();
        }
    }

    /**
     * Sends {"name": channelId} as a remote call tagged with a new message ID. The answer arrives
     * in onInvokeRet as raw JSON for parseMemberNum. Unlike most methods here, it has no try
     * block, so an SDK exception reaches the caller.
     */
    public void queryMemberNum(SignalCallback callback) {
        if (mSignalAPI != null && mChannel != null) {
            String messageId = String.valueOf(mAtomicID.incrementAndGet());
            // Stored before invoke, so the entry is already present whenever the result comes
            // back.
            mCallbacks.put(messageId, callback);
            JSONObject json = JsonUtils.buildJson("name", mChannel.getChannelId());
            String message = json.toString();
            mSignalAPI.invoke("io.agora.signal.channel_query_num", message, messageId);
        } else if (callback != null) {
            // Answered at once with ID "0", code 0 and no data, so the caller gets a reply even
            // without a login or channel.
            callback.onResult("0",0,null);
        }
    }

    /**
     * Same flow as queryMemberNum, but the raw answer is meant for parseMembers.
     */
    public void queryMemberList(SignalCallback callback) {
        if (mSignalAPI != null && mChannel != null) {
            String messageId = String.valueOf(mAtomicID.incrementAndGet());
            mCallbacks.put(messageId, callback);
            JSONObject json = JsonUtils.buildJson("name", mChannel.getChannelId());
            String message = json.toString();
            mSignalAPI.invoke("io.agora.signal.channel_query_userlist", message, messageId);
        } else if (callback != null) {
            callback.onResult("0",0,null);
        }
    }

    /**
     * Expects {"result":"ok","list":[[uid, ...], ...]} and keeps the first element of each inner
     * array if it parses to a positive number. For example, [["12","a"],["0","b"]] gives [12].
     * Returns null for empty input, a result other than "ok", or a missing or empty list. It can
     * return an empty list when no entry is positive.
     */
    public static List<Integer> parseMembers(String json) {
        if (!StringUtils.isEmpty(json)) {
            JSONObject object = JsonUtils.toJsonObj(json);
            String result = object.optString("result");
            if (StringUtils.equals(result, "ok")) {
                JSONArray list = object.optJSONArray("list");
                if (list != null) {
                    int len = list.length();
                    if (len > 0) {
                        List<Integer> uidList = new ArrayList<>();
                        for (int i = 0; i < len; i++) {
                            JSONArray temp = list.optJSONArray(i);
                            if (temp.length() > 0) {
                                int uid = StringUtils.parseInt(temp.optString(0));
                                // Zero and negative values are left out.
                                if (uid > 0) {
                                    uidList.add(uid);
                                }
                            }
                        }
                        return uidList;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Returns num only when result is "ok". For example, {"result":"ok","num":3} gives 3. Every
     * other case gives 0, as does a missing num through optInt, so a failed query looks the same
     * as an empty channel.
     */
    public static int parseMemberNum(String json) {
        if (!StringUtils.isEmpty(json)) {
            JSONObject object = JsonUtils.toJsonObj(json);
            if (object != null) {
                String result = object.optString("result");
                if (StringUtils.equals(result, "ok")) {
                    return object.optInt("num");
                }
            }
        }
        return 0;
    }

    /**
     * Forwarded to the bound channel without a channel ID check; the retry count is only logged.
     */
    @Override
    public void onReconnecting(int nretry) {
        Logger.error(TAG, "onReconnecting - 连接中断", "i", nretry);
        try {
            if (mChannel != null) {
                mChannel.onReconnecting();
            }
        } catch (Exception exp) {
            exp.printStackTrace();
        }
    }

    /**
     * The fd value is only logged.
     */
    @Override
    public void onReconnected(int fd) {
        Logger.error(TAG, "onReconnected - 重连成功", "i", fd);
        try {
            if (mChannel != null) {
                mChannel.onReconnected();
            }
        } catch (Exception exp) {
            exp.printStackTrace();
        }
    }

    /**
     * Sent to every listener; uid and fd are only logged. One exception thrown in the loop,
     * whether by a listener or by a change to the map during iteration, is caught after the loop,
     * so the remaining listeners are skipped.
     */
    @Override
    public void onLoginSuccess(int uid, int fd) {
        Logger.error(TAG, "onLoginSuccess - 登录成功", "i", uid, "j", fd);
        try {
            if (mListeners != null) {
                Collection<SignalListener> listeners = mListeners.values();
                for (SignalListener listener : listeners) {
                    listener.onSignalLoginSuccess();
                }
            }
        } catch (Exception exp) {
            exp.printStackTrace();
        }
    }

    /**
     * The error code is only logged; listeners get no argument.
     */
    @Override
    public void onLoginFailed(int ecode) {
        Logger.error(TAG, "onLoginFailed - 登录失败", "i", ecode);
        try {
            if (mListeners != null) {
                Collection<SignalListener> listeners = mListeners.values();
                for (SignalListener listener : listeners) {
                    listener.onSignalLoginFailed();
                }
            }
        } catch (Exception exp) {
            exp.printStackTrace();
        }
    }

    /**
     * Unlike login failure, the code is passed on to each listener.
     */
    @Override
    public void onLogout(int code) {
        Logger.error(TAG, "onLogout - 退出登录", "code", code);
        try {
            if (mListeners != null) {
                Collection<SignalListener> listeners = mListeners.values();
                for (SignalListener listener : listeners) {
                    listener.onSignalLogout(code);
                }
            }
        } catch (Exception exp) {
            exp.printStackTrace();
        }
    }

    /**
     * isCurrent drops events for any channel other than the bound one.
     */
    @Override
    public void onChannelJoined(String channelId) {
        Logger.error(TAG, "onChannelJoined - 自己加入通道成功", "channelId", channelId);
        try {
            if (mChannel != null && mChannel.isCurrent(channelId)) {
                mChannel.onSelfJoinChannelSuccess();
            }
        } catch (Exception exp) {
            exp.printStackTrace();
        }
    }

    /**
     * Filtered by isCurrent, like onChannelJoined, and the SDK code is passed on.
     */
    @Override
    public void onChannelJoinFailed(String channelId, int code) {
        Logger.error(TAG, "onChannelJoinFailed - 自己加入通道失败", "channelId", channelId, "code", code);
        try {
            if (mChannel != null && mChannel.isCurrent(channelId)) {
                mChannel.onSelfJoinChannelFailed(code);
            }
        } catch (Exception exp) {
            exp.printStackTrace();
        }
    }

    /**
     * Filtered by isCurrent; the channel stays bound afterwards.
     */
    @Override
    public void onChannelLeaved(String channelId, int code) {
        Logger.error(TAG, "onChannelLeaved - 自己离开通道", "channelId", channelId, "code", code);
        try {
            if (mChannel != null && mChannel.isCurrent(channelId)) {
                mChannel.onSelfChannelLeaved(code);
            }
        } catch (Exception exp) {
            exp.printStackTrace();
        }
    }

    /**
     * Has no channel ID to check, so any user join is sent to the bound channel if the account is
     * non-empty; uid is only logged.
     */
    @Override
    public void onChannelUserJoined(String account, int uid) {
        Logger.error(TAG, "onChannelUserJoined - 用户加入通道成功", "account", account, "uid", uid);
        try {
            if (mChannel != null && !StringUtils.isEmpty(account)) {
                mChannel.onUserChannelJoined(account);
            }
        } catch (Exception exp) {
            exp.printStackTrace();
        }
    }

    /**
     * Filtered like onChannelUserJoined, by a non-empty account only.
     */
    @Override
    public void onChannelUserLeaved(String account, int uid) {
        Logger.error(TAG, "onChannelUserLeaved - 用户离开通道", "account", account, "uid", uid);
        try {
            if (mChannel != null && !StringUtils.isEmpty(account)) {
                mChannel.onUserChannelLeaved(account);
            }
        } catch (Exception exp) {
            exp.printStackTrace();
        }
    }

    /**
     * Delivered only when it is for the bound channel and the message is non-empty; uid is
     * dropped.
     */
    @Override
    public void onMessageChannelReceive(String channelId, String account, int uid, String msg) {
        Logger.error(TAG, "onMessageChannelReceive - 收到通道消息", "account", account, "uid", uid);
        try {
            if (mChannel != null && mChannel.isCurrent(channelId) && !StringUtils.isEmpty(msg)) {
                mChannel.onReceiveChannelMessage(account, msg);
            }
        } catch (Exception exp) {
            exp.printStackTrace();
        }
    }

    /**
     * Needs the bound channel and a non-empty action; the key, value and action are passed on
     * unchanged.
     */
    @Override
    public void onChannelAttrUpdated(String channelId, String key, String value, String action) {
        Logger.error(TAG, "onChannelAttrUpdated - 通道属性变化", "channelId", channelId, "name", key, "value", value, "type", action);
        try {
            if (mChannel != null && mChannel.isCurrent(channelId) && !StringUtils.isEmpty(action)) {
                mChannel.onChannelAttrUpdated(key, value, action);
            }
        } catch (Exception exp) {
            exp.printStackTrace();
        }
    }

    /**
     * Invitation events need only a receiver and a non-empty channel ID. They are not checked
     * against the bound channel, so invitations for other channels get through.
     */
    @Override
    public void onInviteReceived(String channelId, String account, int uid, String extra) {
        Logger.error(TAG, "onInviteReceived - 收到用户邀请", "channelId", channelId, "account", account, "uid", uid, "extra", extra);
        try {
            if (mReceiver != null && !StringUtils.isEmpty(channelId)) {
                mReceiver.onSelfInviteReceived(channelId, account, extra);
            }
        } catch (Exception exp) {
            exp.printStackTrace();
        }
    }

    /**
     * The SDK reports that the invited peer has received the invitation; uid is dropped.
     */
    @Override
    public void onInviteReceivedByPeer(String channelId, String account, int uid) {
        Logger.error(TAG, "onInviteReceivedByPeer - 对方收到邀请", "channelId", channelId, "account", account, "uid", uid);
        try {
            if (mReceiver != null && !StringUtils.isEmpty(channelId)) {
                mReceiver.onUserInviteReceived(channelId, account);
            }
        } catch (Exception exp) {
            exp.printStackTrace();
        }
    }

    /**
     * The code and extra from the SDK are passed on unchanged.
     */
    @Override
    public void onInviteFailed(String channelId, String account, int uid, int code, String extra) {
        Logger.error(TAG, "onInviteFailed - 邀请对方失败", "channelId", channelId, "account", account, "uid", uid, "code", code, "extra", extra);
        try {
            if (mReceiver != null && !StringUtils.isEmpty(channelId)) {
                mReceiver.onSelfInviteFailed(channelId, account, code, extra);
            }
        } catch (Exception exp) {
            exp.printStackTrace();
        }
    }

    /**
     * Passed on with the peer's extra; uid is dropped.
     */
    @Override
    public void onInviteAcceptedByPeer(String channelId, String account, int uid, String extra) {
        Logger.error(TAG, "onInviteAcceptedByPeer - 对方接受邀请", "channelId", channelId, "account", account, "uid", uid, "extra", extra);
        try {
            if (mReceiver != null && !StringUtils.isEmpty(channelId)) {
                mReceiver.onUserInviteAccepted(channelId, account, extra);
            }
        } catch (Exception exp) {
            exp.printStackTrace();
        }
    }

    /**
     * Passed on with the peer's extra, as for acceptance.
     */
    @Override
    public void onInviteRefusedByPeer(String channelId, String account, int uid, String extra) {
        Logger.error(TAG, "onInviteRefusedByPeer - 对方拒绝邀请", "channelId", channelId, "account", account, "uid", uid, "extra", extra);
        try {
            if (mReceiver != null && !StringUtils.isEmpty(channelId)) {
                mReceiver.onUserInviteRefused(channelId, account, extra);
            }
        } catch (Exception exp) {
            exp.printStackTrace();
        }
    }

    /**
     * Confirms an end started by stopInvite; uid is dropped.
     */
    @Override
    public void onInviteEndByMyself(String channelId, String account, int uid) {
        Logger.error(TAG, "onInviteEndByMyself - 自己停止邀请", "channelId", channelId, "account", account, "uid", uid);
        try {
            if (mReceiver != null && !StringUtils.isEmpty(channelId)) {
                mReceiver.onSelfInviteEnd(channelId, account);
            }
        } catch (Exception exp) {
            exp.printStackTrace();
        }
    }

    /**
     * Passed on with the peer's extra.
     */
    @Override
    public void onInviteEndByPeer(String channelId, String account, int uid, String extra) {
        Logger.error(TAG, "onInviteEndByPeer - 对方停止邀请", "channelId", channelId, "account", account, "uid", uid, "extra", extra);
        try {
            if (mReceiver != null && !StringUtils.isEmpty(channelId)) {
                mReceiver.onUserInviteEnd(channelId, account, extra);
            }
        } catch (Exception exp) {
            exp.printStackTrace();
        }
    }

    /**
     * Calls the pending callback with code 0 and no data, then removes the entry. An unknown ID is
     * ignored.
     */
    @Override
    public void onMessageSendSuccess(String messageId) {
        Logger.error(TAG, "onMessageSendSuccess - 消息发送成功", "messageId", messageId);
        try {
            if (mCallbacks != null) {
                SignalCallback callback = mCallbacks.get(messageId);
                if (callback != null) {
                    callback.onResult(messageId, 0, null);
                }
                mCallbacks.remove(messageId);
            }
        } catch (Exception exp) {
            exp.printStackTrace();
        }
    }

    /**
     * Passes the SDK error code to the callback, then removes the entry.
     */
    @Override
    public void onMessageSendError(String messageId, int code) {
        Logger.error(TAG, "onMessageSendError - 消息发送失败", "messageId", messageId, "code", code);
        try {
            if (mCallbacks != null) {
                SignalCallback callback = mCallbacks.get(messageId);
                if (callback != null) {
                    callback.onResult(messageId, code, null);
                }
                mCallbacks.remove(messageId);
            }
        } catch (Exception exp) {
            exp.printStackTrace();
        }
    }

    /**
     * Always passes code 0 with the raw data, so the error string only reaches the log.
     * parseMembers and parseMemberNum instead check the "result" field in the data.
     */
    @Override
    public void onInvokeRet(String messageId, String error, String data) {
        Logger.error(TAG, "onInvokeRet - 远程过程调用", "messageId", messageId, "err", error, "resp", data);
        try {
            if (mCallbacks != null) {
                SignalCallback callback = mCallbacks.get(messageId);
                if (callback != null) {
                    callback.onResult(messageId, 0, data);
                }
                mCallbacks.remove(messageId);
            }
        } catch (Exception exp) {
            exp.printStackTrace();
        }
    }

    /**
     * Peer messages go to every listener, with the same loop behaviour on exceptions as
     * onLoginSuccess.
     */
    @Override
    public void onMessageInstantReceive(String account, int uid, String data) {
        Logger.error(TAG, "onMessageInstantReceive - 收到点对点消息", "account", account, "uid", uid, "resp", data);
        try {
            if (mListeners != null) {
                Collection<SignalListener> listeners = mListeners.values();
                for (SignalListener listener : listeners) {
                    listener.onReceiveInstantMessage(account, data);
                }
            }
        } catch (Exception exp) {
            exp.printStackTrace();
        }
    }

    /**
     * Only the accounts go to the bound channel; uids are dropped, and there is no channel ID to
     * check.
     */
    @Override
    public void onChannelUserList(String[] accounts, int[] uids) {
        Logger.error(TAG, "onChannelUserList - 获取到用户列表");
        try {
            if (mChannel != null && accounts != null) {
                mChannel.onChannelUserList(accounts);
            }
        } catch (Exception exp) {
            exp.printStackTrace();
        }
    }

    /**
     * Passed on only for the bound channel, with the SDK code and count.
     */
    @Override
    public void onChannelQueryUserNumResult(String channelId, int code, int num) {
        Logger.error(TAG, "onChannelQueryUserNumResult - 获取到用户数量");
        try {
            if (mChannel != null && mChannel.isCurrent(channelId)) {
                mChannel.onChannelQueryUserNumber(code, num);
            }
        } catch (Exception exp) {
            exp.printStackTrace();
        }
    }

}
