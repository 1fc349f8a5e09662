/*
 * Stands in for com.google.android.exoplayer2.upstream.DefaultBandwidthMeter of ExoPlayer 2.x (the
 * served versions lack ExoPlayerFactory, and it is a media renderer): a plain stand-in letting the
 * code run, called members only. It keeps the player's settings and plays no sound.
 */
package com.google.android.exoplayer2.upstream;

public class DefaultBandwidthMeter {
}
