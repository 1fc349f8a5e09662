/*
 * Integer codes for the kind of content a message carries. These range from text, audio, video,
 * files, images and links to tips, invitations, name cards, friend add and delete, short user
 * cards, smilies, operations, gifts, posts, comments, likes, call records, events, notifications
 * and live rooms. The codes are not contiguous: 7, 8, 18, 22 to 24 and 28 are unassigned here, so
 * those numbers have no meaning in this class.
 */
package com.zennono.hula.core.data.constant;

public class ContentType {

    /**文字
     */
    public static final int TEXT = 1;

    /**音频
     */
    public static final int AUDIO = 2;

    /**视频
     */
    public static final int VIDEO = 3;

    /**文件
     */
    public static final int FILE = 4;

    /**图片
     */
    public static final int IMAGE = 5;

    /**链接
     */
    public static final int LINK = 6;

    /**提示
     */
    public static final int TIP = 9;

    /**邀请
     */
    public static final int INVITE = 10;

    /**名片
     */
    public static final int NAME_CARD = 11;

    /**删除好友
     */
    public static final int FRIEND_DEL = 12;

    /**添加好友
     */
    public static final int FRIEND_REQ = 13;

    /**简略用户
     */
    public static final int SIM_USER = 14;

    /**表情
     */
    public static final int SMILIE = 15;

    /**操作
     */
    public static final int OPERATE = 16;

    /**礼物
     */
    public static final int GIFT = 17;

    /**动态
     */
    public static final int DYNAMIC = 19;

    /**评论
     */
    public static final int COMMENT = 20;

    /**喜欢
     */
    public static final int LIKE = 21;

    /**通话记录
     */
    public static final int CALLING_RECORD = 25;

    /**事件
     */
    public static final int EVENT = 26;

    /**通知
     */
    public static final int NOTIFICATION = 27;

    /**直播间
     */
    public static final int LIVE_ROOM = 29;

}
