/*
 * Holds the integer id for the single activity event, 101, taken from the block starting at 100.
 */
package com.zennono.hula.core.event;

/**
 *  活动相关
 *  范围: 100 ~ 199
 */
public class ActEvent extends Event
{
    private static final int BASE = 100;

    /**
     *  领取积分任务成功
     */
    public static final int ACTIVITY_UPDATE_POINT = BASE + 1;
}
