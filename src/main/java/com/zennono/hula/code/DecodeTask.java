/*
 * Decodes one camera preview frame on a background thread: it rotates the luminance bytes 90
 * degrees clockwise, lets ZXing read either the given crop rectangle or the whole rotated frame,
 * and returns the decoded text or null. The caller passes the frame size, an optional crop, a
 * shared MultiFormatReader and the raw bytes, then calls perform() to start the task and
 * cancelTask() to stop it.
 */
package com.zennono.hula.code;

import android.graphics.Point;
import android.graphics.Rect;
import android.os.AsyncTask;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

class DecodeTask extends AsyncTask<Void, Void, String> {

    private Point mPoint;
    private Rect mRect;
    private MultiFormatReader mReader;
    private byte[] mData;

    DecodeTask(Point point, Rect rect, MultiFormatReader reader, byte[] data) {
        mPoint = point;
        mRect = rect;
        mData = data;
        mReader = reader;
    }

    /**
     * Runs on the shared thread pool, so several decode tasks can run at the same time. Returns
     * this so the caller can keep a handle for cancelTask().
     */
    DecodeTask perform() {
        executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        return this;
    }

    void cancelTask() {
        if (getStatus() != Status.FINISHED) {
            // Passing true lets a running doInBackground be interrupted.
            this.cancel(true);
        }
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
    }

    @Override
    protected String doInBackground(Void... params) {
        try {
            // rotate the frame data by 90 degrees clockwise
            byte[] rawResult = new byte[mData.length];
            // mPoint.x is the source width and mPoint.y its height. Source pixel (x, y) moves to
            // row x, column height-1-y. With width 4 and height 2, (0,0) goes to index 1 and (3,1)
            // to index 6. Only the first width*height bytes are written; any bytes past them stay
            // zero.
            for (int y = 0; y < mPoint.y; y++) {
                for (int x = 0; x < mPoint.x; x++) {
                    rawResult[x * mPoint.y + mPoint.y - y - 1] = mData[x + y * mPoint.x];
                }
            }
            Result rawResultObj;
            // after rotation width and height are swapped
            int width = mPoint.y;
            int height = mPoint.x;
            try {
                // mRect is read in rotated coordinates, where the width is the old height.
                PlanarYUVLuminanceSource source = mRect != null
                        ? new PlanarYUVLuminanceSource(rawResult, width,
                        height, mRect.left, mRect.top, mRect.width(),
                        mRect.height(), false)
                        : new PlanarYUVLuminanceSource(rawResult, width,
                        height, 0, 0, width, height, false);
                rawResultObj = mReader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
            } catch (Exception e) {
                e.printStackTrace();
                rawResultObj = null;
            } finally {
                // Runs whether or not decoding threw, so the shared reader is reset before its
                // next use.
                mReader.reset();
            }
            return rawResultObj != null ? rawResultObj.getText() : null;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

}
