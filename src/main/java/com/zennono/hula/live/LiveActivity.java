/*
 * Activity that, once created, makes the hardware volume keys adjust the voice-call audio stream
 * while it is in front.
 */
package com.zennono.hula.live;

import android.media.AudioManager;
import android.os.Bundle;

import com.zennono.hula.core.ui.base.BaseActivity;

public class LiveActivity extends BaseActivity {

    // ----------------------------------------------------------------------

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setVolumeControlStream(AudioManager.STREAM_VOICE_CALL);
    }
}
