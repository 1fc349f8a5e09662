/*
 * Stands in for io.agora.AgoraAPIOnlySignal of the Agora signalling SDK (a messaging cloud): a
 * small working replacement, called members only. One client in this process; it logs in to the
 * stand-in's cloud (AgoraCloud, served by the backend stand-in), which relays its channel joins
 * and leaves, channel and instant messages and invitations to the other clients logged in there
 * (another user's app, a test's second user) and answers the channel queries. Attributes set are
 * kept in the client.
 */
package io.agora;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Callbacks come on the main thread, in the order the cloud sent them.
 */
public class AgoraAPIOnlySignal implements IAgoraAPI, AgoraCloud.Listener {
    private static final int STATUS_NOT_LOGIN = 0;
    private static final int STATUS_LOGINED = 2;
    private static final int ECODE_NOT_LOGIN = 1;
    private static final int ECODE_LOGOUT_NET = 102;

    private static AgoraAPIOnlySignal sInstance;

    private final Map<String, String> mAttrs = new HashMap<>();
    private volatile ICallBack mCallBack;
    /** The session logged in; null when logged out. */
    private volatile AgoraCloud mCloud;

    private AgoraAPIOnlySignal() {
    }

    public static synchronized AgoraAPIOnlySignal getInstance(Context context, String appId) {
        // Context and appId are ignored here, unlike the SDK, which starts its client for that app
        // ID.
        if (sInstance == null) {
            sInstance = new AgoraAPIOnlySignal();
        }
        return sInstance;
    }

    @Override
    public void callbackSet(ICallBack callBack) {
        mCallBack = callBack;
    }

    /**
     * A new log-in replaces this client's session; the cloud ends the account's session on
     * another client (kicked).
     */
    @Override
    public void login2(String appId, String account, String token, int uid, String deviceId, int retryTimeInS,
                       int retryCount) {
        // The token, deviceId and retry settings are ignored: one attempt is made and a failure is
        // reported at once, where the SDK checks the token and retries as the settings say.
        AgoraCloud old = mCloud;
        mCloud = null;
        if (old != null) {
            old.send("op", "logout");
        }
        AgoraCloud cloud = AgoraCloud.open("op", "login", "account", account == null ? "" : account, "uid", uid);
        mCloud = cloud;
        if (cloud == null) {
            post(callBack -> callBack.onLoginFailed(ECODE_NOT_LOGIN));
        } else {
            cloud.listen(this);
        }
    }

    @Override
    public void logout() {
        AgoraCloud cloud = mCloud;
        if (cloud != null) {
            cloud.send("op", "logout");
        }
    }

    @Override
    public int getStatus() {
        return mCloud != null ? STATUS_LOGINED : STATUS_NOT_LOGIN;
    }

    @Override
    public void setAttr(String name, String value) {
        mAttrs.put(name, value);
    }

    @Override
    public void channelJoin(String channelId) {
        if (!send("op", "channelJoin", "channel", channelId)) {
            post(callBack -> callBack.onChannelJoinFailed(channelId, ECODE_NOT_LOGIN));
        }
    }

    @Override
    public void channelLeave(String channelId) {
        send("op", "channelLeave", "channel", channelId);
    }

    @Override
    public void messageChannelSend(String channelId, String msg, String msgId) {
        if (!send("op", "channelSend", "channel", channelId, "msg", msg, "msgId", msgId)) {
            post(callBack -> callBack.onMessageSendError(msgId, ECODE_NOT_LOGIN));
        }
    }

    @Override
    public void messageInstantSend(String account, int uid, String msg, String msgId) {
        if (!send("op", "instantSend", "account", account, "msg", msg, "msgId", msgId)) {
            post(callBack -> callBack.onMessageSendError(msgId, ECODE_NOT_LOGIN));
        }
    }

    @Override
    public void channelInviteUser2(String channelId, String account, String extra) {
        if (!send("op", "invite", "channel", channelId, "account", account, "extra", extra)) {
            post(callBack -> callBack.onInviteFailed(channelId, account, 0, ECODE_NOT_LOGIN, extra));
        }
    }

    @Override
    public void channelInviteEnd(String channelId, String account, int uid) {
        send("op", "inviteEnd", "channel", channelId, "account", account);
    }

    @Override
    public void channelInviteRefuse(String channelId, String account, int uid, String extra) {
        send("op", "inviteRefuse", "channel", channelId, "account", account, "extra", extra);
    }

    @Override
    public void channelInviteAccept(String channelId, String account, int uid, String extra) {
        send("op", "inviteAccept", "channel", channelId, "account", account, "extra", extra);
    }

    /**
     * The channel queries: io.agora.signal.channel_query_num gives {"result":"ok","num":n},
     * io.agora.signal.channel_query_userlist gives {"result":"ok","list":[[account,uid],...]}, for
     * the channel named by "name" in req.
     */
    @Override
    public void invoke(String name, String req, String callId) {
        if (!send("op", "invoke", "name", name, "req", req, "callId", callId)) {
            post(callBack -> callBack.onInvokeRet(callId, "not logged in", null));
        }
    }

    private boolean send(Object... keysAndValues) {
        AgoraCloud cloud = mCloud;
        return cloud != null && cloud.send(keysAndValues);
    }

    @Override
    public void onEvent(AgoraCloud cloud, JSONObject e) {
        if (cloud != mCloud) {
            return;
        }
        String channel = e.optString("channel");
        String account = e.optString("account");
        int uid = e.optInt("uid");
        String extra = e.optString("extra");
        switch (e.optString("event")) {
            case "loginSuccess":
                post(callBack -> callBack.onLoginSuccess(uid, e.optInt("fd")));
                break;
            case "logout":
                mCloud = null;
                post(callBack -> callBack.onLogout(e.optInt("ecode")));
                break;
            case "channelJoined":
                post(callBack -> callBack.onChannelJoined(channel));
                break;
            case "channelLeaved":
                post(callBack -> callBack.onChannelLeaved(channel, e.optInt("ecode")));
                break;
            case "channelUserJoined":
                post(callBack -> callBack.onChannelUserJoined(account, uid));
                break;
            case "channelUserLeaved":
                post(callBack -> callBack.onChannelUserLeaved(account, uid));
                break;
            case "channelUserList": {
                JSONArray accounts = e.optJSONArray("accounts");
                JSONArray uids = e.optJSONArray("uids");
                String[] names = new String[accounts.length()];
                int[] ids = new int[names.length];
                for (int i = 0; i < names.length; i++) {
                    names[i] = accounts.optString(i);
                    ids[i] = uids.optInt(i);
                }
                post(callBack -> callBack.onChannelUserList(names, ids));
                break;
            }
            case "messageChannelReceive":
                post(callBack -> callBack.onMessageChannelReceive(channel, account, uid, e.optString("msg")));
                break;
            case "messageInstantReceive":
                post(callBack -> callBack.onMessageInstantReceive(account, uid, e.optString("msg")));
                break;
            case "messageSendSuccess":
                post(callBack -> callBack.onMessageSendSuccess(e.optString("msgId")));
                break;
            case "messageSendError":
                post(callBack -> callBack.onMessageSendError(e.optString("msgId"), e.optInt("ecode")));
                break;
            case "inviteReceived":
                post(callBack -> callBack.onInviteReceived(channel, account, uid, extra));
                break;
            case "inviteReceivedByPeer":
                post(callBack -> callBack.onInviteReceivedByPeer(channel, account, uid));
                break;
            case "inviteAcceptedByPeer":
                post(callBack -> callBack.onInviteAcceptedByPeer(channel, account, uid, extra));
                break;
            case "inviteRefusedByPeer":
                post(callBack -> callBack.onInviteRefusedByPeer(channel, account, uid, extra));
                break;
            case "inviteFailed":
                post(callBack -> callBack.onInviteFailed(channel, account, uid, e.optInt("ecode"), extra));
                break;
            case "inviteEndByPeer":
                post(callBack -> callBack.onInviteEndByPeer(channel, account, uid, extra));
                break;
            case "inviteEndByMyself":
                post(callBack -> callBack.onInviteEndByMyself(channel, account, uid));
                break;
            case "invokeRet":
                post(callBack -> callBack.onInvokeRet(e.optString("callId"), e.isNull("err") ? null
                        : e.optString("err"), e.isNull("resp") ? null : e.optString("resp")));
                break;
            default:
                break;
        }
    }

    /**
     * The cloud gone while logged in: logged out by the network.
     */
    @Override
    public void onClosed(AgoraCloud cloud) {
        if (cloud == mCloud) {
            mCloud = null;
            post(callBack -> callBack.onLogout(ECODE_LOGOUT_NET));
        }
    }

    private interface Call {
        void on(ICallBack callBack);
    }

    private void post(Call call) {
        new Handler(Looper.getMainLooper()).post(() -> {
            ICallBack callBack = mCallBack;
            if (callBack != null) {
                call.on(callBack);
            }
        });
    }
}
