/*
 * Stands in for io.agora.AgoraAPIOnlySignal of the Agora signalling SDK (a messaging cloud): a
 * plain stand-in letting the code run, called members only. There is no signalling server: one
 * client in this process logs in, joins channels and answers sends, invites and channel queries as
 * the only user there.
 */
package io.agora;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Callbacks come on the main thread after the call that caused them.
 */
public class AgoraAPIOnlySignal implements IAgoraAPI {
    private static final int STATUS_NOT_LOGIN = 0;
    private static final int STATUS_LOGINED = 2;
    private static final int ECODE_NONE = 0;
    private static final int ECODE_NOT_LOGIN = 1;
    private static final int ECODE_NOT_IN_CHANNEL = 2;
    private static final int ECODE_PEER_OFFLINE = 3;

    private static AgoraAPIOnlySignal sInstance;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Map<String, String> mAttrs = new HashMap<>();
    private final Set<String> mChannels = new LinkedHashSet<>();
    private ICallBack mCallBack;
    private String mAccount;
    private int mUid;

    private AgoraAPIOnlySignal() {
    }

    public static synchronized AgoraAPIOnlySignal getInstance(Context context, String appId) {
        if (sInstance == null) {
            sInstance = new AgoraAPIOnlySignal();
        }
        return sInstance;
    }

    @Override
    public void callbackSet(ICallBack callBack) {
        mCallBack = callBack;
    }

    @Override
    public void login2(String appId, String account, String token, int uid, String deviceId, int retryTimeInS,
                       int retryCount) {
        if (account == null || account.isEmpty()) {
            post(() -> mCallBack.onLoginFailed(ECODE_NOT_LOGIN));
            return;
        }
        mAccount = account;
        mUid = uid;
        post(() -> mCallBack.onLoginSuccess(uid, 0));
    }

    @Override
    public void logout() {
        if (mAccount != null) {
            mAccount = null;
            mChannels.clear();
            post(() -> mCallBack.onLogout(ECODE_NONE));
        }
    }

    @Override
    public int getStatus() {
        return mAccount != null ? STATUS_LOGINED : STATUS_NOT_LOGIN;
    }

    @Override
    public void setAttr(String name, String value) {
        mAttrs.put(name, value);
    }

    @Override
    public void channelJoin(String channelId) {
        if (mAccount == null) {
            post(() -> mCallBack.onChannelJoinFailed(channelId, ECODE_NOT_LOGIN));
        } else if (mChannels.add(channelId)) {
            post(() -> mCallBack.onChannelJoined(channelId));
        }
    }

    @Override
    public void channelLeave(String channelId) {
        if (mChannels.remove(channelId)) {
            post(() -> mCallBack.onChannelLeaved(channelId, ECODE_NONE));
        }
    }

    /**
     * No other member is there to receive it.
     */
    @Override
    public void messageChannelSend(String channelId, String msg, String msgId) {
        if (mChannels.contains(channelId)) {
            post(() -> mCallBack.onMessageSendSuccess(msgId));
        } else {
            post(() -> mCallBack.onMessageSendError(msgId, ECODE_NOT_IN_CHANNEL));
        }
    }

    /**
     * Only this client's own account is online to receive it.
     */
    @Override
    public void messageInstantSend(String account, int uid, String msg, String msgId) {
        String self = mAccount;
        if (self != null && self.equals(account)) {
            post(() -> {
                mCallBack.onMessageInstantReceive(self, mUid, msg);
                mCallBack.onMessageSendSuccess(msgId);
            });
        } else {
            post(() -> mCallBack.onMessageSendError(msgId, self == null ? ECODE_NOT_LOGIN : ECODE_PEER_OFFLINE));
        }
    }

    @Override
    public void channelInviteUser2(String channelId, String account, String extra) {
        post(() -> mCallBack.onInviteFailed(channelId, account, 0, ECODE_PEER_OFFLINE, extra));
    }

    @Override
    public void channelInviteEnd(String channelId, String account, int uid) {
        post(() -> mCallBack.onInviteEndByMyself(channelId, account, uid));
    }

    /**
     * No inviter is online to be told.
     */
    @Override
    public void channelInviteRefuse(String channelId, String account, int uid, String extra) {
    }

    /**
     * No inviter is online to be told.
     */
    @Override
    public void channelInviteAccept(String channelId, String account, int uid, String extra) {
    }

    /**
     * Answers the channel queries: io.agora.signal.channel_query_num gives {"result":"ok","num":n},
     * io.agora.signal.channel_query_userlist gives {"result":"ok","list":[[account,uid],...]}, for
     * the channel named by "name" in req.
     */
    @Override
    public void invoke(String name, String req, String callId) {
        try {
            String channelId = new JSONObject(req).optString("name");
            boolean joined = mChannels.contains(channelId);
            String self = mAccount;
            JSONObject resp = new JSONObject().put("result", "ok");
            if ("io.agora.signal.channel_query_num".equals(name)) {
                resp.put("num", joined ? 1 : 0);
            } else if ("io.agora.signal.channel_query_userlist".equals(name)) {
                JSONArray list = new JSONArray();
                if (joined) {
                    list.put(new JSONArray().put(self).put(mUid));
                }
                resp.put("list", list);
            } else {
                post(() -> mCallBack.onInvokeRet(callId, "unknown function " + name, null));
                return;
            }
            String data = resp.toString();
            post(() -> mCallBack.onInvokeRet(callId, null, data));
        } catch (JSONException e) {
            post(() -> mCallBack.onInvokeRet(callId, e.getMessage(), null));
        }
    }

    private void post(Runnable callback) {
        if (mCallBack != null) {
            mHandler.post(callback);
        }
    }
}
