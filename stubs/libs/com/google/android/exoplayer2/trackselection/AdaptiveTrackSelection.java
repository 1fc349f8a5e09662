/*
 * Stands in for com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection of ExoPlayer
 * 2.x (the served versions lack ExoPlayerFactory, and it is a media renderer): a plain stand-in
 * letting the code run, called members only. It keeps the player's settings and plays no sound.
 */
package com.google.android.exoplayer2.trackselection;

import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;

public class AdaptiveTrackSelection implements TrackSelection {

    private AdaptiveTrackSelection() {
    }

    public static class Factory implements TrackSelection.Factory {

        /**
         * The bandwidth meter is ignored.
         */
        public Factory(DefaultBandwidthMeter bandwidthMeter) {
        }
    }
}
