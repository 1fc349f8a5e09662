/*
 * Contract MediaControlView uses to reach a display's VideoView and update its visibility through
 * playback.
 */
package com.zennono.hula.media.widgets;

import android.widget.VideoView;

public interface VideoDisplayView {
    VideoView getVideoPlayer();

    // 播放的时长；
    long getVideoDuration();

    // 视频开始停止播放逻辑处理；
    void onStopPlay();

    void onStartPlay();

    void onVideoPrepared();

    void startBuffering();

    void stopBuffering();
}
