/*
 * Stands in for io.agora.rtc.video.VideoCanvas of the Agora SDK (a voice/video cloud and device): a
 * plain stand-in, called members only, holding the settings the engine (see RtcEngine) keeps. No
 * audio or video is sent.
 */
package io.agora.rtc.video;

import android.view.View;

public class VideoCanvas {
    public View view;
    public int renderMode;
    public int uid;

    public VideoCanvas(View view, int renderMode, int uid) {
        this.view = view;
        this.renderMode = renderMode;
        this.uid = uid;
    }
}
