package com.zennono.hula.rtc;

/**
 * Login result and dropped-connection events for the signalling session.
 */
public interface SignalListener {

    /**
     * 已收到即时消息
     * @param message
     * @param from
     */
    void onReceiveInstantMessage(String message, String from);

    /**
     *  登录成功
     */
    void onSignalLoginSuccess();

    /**
     * 登录失败
     */
    void onSignalLoginFailed();

    /**
     * 掉线
     */
    void onSignalLogout(int code);

}
