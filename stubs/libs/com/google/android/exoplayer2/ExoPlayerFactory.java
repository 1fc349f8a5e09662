/*
 * Stands in for com.google.android.exoplayer2.ExoPlayerFactory of ExoPlayer 2.x (the served
 * versions lack ExoPlayerFactory, and it is a media renderer): a plain stand-in letting the code
 * run, called members only. It keeps the player's settings and plays no sound.
 */
package com.google.android.exoplayer2;

import android.content.Context;

import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;

public final class ExoPlayerFactory {

    private ExoPlayerFactory() {
    }

    public static SimpleExoPlayer newSimpleInstance(Context context, DefaultTrackSelector trackSelector) {
        // Ignores context and trackSelector.
        return new SimpleExoPlayer();
    }
}
