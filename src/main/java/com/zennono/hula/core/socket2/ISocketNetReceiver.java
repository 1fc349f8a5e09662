/*
 * Receives notice when network connectivity is gained or lost.
 */
package com.zennono.hula.core.socket2;

public interface ISocketNetReceiver {

    void onNetworkConnected();

    void onNetworkDisconnect();
}
