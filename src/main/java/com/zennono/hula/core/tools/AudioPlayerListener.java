/*
 * Callback for the end of audio playback and whether it failed.
 */
package com.zennono.hula.core.tools;

public interface AudioPlayerListener {
    void onAudioPlayFinish(boolean error);
}
