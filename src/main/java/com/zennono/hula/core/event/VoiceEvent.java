/*
 * Defines the voice room event ids as offsets 1 to 45 from the base of 2100, each offset in that
 * range used once. They cover room creation and entry, the channel being connected, reconnecting,
 * reconnected or disconnected, guest and seat lists, user volume, users entering and leaving, chat
 * and gift messages, the protected invite and kick commands and their responses, audio state and
 * route, roles, room info and theme, music playback, follow, join, gifts, friend requests,
 * bubbles, barrages, hints and muting. Declaration follows numeric order except near the end,
 * where offsets 44, 43 and 42 are listed in that order before 45.
 */
package com.zennono.hula.core.event;

/**
 *  语音房相关
 *  范围: 2100 ~ 2199
 */
public class VoiceEvent extends Event
{
    /**
     * Each id is 2100 plus its offset; for example VOICE_ROOM_SEAT_UPDATED is 2100 + 12 = 2112 and
     * VOICE_ROOM_AUDIO_ROUTE_CHANGED is 2100 + 45 = 2145. The block in the class comment ends at
     * 2199, so offsets must stay below 100, leaving 46 to 99 for new events; reusing a taken
     * offset would give two events the same int.
     */
    private static final int BASE = 2100;

    /**
     *  创建语音房成功
     */
    public static final int VOICE_ROOM_CREATE_SUCCESS = BASE + 1;

    /**
     *  关注语音房房主成功
     */
    public static final int VOICE_ROOM_FOLLOW_SUCCESS = BASE + 2;

    /**
     *  语音房设置已同步
     */
    public static final int VOICE_ROOM_SETTING_UPDATED = BASE + 3;

    /**
     *  升级VIP成功
     */
    public static final int VOICE_ROOM_UPGRADE_SUCCESS = BASE + 4;

    /**
     *  语音房信息已同步
     */
    public static final int VOICE_ROOM_ENTER_RESPONSE = BASE + 5;

    /**
     *  进入语音房失败
     */
    public static final int VOICE_ROOM_ENTER_FAILED = BASE + 6;

    /**
     *  语音房通道已建立
     */
    public static final int VOICE_ROOM_CHANNEL_CONNECTED = BASE + 7;

    /**
     *  语音房通道重连中
     */
    public static final int VOICE_ROOM_CHANNEL_RECONNECTING = BASE + 8;

    /**
     *  语音房通道已重连
     */
    public static final int VOICE_ROOM_CHANNEL_RECONNECTED = BASE + 9;

    /**
     *  语音房通道已断开
     */
    public static final int VOICE_ROOM_CHANNEL_DISCONNECT = BASE + 10;

    /**
     *  语音房游客列表已更新
     */
    public static final int VOICE_ROOM_GUEST_LIST_UPDATED = BASE + 11;

    /**
     *  语音房麦位列表已更新
     */
    public static final int VOICE_ROOM_SEAT_UPDATED = BASE + 12;

    /**
     *  语音房用户音量已更新
     */
    public static final int VOICE_ROOM_USER_VOLUME_CHANGED = BASE + 13;

    /**
     *  玩家进入房间
     */
    public static final int VOICE_ROOM_USER_ENTER = BASE + 14;

    /**
     *  玩家退出房间
     */
    public static final int VOICE_ROOM_USER_EXIT = BASE + 15;

    /**
     *  收到语音房聊天消息
     */
    public static final int VOICE_ROOM_CHAT_MESSAGE = BASE + 16;

    /**
     *  收到语音房礼物消息
     */
    public static final int VOICE_ROOM_GIFT_MESSAGE = BASE + 17;

    /**
     *  受保护的命令，邀请上麦
     */
    public static final int VOICE_ROOM_INVITE_TAKE_SEAT = BASE + 18;

    /**
     *  受保护的命令，踢出麦位
     */
    public static final int VOICE_ROOM_COMMAND_KICK_SEAT = BASE + 19;

    /**
     *  受保护的命令，踢出房间
     */
    public static final int VOICE_ROOM_COMMAND_KICK_ROOM = BASE + 20;

    /**
     *  退出房间成功
     */
    public static final int VOICE_ROOM_QUIT_MEMBER_RESPONSE = BASE + 21;

    /**
     *  上麦位成功
     */
    public static final int VOICE_ROOM_TAKE_SEAT_RESPONSE = BASE + 22;

    /**
     *  站起麦位成功
     */
    public static final int VOICE_ROOM_LEFT_SEAT_RESPONSE = BASE + 23;

    /**
     *  语音房访客数变化
     */
    public static final int VOICE_ROOM_GUEST_NUMBER_UPDATED = BASE + 24;

    /**
     *  语音房音频状态改变
     */
    public static final int VOICE_ROOM_AUDIO_STATE_CHANGED = BASE + 25;

    /**
     *  用户身份改变
     */
    public static final int VOICE_ROOM_USER_ROLE_CHANGED = BASE + 26;

    /**
     *  语音房信息改变
     */
    public static final int VOICE_ROOM_INFO_UPDATED = BASE + 27;

    /**
     * 语音房主题改变
     */
    public static final int VOICE_ROOM_THEME_UPDATED = BASE + 28;

    /**
     *  语音房音乐播放失败
     */
    public static final int VOICE_ROOM_MUSIC_PLAY_FAILED = BASE + 29;

    /**
     *  语音房音乐播放完毕
     */
    public static final int VOICE_ROOM_MUSIC_PLAY_FINISH = BASE + 30;

    /**
     *  语音房关注房主响应
     */
    public static final int VOICE_ROOM_FOLLOW_RESPONSE = BASE + 31;

    /**
     *  语音房加入频道
     */
    public static final int VOICE_ROOM_JOIN_RESPONSE = BASE + 32;

    /**
     *  语音房送礼响应
     */
    public static final int VOICE_ROOM_SEND_GIFT_RESPONSE = BASE + 33;

    /**
     *  语音房交友请求响应
     */
    public static final int VOICE_ROOM_MAKE_FRIENDS_RESPONSE = BASE + 34;

    /**
     *  语音房聊天气泡变化
     */
    public static final int VOICE_ROOM_CHANNEL_BUBBLE = BASE + 35;

    /**
     *  语音房VIP用户弹幕
     */
    public static final int VOICE_ROOM_VIP_USER_BARRAGE = BASE + 36;

    /**
     *  语音房提示已更新
     */
    public static final int VOICE_ROOM_HINTS_UPDATED = BASE + 37;

    /**
     *  提示用户被禁言
     */
    public static final int VOICE_ROOM_SILENT_RESPONSE = BASE + 38;

    /**
     *  自己被禁言
     */
    public static final int VOICE_ROOM_SELF_SILENT = BASE + 39;

    /**
     *  房间禁言用户
     */
    public static final int VOICE_ROOM_SILENT_LIST_UPDATED = BASE + 40;

    /**
     *  语音房发送礼物弹幕
     */
    public static final int VOICE_ROOM_SEND_GIFT_BARRAGE = BASE + 41;

    /**
     *  踢回语音房列表
     */
    public static final int VOICE_ROOM_KICK_OUT_ROOM_RESPONSE = BASE + 44;

    /**
     *  踢出麦位响应
     */
    public static final int VOICE_ROOM_KICK_OUT_SEAT_RESPONSE = BASE + 43;

    /**
     *  语音房切换失败
     */
    public static final int VOICE_ROOM_SWITCH_FAILED = BASE + 42;

    /**
     *  语音房音频路由改变
     */
    public static final int VOICE_ROOM_AUDIO_ROUTE_CHANGED = BASE + 45;
}
