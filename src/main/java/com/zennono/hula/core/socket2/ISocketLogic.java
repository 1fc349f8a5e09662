/*
 * Callbacks SocketClient raises for connection changes, connect failures, decoded packets and
 * idle-time heartbeats.
 */
package com.zennono.hula.core.socket2;

import com.zennono.hula.core.protobuf.Packet;

public interface ISocketLogic {

    void onChannelActive();

    void onChannelInactive(String host, int port);

    void onConnectFailed(String host, int port);

    void onChannelRead(Packet msg);

    void onHeartbeat();
}
