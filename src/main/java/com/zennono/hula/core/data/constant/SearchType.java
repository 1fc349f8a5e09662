/*
 * Search scope codes in three bands. The negatives run from -1 user to -4 game, zero means a
 * global search, and positives 1 to 4 cover followings, followers, live rooms and live room
 * members.
 */
package com.zennono.hula.core.data.constant;

public class SearchType {

    /**用户
     */
    public static final int USER = -1;

    /**聊天群
     */
    public static final int CHAT_GROUP = -2;

    /**聊天记录
     */
    public static final int CHAT_RECORD = -3;

    /**游戏
     */
    public static final int GAME = -4;

    /**全局
     */
    public static final int GLOBAL = 0;

    /**关注
     */
    public static final int FOLLOWINGS = 1;

    /**粉丝
     */
    public static final int FOLLOWERS = 2;

    /**直播间
     */
    public static final int LIVE_ROOM = 3;

    /**直播成员
     */
    public static final int LIVE_ROOM_MEMBER = 4;

}
