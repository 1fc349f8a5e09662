/*
 * Shows a MediaInfo in an ImageView and reports the outcome once through LoadCallback. If the
 * info's file exists locally it is loaded from disk, otherwise from its URL with the given suffix.
 * A 200 ms timer posted on the view reports success early, while the load listener cancels that
 * timer and reports the real result. Whichever path runs first clears mCallback, so the callback
 * is notified at most once per load.
 */
package com.zennono.hula.media.common;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.zennono.hula.core.bean.MediaInfo;
import com.zennono.hula.core.simple.SimpleRequestListener;
import com.zennono.hula.core.tools.ImageLoader;
import com.zennono.hula.core.utils.FileUtils;

public class MediaDisplayLoader {

    private Runnable mLoadRunnable;
    private ImageView mImageView;
    private LoadCallback mCallback;

    public MediaDisplayLoader() {
        // Timer path: a caller waiting on the callback proceeds as successful after 200 ms even
        // while the image is still loading, and a later listener call then finds mCallback null
        // and stays silent.
        mLoadRunnable = () -> {
            if (mCallback != null) {
                mCallback.onLoadFinish(true);
                mCallback = null;
            }
        };
    }

    public void load(ImageView imageView, MediaInfo info, String suffix, LoadCallback callback) {
        mCallback = callback;
        mImageView = imageView;
        // The timer is posted before the load starts, so a listener that fires at once from the
        // load call can still remove it.
        imageView.postDelayed(mLoadRunnable, 200);
        startLoad(imageView, info, suffix);
    }

    private void startLoad(ImageView imageView, MediaInfo info, String suffix) {
        // 本地资源
        if (FileUtils.exists(info.getFile())) {
            ImageLoader.loadLocal(imageView.getContext(), info.getFile(), imageView, newListener());
        } else {
            // 网络资源
            ImageLoader.loadDisplaySurface(imageView.getContext(), info.getUrl(), suffix, imageView, newListener());
        }
    }

    /**
     * Both outcomes cancel the pending timer, drop the view reference and report through the
     * callback, true on success and false on failure.
     */
    private SimpleRequestListener newListener() {
        return new SimpleRequestListener() {
            @Override
            public void onBitmapLoaded(Bitmap bitmap) {
                if (mImageView != null) {
                    mImageView.removeCallbacks(mLoadRunnable);
                    mImageView = null;
                }
                if (mCallback != null) {
                    mCallback.onLoadFinish(true);
                    mCallback = null;
                }
            }

            @Override
            public void onBitmapFailed() {
                if (mImageView != null) {
                    mImageView.removeCallbacks(mLoadRunnable);
                    mImageView = null;
                }
                if (mCallback != null) {
                    mCallback.onLoadFinish(false);
                    mCallback = null;
                }
            }
        };
    }

    public interface LoadCallback {
        void onLoadFinish(boolean success);
    }
}
