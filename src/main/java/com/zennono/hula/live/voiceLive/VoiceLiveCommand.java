/*
 * Integer command codes 1 to 11 for voice room actions: seat changes, room entry and removal,
 * invites, role updates, bubbles, silencing, theme and mic updates. Every value is distinct, so
 * code can switch on them.
 */
package com.zennono.hula.live.voiceLive;

public class VoiceLiveCommand {

    // 上麦
    public static final int COMMAND_USER_TAKE_SEAT = 1;
    // 退出座位
    public static final int COMMAND_USER_LEFT_SEAT = 2;
    // 自由入场
    public static final int COMMAND_USER_JOIN_ROOM = 3;
    // 踢出房间
    public static final int COMMAND_KICK_OUT_ROOM = 4;
    // 邀上麦位
    public static final int COMMAND_INVITE_USER_SEAT = 5;
    // 踢出麦位
    public static final int COMMAND_KICK_OUT_SEAT = 6;
    // 更新成员身份
    public static final int COMMAND_UPDATE_MEMBER_ROLE = 7;
    // 播放专属气泡
    public static final int COMMAND_PLAY_LIVE_BUBBLE = 8;
    // 设置静默
    public static final int COMMAND_SET_USER_SILENT = 9;
    // 更新房间主题
    public static final int COMMAND_UPDATE_ROOM_THEME = 10;
    // 更新禁麦状态
    public static final int COMMAND_UPDATE_ROOM_MIC = 11;

}
