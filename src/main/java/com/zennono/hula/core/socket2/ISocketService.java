/*
 * Operations for controlling the socket connection: connect, disconnect, bind a channel handler,
 * query state, send a request and pass a background flag.
 */
package com.zennono.hula.core.socket2;

import com.zennono.hula.core.handler.IChannelHandler;

public interface ISocketService {

    void connect();

    void disconnect();

    void bind(IChannelHandler handler);

    boolean connected();

    void sendMessage(int requestId, String params);

    void background(boolean back);
}
