/*
 * Three separate code sets live here: presence (0 offline, 1 online), game availability (0 hidden,
 * 1 opened, 2 closed) and room progress (0 free to 3 dissolved). Because these sets overlap, a raw
 * int cannot show which set it belongs to.
 */
package com.zennono.hula.core.data.constant;

public class GameState {

    /**离线
     */
    public static final int OFFLINE = 0;

    /**在线
     */
    public static final int ONLINE = 1;

    /**游戏隐藏，不可用
     */
    public static final int HIDDEN = 0;

    /**游戏开放
     */
    public static final int OPENED = 1;

    /**游戏关闭
     */
    public static final int CLOSED = 2;

    /**房间空闲
     */
    public static final int ROOM_FREE = 0;

    /**房间游戏中
     */
    public static final int ROOM_STARTED = 1;

    /**房间游戏结束
     */
    public static final int ROOM_FINISHED = 2;

    /**房间解散
     */
    public static final int ROOM_DISSOLVED = 3;

}
