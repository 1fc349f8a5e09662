/*
 * Events a voice room screen reacts to: ranking and silent-state refreshes, a failed room entry,
 * reconnect and disconnect.
 */
package com.zennono.hula.live.voiceLive;

public interface VoiceRoomListener {
    void updateRoomRanking();

    void updateRoomSilent();

    void onEnterRoomFailed();

    void onRoomReconnected();

    void onRoomDisconnect();
}
