/*
 * Runs one media-scanner pass for a single path and reports completion on the thread that built
 * the scanner. scanFile stores the path and connects, and once connected the client scans that
 * path. On completion the client posts to the Handler, calls the listener and then disconnect
 * clears all state, so each instance serves one scan.
 */
package com.zennono.hula.core.tools;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Handler;

public class MediaScanner {
    private Handler mHandler;
    private MediaScannerConnection mConnection;
    private String mPath;
    private MediaScannerListener mListener;

    public MediaScanner(Context context) {
        // new Handler() binds to the constructing thread's Looper, so that thread needs one, and
        // the listener later runs there.
        mHandler = new Handler();
        ScannerClient client = new ScannerClient();
        mConnection = new MediaScannerConnection(context, client);
    }

    public MediaScanner setListener(MediaScannerListener listener) {
        mListener = listener;
        return this;
    }

    public MediaScanner scanFile(String path) {
        try {
            mPath = path;
            // connect returns before the connection is up; the scan starts in
            // onMediaScannerConnected using whatever mPath holds at that moment.
            mConnection.connect();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return this;
    }

    public void disconnect() {
        try {
            if (mConnection != null) {
                mConnection.disconnect();
            }
        } catch (Exception e) {
            // When disconnect fails the connection is dropped, so onMediaScannerConnected will no
            // longer scan.
            mConnection = null;
        }
        mPath = null;
        mListener = null;
        mHandler = null;
    }

    public interface MediaScannerListener {
        void onScanCompleted(String path);
    }

    private class ScannerClient implements MediaScannerConnection.MediaScannerConnectionClient {

        @Override
        public void onMediaScannerConnected() {
            try {
                if (mPath != null && mConnection != null) {
                    mConnection.scanFile(mPath, "");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onScanCompleted(final String path, Uri uri) {
            // After disconnect mHandler is null, so a late completion is ignored.
            if (mHandler != null) {
                // The listener runs before disconnect so it fires while mListener is still set;
                // both run on the Handler's thread.
                mHandler.post(() -> {
                    if (outer().mListener != null) {
                        outer().mListener.onScanCompleted(path);
                    }
                    outer().disconnect();
                });
            }
        }

        private MediaScanner outer() {
            return MediaScanner.this;
        }
    }
}
