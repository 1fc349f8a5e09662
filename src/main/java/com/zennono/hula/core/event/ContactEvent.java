/*
 * Numbers the contact sync events 901 to 904: sync finished, the maximum contact count, the count
 * synced so far and sync failure.
 */
package com.zennono.hula.core.event;

/**
 *  获取通讯录
 *  范围: 900 ~ 999
 */
public class ContactEvent extends Event
{
    private static final int BASE = 900;

    /**
     *  同步结束
     */
    public static final int SYNC_FINISH = BASE + 1;

    /**
     *  返回同步最大联系人
     */
    public static final int GET_MAX_COUNT = BASE + 2;

    /**
     *  当前同步联系人数
     */
    public static final int SYNC_NEW_COUNT = BASE + 3;

    /**
     *  同步失败
     */
    public static final int SYNC_FAILED = BASE + 4;
}
