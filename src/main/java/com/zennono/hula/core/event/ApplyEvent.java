/*
 * Lists friend-request event ids as offsets 1 to 5 from 300, giving 301 to 305.
 */
package com.zennono.hula.core.event;

/**
 *  好友申请相关事件
 *  范围: 300 ~ 399
 */
public class ApplyEvent extends Event
{
    /**
     * Each id adds its offset to this base, so changing it shifts every id in the class together.
     */
    private static final int BASE = 300;

    /**
     *  有新的申请
     */
    public static final int NEW_APPLY_NOTIFY = BASE + 1;

    /**
     *  删除申请
     */
    public static final int DELETE_FRIEND_APPLY = BASE + 2;

    /**
     *  已读申请改变
     */
    public static final int APPLY_READ_CHANGED = BASE + 3;

    /**
     *  对方同意好友申请
     */
    public static final int FRIEND_APPLY_PASSED = BASE + 4;

    /**
     *  请求添加好友成功
     */
    public static final int MAKE_FRIEND_SUCCESS = BASE + 5;
}
