package com.zennono.hula.rtc;

/**
 * Login result and dropped-connection events for the signalling session.
 */
public interface SignalListener {

    /**
     * 已收到即时消息
     * @param from
     * @param message
     */
    void onReceiveInstantMessage(String from, String message);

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
