/*
 * Stands in for io.agora.IAgoraAPI of the Agora signalling SDK (a messaging cloud), called members
 * only: the client's calls and callbacks (see AgoraAPIOnlySignal, which relays them through the
 * stand-in's cloud to the other clients logged in there).
 */
package io.agora;

public interface IAgoraAPI {

    void callbackSet(ICallBack callBack);

    void login2(String appId, String account, String token, int uid, String deviceId, int retryTimeInS,
                int retryCount);

    void logout();

    int getStatus();

    void setAttr(String name, String value);

    void channelJoin(String channelId);

    void channelLeave(String channelId);

    void messageChannelSend(String channelId, String msg, String msgId);

    void messageInstantSend(String account, int uid, String msg, String msgId);

    void channelInviteUser2(String channelId, String account, String extra);

    void channelInviteEnd(String channelId, String account, int uid);

    void channelInviteRefuse(String channelId, String account, int uid, String extra);

    void channelInviteAccept(String channelId, String account, int uid, String extra);

    void invoke(String name, String req, String callId);

    interface ICallBack {

        void onReconnecting(int nretry);

        void onReconnected(int fd);

        void onLoginSuccess(int uid, int fd);

        void onLoginFailed(int ecode);

        void onLogout(int ecode);

        void onChannelJoined(String channelId);

        void onChannelJoinFailed(String channelId, int ecode);

        void onChannelLeaved(String channelId, int ecode);

        void onChannelUserJoined(String account, int uid);

        void onChannelUserLeaved(String account, int uid);

        void onChannelUserList(String[] accounts, int[] uids);

        void onChannelQueryUserNumResult(String channelId, int ecode, int num);

        void onChannelAttrUpdated(String channelId, String name, String value, String type);

        void onMessageChannelReceive(String channelId, String account, int uid, String msg);

        void onMessageInstantReceive(String account, int uid, String msg);

        void onMessageSendSuccess(String messageId);

        void onMessageSendError(String messageId, int ecode);

        void onInviteReceived(String channelId, String account, int uid, String extra);

        void onInviteReceivedByPeer(String channelId, String account, int uid);

        void onInviteAcceptedByPeer(String channelId, String account, int uid, String extra);

        void onInviteRefusedByPeer(String channelId, String account, int uid, String extra);

        void onInviteFailed(String channelId, String account, int uid, int ecode, String extra);

        void onInviteEndByPeer(String channelId, String account, int uid, String extra);

        void onInviteEndByMyself(String channelId, String account, int uid);

        void onInvokeRet(String callId, String err, String resp);
    }
}
