/*
 * Holds one task event id, 1901, for the task-completed callback.
 */
package com.zennono.hula.core.event;

/**
 *  任务相关
 *  范围: 1900 ~ 1999
 */
public class TaskEvent extends Event
{
    private static final int BASE = 1900;

    /**
     *  任务完成回调
     */
    public static final int TASK_COMPLETED_MESSAGE = BASE + 1;

}
