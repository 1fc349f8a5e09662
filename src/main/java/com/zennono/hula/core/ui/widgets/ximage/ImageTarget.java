package com.zennono.hula.core.ui.widgets.ximage;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

/**
 * Callbacks for an asynchronous image load.
 */
public interface ImageTarget {
    /**
     * 图片加载成功
     *
     * @param bitmap bitmap
     */
    void onLoaded(Bitmap bitmap);

    /**
     * 图片加载失败
     *
     * @param errorDrawable error图片
     */
    void onLoadFailed(Drawable errorDrawable);

    /**
     * 加载图片时的占位图
     *
     * @param placeholder 占位图
     */
    void onLoadStarted(Drawable placeholder);
}
