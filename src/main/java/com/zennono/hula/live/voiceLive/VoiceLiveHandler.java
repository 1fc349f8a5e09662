/*
 * Message codes 1001 to 1006 for voice room events: failed entry, channel reconnect and
 * disconnect, ranking and silent list refreshes, and seat restore. They are distinct, so one
 * handler can dispatch on them.
 */
package com.zennono.hula.live.voiceLive;

public class VoiceLiveHandler {

    // 进入房间失败
    public static final int MSG_ENTER_VOICE_ROOM_FAILED = 1001;

    /**
     * 语聊房消息事件
     */

    /*****************************
     * 持久连接
     *****************************/

    // 重新连接
    public static final int MSG_CHANNEL_RECONNECTED = 1002;

    /*****************************
     * header
     *****************************/

    // 刷新排行榜
    public static final int MSG_UPDATE_RANKING_LIST = 1003;

    // 更新静默队列
    public static final int MSG_UPDATE_SILENT_LIST = 1004;

    // 通道断开连接
    public static final int MSG_CHANNEL_DISCONNECT = 1005;

    // 恢复房间
    public static final int MSG_RESTORE_ROOM_SEAT = 1006;

}
