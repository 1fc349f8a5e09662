/*
 * Target codes that match FromType's numbers for single, group, system, game, room, mail,
 * notification, task and level. They add 11 for live, 13 for VIP and -1 for the simple version,
 * which leaves 7 and 8 unassigned.
 */
package com.zennono.hula.core.data.constant;

public class ToType {

    /**个人
     */
    public static final int SINGLE = 1;

    /**群组
     */
    public static final int GROUP = 2;

    /**系统
     */
    public static final int SYSTEM = 3;

    /**游戏
     */
    public static final int GAME = 4;

    /**房间
     */
    public static final int ROOM = 5;

    /**信箱
     */
    public static final int MAIL = 6;

    /**通知
     */
    public static final int NOTIFICATION = 9;

    /**任务
     */
    public static final int TASK = 10;

    /**直播
     */
    public static final int LIVE = 11;

    /**升级
     */
    public static final int LEVEL = 12;

    /**VIP
     */
    public static final int VIP = 13;

    /**简洁版
     */
    public static final int SIMPLE = -1;

}
