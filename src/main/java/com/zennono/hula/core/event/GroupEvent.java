/*
 * Declares one group event constant, UPDATE_MEMBER_COUNT, with the literal value 1.
 */
package com.zennono.hula.core.event;

/**
 *  群相关
 *  范围: 1300 ~ 1399
 */
public class GroupEvent extends Event
{
    private static final int BASE = 1300;

    /**
     *  更新成员数量
     */
    public static final int UPDATE_MEMBER_COUNT = 1;
}
