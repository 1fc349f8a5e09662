/*
 * Numbers the events for finished loads of user, user list, group, official, subject, room and
 * room list data as 501 through 507.
 */
package com.zennono.hula.core.event;

/**
 *  缓存更新事件
 *  范围: 500 ~ 599
 */
public class CacheEvent extends Event
{
    /**
     * Offsets must stay below 100 so the ids remain inside the 500 to 599 block this class claims.
     */
    private static final int BASE = 500;

    /**
     *  获取用户信息完毕
     */
    public static final int GET_USER_INFO_SUCCESS = BASE + 1;

    /**
     *  获取用户列表完毕
     */
    public static final int GET_USER_LIST_SUCCESS = BASE + 2;

    /**
     *  群更新
     */
    public static final int GET_GROUP_INFO_SUCCESS = BASE + 3;

    /**
     *  获取官方群聊信息
     */
    public static final int GET_OFFICIAL_INFO_SUCCESS  = BASE + 4;

    /**
     *  获取主题信息完毕
     */
    public static final int GET_SUBJECT_INFO_SUCCESS = BASE + 5;

    /**
     *  获取群聊信息完毕
     */
    public static final int GET_ROOM_INFO_SUCCESS = BASE + 6;

    /**
     *  获取群聊列表完毕
     */
    public static final int GET_ROOM_LIST_SUCCESS = BASE + 7;
}
