/*
 * Callbacks for live recording volume and for how a recording ended.
 */
package com.zennono.hula.core.tools;

public interface AudioRecorderListener {
    void onAudioVolumeUpdated(int volume);
    void onAudioRecordFinish(boolean canceled, boolean tooShort);
}
