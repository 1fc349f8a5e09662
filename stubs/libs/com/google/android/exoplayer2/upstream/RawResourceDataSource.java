/*
 * Stands in for com.google.android.exoplayer2.upstream.RawResourceDataSource of ExoPlayer 2.x (the
 * served versions lack ExoPlayerFactory, and it is a media renderer): a plain stand-in letting the
 * code run, called members only. It keeps the player's settings and plays no sound.
 */
package com.google.android.exoplayer2.upstream;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.net.Uri;

import java.io.IOException;

/**
 * Reads a raw resource named by a rawresource:///id URI.
 */
public class RawResourceDataSource implements DataSource {
    private static final String SCHEME = "rawresource";

    private final Resources mResources;
    private Uri mUri;

    public RawResourceDataSource(Context context) {
        mResources = context.getResources();
    }

    public static Uri buildRawResourceUri(int rawResourceId) {
        return Uri.parse(SCHEME + ":///" + rawResourceId);
    }

    /**
     * Resolves the resource and answers its length in bytes.
     */
    public long open(DataSpec dataSpec) throws RawResourceDataSourceException {
        Uri uri = dataSpec.uri;
        if (!SCHEME.equals(uri.getScheme())) {
            throw new RawResourceDataSourceException("URI must use scheme " + SCHEME);
        }
        // Closes the descriptor at once and answers the full length; the library keeps it open for
        // reading.
        try (AssetFileDescriptor fd = mResources.openRawResourceFd(Integer.parseInt(uri.getLastPathSegment()))) {
            mUri = uri;
            return fd.getLength();
        } catch (Resources.NotFoundException | NumberFormatException | IOException e) {
            throw new RawResourceDataSourceException(e.toString());
        }
    }

    public Uri getUri() {
        return mUri;
    }

    public static class RawResourceDataSourceException extends IOException {
        public RawResourceDataSourceException(String message) {
            super(message);
        }
    }
}
