/*
 * Assigns ids 1001 through 1010 to 花边 events: new messages, comments and likes, reading all,
 * posting, deleting, finishing a refresh, updating like and comment counts, and the result of
 * forwarding a topic.
 */
package com.zennono.hula.core.event;

/**
 *  花边相关
 *  范围: 1000 ~ 1099
 */
public class DynamicEvent extends Event
{
    /**
     * Offsets here run without gaps from 1 to 10, so a new event would take offset 11, id 1011.
     */
    private static final int BASE = 1000;

    /**
     *  有新的花边消息
     */
    public static final int NEW_DYNAMIC_MESSAGE = BASE + 1;

    /**
     *  收到新的评论
     */
    public static final int RECEIVED_NEW_COMMENT = BASE + 2;

    /**
     *  收到新的点赞
     */
    public static final int RECEIVED_NEW_LIKE = BASE + 3;

    /**
     *  全部已读
     */
    public static final int READ_ALL_MESSAGE = BASE + 4;

    /**
     *  发布花边成功
     */
    public static final int POST_NEW_DYNAMIC = BASE + 5;

    /**
     *  删除花边完毕
     */
    public static final int DELETE_DYNAMIC = BASE + 6;

    /**
     *  刷新完毕
     */
    public static final int REFRESH_DYNAMIC_FINISH = BASE + 7;

    /**
     *  更新点赞数
     */
    public static final int REFRESH_LIKE_COUNT = BASE + 8;

    /**
     *  更新评论数
     */
    public static final int REFRESH_COMMENT_COUNT = BASE + 9;

    /**
     *  转发话题结果
     */
    public static final int FORWARD_TOPIC_RESULT = BASE + 10;
}
