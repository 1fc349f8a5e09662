package com.zennono.hula.live.voiceLive;

/**
 * 属性 "k-v"
 */
public class VoiceLiveAttr {

    // 房间主题
    public static final String ROOM_THEME = "theme";

    // 坐席权限
    public static final String SEAT_PERMISSION = "mic";

}
