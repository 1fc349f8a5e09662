/*
 * Defines friend events as 1101 to 1105, covering the start, success and failure of a friend sync
 * plus deleting and adding a friend.
 */
package com.zennono.hula.core.event;

/**
 *  好友相关
 *  范围: 1100 ~ 1199
 */
public class FriendEvent extends Event
{
    /**
     * Base of the 1100 to 1199 block; ids are this plus 1 to 5.
     */
    private static final int BASE = 1100;

    /**
     *  开始同步好友数据
     */
    public static final int SYNC_FRIENDS_STARTED = BASE + 1;

    /**
     *  好友同步成功
     */
    public static final int SYNC_FRIENDS_SUCCESS = BASE + 2;

    /**
     *  好友同步失败
     */
    public static final int SYNC_FRIENDS_FAILED = BASE + 3;

    /**
     *  删除好友成功
     */
    public static final int DELETE_FRIEND_SUCCESS = BASE + 4;

    /**
     *  添加好友成功
     */
    public static final int ADD_FRIEND_SUCCESS = BASE + 5;

}
