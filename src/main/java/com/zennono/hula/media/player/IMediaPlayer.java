/*
 * Start, pause and stop controls for the players that PlayerManager returns.
 */
package com.zennono.hula.media.player;

public interface IMediaPlayer {
    void startPlay();
    void pausePlay();
    void stopPlay();
}
