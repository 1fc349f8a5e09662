package com.zennono.hula.rtc;

/**
 * 信令接收接口
 * <p>
 * 定义信令接收和处理回调方法
 */
public interface SignalReceiver {

    /**
     * 收到用户邀请
     *
     * @param channelId 通道ID
     * @param account   用户账号
     * @param extra     额外数据
     */
    void onSelfInviteReceived(String channelId, String account, String extra);

    /**
     * 对方收到邀请
     *
     * @param channelId 通道ID
     * @param account   用户账号
     */
    void onUserInviteReceived(String channelId, String account);

    /**
     * 邀请失败
     *
     * @param channelId 通道ID
     * @param account   用户账号
     * @param code      错误码
     * @param extra     额外数据
     */
    void onSelfInviteFailed(String channelId, String account, int code, String extra);

    /**
     * 对方接受邀请
     *
     * @param channelId 通道ID
     * @param account   用户账号
     * @param extra     额外数据
     */
    void onUserInviteAccepted(String channelId, String account, String extra);

    /**
     * 对方拒绝邀请
     *
     * @param channelId 通道ID
     * @param account   用户账号
     * @param extra     额外数据
     */
    void onUserInviteRefused(String channelId, String account, String extra);

    /**
     * 自己停止邀请
     *
     * @param channelId 通道ID
     * @param account   用户账号
     */
    void onSelfInviteEnd(String channelId, String account);

    /**
     * 对方停止邀请
     *
     * @param channelId 通道ID
     * @param account   用户账号
     * @param extra     附加数据
     */
    void onUserInviteEnd(String channelId, String account, String extra);

}
