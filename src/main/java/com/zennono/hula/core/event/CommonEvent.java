/*
 * Defines shared event ids from 800, and lets an instance be built with or without an id.
 */
package com.zennono.hula.core.event;

/**
 *  公共事件
 *  范围: 800 ~ 899
 */
public class CommonEvent extends Event
{
    /**
     * Leaves setup to the no-argument constructor of Event.
     */
    public CommonEvent()
    {}

    /**
     * 初始化
     * @param eventId 事件id
     */
    public CommonEvent(int eventId) {
        // Hands the given id to the Event constructor.
        super(eventId);
    }

    /**
     * Public, unlike the bases of the other event classes, so outside code can read it.
     */
    public static final int BASE = 800;

    /**
     *  清除缓存完毕
     */
    public static final int CLEAR_CACHE_FINISH = BASE + 1;

    /**
     *  用户被踢下线
     */
    public static final int USER_SESSION_EXPIRED = BASE + 2;

    /**
     *  跳到主界面
     */
    public static final int GOTO_MAIN_ACTIVITY = BASE + 3;
}
