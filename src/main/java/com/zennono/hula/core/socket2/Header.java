/*
 * One-byte packet type codes shared by the encoder, decoder and socket logic; the heartbeat uses
 * Byte.MIN_VALUE (-128), apart from the positive codes.
 */
package com.zennono.hula.core.socket2;

public class Header {

    // 心跳包
    static final byte HEART_BEAT = Byte.MIN_VALUE;
    // 绑定用户
    static final byte BIND_USER = 0x0002;
    // 踢出用户
    static final byte KICK_USER = 0x0005;
    // 推送文本消息
    static final byte PUSH_MESSAGE = 0x0006;
    // 发送文本消息
    static final byte SEND_MESSAGE = 0x0007;
    // 回执消息
    static final byte ACK_MESSAGE = 0x0008;
    // APP状态改变
    static final byte APP_STATE_CHANGED = 0x0009;
}
