/*
 * Defines four advertising event ids as offsets 1 to 4 from a base of 200, so they read 201
 * through 204.
 */
package com.zennono.hula.core.event;

/**
 *  广告相关
 *  范围: 200 ~ 299
 */
public class AdEvent extends Event
{
    private static final int BASE = 200;

    /**
     *  广告开始
     */
    public static final int ON_ADVERTISING_START = BASE + 1;

    /**
     *  广告播放结束
     */
    public static final int ON_ADVERTISING_END = BASE + 2;

    /**
     *  播放奖励
     */
    public static final int ON_ADVERTISING_REWARD = BASE + 3;

    /**
     *  广告更新
     */
    public static final int ON_ADVERTISING_UPDATE = BASE + 4;

}
