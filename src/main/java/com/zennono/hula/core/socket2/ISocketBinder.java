/*
 * Exposes an ISocketService to whoever holds this binder.
 */
package com.zennono.hula.core.socket2;

public interface ISocketBinder {

    ISocketService getService();
}
