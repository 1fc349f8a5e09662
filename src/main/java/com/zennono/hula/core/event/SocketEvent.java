/*
 * Holds one socket event id, 1801, used to refresh the socket state.
 */
package com.zennono.hula.core.event;

/**
 *  Socket相关
 *  范围: 1800 ~ 1899
 */
public class SocketEvent extends Event
{
    private static final int BASE = 1800;

    /**
     *  刷新Socket状态
     */
    public static final int REFRESH_SOCKET_STATE = BASE + 1;

}
