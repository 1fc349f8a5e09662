/*
 * Builds players for raw resources that are ready to start. Each factory method creates a
 * SimpleExoPlayer with an adaptive track selector and turns the resource id into a raw-resource
 * URI. It wraps that URI in an endlessly looping extractor source on the voice-call stream,
 * prepares it, and hands the player to an AudioPlayer. The three methods run identical steps, so
 * callers get the same kind of player from any of them. Playback begins only when the caller
 * invokes startPlay, and stopPlay releases the player.
 */
package com.zennono.hula.media.player;

import android.content.Context;
import android.media.AudioManager;

import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.LoopingMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelection;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DataSpec;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.RawResourceDataSource;

public class PlayerManager {

    /**
     * Context supplies the resources and the package name. resId must name a file under res/raw,
     * because the URI is built with the raw-resource scheme.
     */
    public static IMediaPlayer createRing(Context context, int resId) {
        DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
        TrackSelection.Factory adaptiveTrackSelectionFactory =
                new AdaptiveTrackSelection.Factory(bandwidthMeter);

        SimpleExoPlayer exoPlayer =
                ExoPlayerFactory.newSimpleInstance(context, new DefaultTrackSelector(adaptiveTrackSelectionFactory));
        DataSpec dataSpec = new DataSpec(RawResourceDataSource.buildRawResourceUri(resId));
        final RawResourceDataSource rawResourceDataSource = new RawResourceDataSource(context);
        try {
            // Opening resolves the resource id to a real file and throws if it does not exist;
            // getUri below then reads back the URI of the opened resource.
            rawResourceDataSource.open(dataSpec);
            DataSource.Factory factory = new DefaultDataSourceFactory(context, context.getPackageName());
            // The extractor source reads the resource through a data source factory whose user
            // agent is the package name, and detects the container format from the file contents.
            MediaSource videoSource = new ExtractorMediaSource.Factory(factory).createMediaSource(rawResourceDataSource.getUri());
            // With no loop count the source repeats indefinitely, so the sound plays until it is
            // paused or stopped.
            LoopingMediaSource loopingMediaSource = new LoopingMediaSource(videoSource);
            // Output goes to the voice-call stream, so its volume follows the in-call volume
            // setting.
            exoPlayer.setAudioStreamType(AudioManager.STREAM_VOICE_CALL);
            // prepare starts buffering but does not play; sound starts only when startPlay sets
            // play-when-ready.
            exoPlayer.prepare(loopingMediaSource);
        } catch (RawResourceDataSource.RawResourceDataSourceException e) {
            e.printStackTrace();
        }

        return new AudioPlayer(exoPlayer);
    }

    /**
     * Uses the same steps and settings as createRing, including looping and the voice-call stream.
     */
    public static IMediaPlayer createAudio(Context context, int resId) {
        DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
        TrackSelection.Factory adaptiveTrackSelectionFactory =
                new AdaptiveTrackSelection.Factory(bandwidthMeter);

        SimpleExoPlayer exoPlayer =
                ExoPlayerFactory.newSimpleInstance(context, new DefaultTrackSelector(adaptiveTrackSelectionFactory));
        DataSpec dataSpec = new DataSpec(RawResourceDataSource.buildRawResourceUri(resId));
        final RawResourceDataSource rawResourceDataSource = new RawResourceDataSource(context);
        try {
            rawResourceDataSource.open(dataSpec);
            DataSource.Factory factory = new DefaultDataSourceFactory(context, context.getPackageName());
            MediaSource videoSource = new ExtractorMediaSource.Factory(factory).createMediaSource(rawResourceDataSource.getUri());
            LoopingMediaSource loopingMediaSource = new LoopingMediaSource(videoSource);
            exoPlayer.setAudioStreamType(AudioManager.STREAM_VOICE_CALL);
            exoPlayer.prepare(loopingMediaSource);
        } catch (RawResourceDataSource.RawResourceDataSourceException e) {
            e.printStackTrace();
        }

        return new AudioPlayer(exoPlayer);
    }

    /**
     * Builds the same audio-only pipeline as createRing and returns an AudioPlayer; no surface or
     * view is attached here.
     */
    public static IMediaPlayer createVideo(Context context, int resId) {
        DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
        TrackSelection.Factory adaptiveTrackSelectionFactory =
                new AdaptiveTrackSelection.Factory(bandwidthMeter);

        SimpleExoPlayer exoPlayer =
                ExoPlayerFactory.newSimpleInstance(context, new DefaultTrackSelector(adaptiveTrackSelectionFactory));
        DataSpec dataSpec = new DataSpec(RawResourceDataSource.buildRawResourceUri(resId));
        final RawResourceDataSource rawResourceDataSource = new RawResourceDataSource(context);
        try {
            rawResourceDataSource.open(dataSpec);
            DataSource.Factory factory = new DefaultDataSourceFactory(context, context.getPackageName());
            MediaSource videoSource = new ExtractorMediaSource.Factory(factory).createMediaSource(rawResourceDataSource.getUri());
            LoopingMediaSource loopingMediaSource = new LoopingMediaSource(videoSource);
            exoPlayer.setAudioStreamType(AudioManager.STREAM_VOICE_CALL);
            exoPlayer.prepare(loopingMediaSource);
        } catch (RawResourceDataSource.RawResourceDataSourceException e) {
            e.printStackTrace();
        }

        return new AudioPlayer(exoPlayer);
    }
}
