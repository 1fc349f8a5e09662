/*
 * Message category codes from chat 1 and home 2 through broadcast, system, contacts, game, friend
 * dynamics, mail, call and official, up to task 11. The values run consecutively from 1 to 11 with
 * no gaps.
 */
package com.zennono.hula.core.data.constant;

public class MessageType {

    /**聊天
     */
    public static final int CHAT = 1;

    /**动态
     */
    public static final int HOME = 2;

    /**推广
     */
    public static final int BROADCAST = 3;

    /**系统
     */
    public static final int SYSTEM = 4;

    /**通讯录
     */
    public static final int CONTACTS = 5;

    /**游戏
     */
    public static final int GAME = 6;

    /**好友动态
     */
    public static final int DYNAMIC = 7;

    /**信箱
     */
    public static final int MAIL = 8;

    /**通话
     */
    public static final int CALL = 9;

    /**官方
     */
    public static final int OFFICIAL = 10;

    /**任务
     */
    public static final int TASK = 11;

}
