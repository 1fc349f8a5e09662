/*
 * Holds one channel event id, 701, for refreshing the channel state.
 */
package com.zennono.hula.core.event;

/**
 *  通道相关
 *  范围: 700 ~ 799
 */
public class ChannelEvent extends Event
{
    private static final int BASE = 700;

    /**
     *  刷新通道状态
     */
    public static final int REFRESH_CHANNEL_STATE = BASE + 1;

}
