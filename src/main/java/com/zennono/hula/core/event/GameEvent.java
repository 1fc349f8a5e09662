/*
 * Gives game events the ids 1201 to 1205: incoming chat messages, send results, the top-left back
 * tap, new mail and a loaded game list.
 */
package com.zennono.hula.core.event;

/**
 *  游戏相关
 *  范围: 1200 ~ 1299
 */
public class GameEvent extends Event
{
    /**
     * Ids are this base plus offsets 1 to 5, within 1200 to 1299.
     */
    private static final int BASE = 1200;

    /**
     *  收到聊天消息
     */
    public static final int RECEIVE_CHAT_MESSAGE = BASE + 1;

    /**
     *  收到发送消息结果
     */
    public static final int RECEIVE_SEND_RESULT = BASE + 2;

    /**
     *  点击左上角返回
     */
    public static final int RETURN_FROM_GAME = BASE + 3;

    /**
     *  收到新游戏邮件
     */
    public static final int RECEIVE_NEW_MAIL_NUM = BASE + 4;

    /**
     *  游戏列表加载完成
     */
    public static final int GET_GAME_LIST_FINISH = BASE + 5;
}
