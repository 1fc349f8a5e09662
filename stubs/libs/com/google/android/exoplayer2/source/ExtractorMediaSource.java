/*
 * Stands in for com.google.android.exoplayer2.source.ExtractorMediaSource of ExoPlayer 2.x (the
 * served versions lack ExoPlayerFactory, and it is a media renderer): a plain stand-in letting the
 * code run, called members only. It keeps the player's settings and plays no sound.
 */
package com.google.android.exoplayer2.source;

import android.net.Uri;

import com.google.android.exoplayer2.upstream.DataSource;

public class ExtractorMediaSource implements MediaSource {
    private final Uri mUri;

    private ExtractorMediaSource(Uri uri) {
        mUri = uri;
    }

    public static class Factory {

        /**
         * The data source factory is ignored.
         */
        public Factory(DataSource.Factory dataSourceFactory) {
        }

        public ExtractorMediaSource createMediaSource(Uri uri) {
            return new ExtractorMediaSource(uri);
        }
    }
}
