/*
 * Defines user events 2001 to 2007 for updates to user info, friend remarks and settings,
 * currency, cover, follow state and level.
 */
package com.zennono.hula.core.event;

/**
 *  用户相关
 *  范围: 2000 ~ 2099
 */
public class UserEvent extends Event
{
    /**
     * Offsets run from 1 to 7 with no gaps, so the next free id is 2008, and all must stay below
     * 2100.
     */
    private static final int BASE = 2000;

    /**
     *  用户信息更新
     */
    public static final int UPDATE_USER_INFO = BASE + 1;

    /**
     *  更新好友备注
     */
    public static final int UPDATE_USER_REMARK = BASE + 2;

    /**
     *  更新好友设置
     */
    public static final int UPDATE_USER_SETTING = BASE + 3;

    /**
     *  更新货币数目
     */
    public static final int UPDATE_USER_CURRENCY = BASE + 4;
    /**
     *  更新用户封面
     */
    public static final int UPDATE_USER_COVER = BASE + 5;
    /**
     *  更新用户关注状态
     */
    public static final int UPDATE_USER_FOLLOW = BASE + 6;

    /**
     *  更新用户等级
     */
    public static final int UPDATE_USER_LEVEL = BASE + 7;

}
