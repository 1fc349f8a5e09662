/*
 * Stands in for com.opensource.svgaplayer.SVGAParser of SVGAPlayer (not served by any registry,
 * and an animation renderer): a plain stand-in letting the code run, called members only. It
 * fetches an animation file but does not decode or draw it.
 */
package com.opensource.svgaplayer;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public class SVGAParser {
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    public SVGAParser(Context context) {
    }

    /**
     * Fetches url off the main thread and answers on it: onComplete once the whole file is read,
     * onError when it can't be read.
     */
    public void parse(URL url, ParseCompletion callback) {
        new Thread(() -> {
            try (InputStream in = url.openStream()) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                int count;
                while ((count = in.read(buffer)) != -1) {
                    out.write(buffer, 0, count);
                }
                // Bytes are kept undecoded; a file that isn't SVGA still completes.
                SVGAVideoEntity entity = new SVGAVideoEntity(out.toByteArray());
                mMainHandler.post(() -> callback.onComplete(entity));
            } catch (IOException e) {
                mMainHandler.post(callback::onError);
            }
        }).start();
    }

    public interface ParseCompletion {

        void onComplete(SVGAVideoEntity videoItem);

        void onError();
    }
}
