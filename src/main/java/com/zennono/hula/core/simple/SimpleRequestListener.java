/*
 * Glide bitmap request listener that reduces the load result to two overridable hooks,
 * onBitmapLoaded and onBitmapFailed.
 */
package com.zennono.hula.core.simple;

import android.graphics.Bitmap;
import android.support.annotation.Nullable;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

public class SimpleRequestListener implements RequestListener<Bitmap> {

    @Override
    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
        onBitmapFailed();
        // Returning false tells Glide the event was not consumed, so the error still goes to the
        // target as usual.
        return false;
    }

    @Override
    public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
        onBitmapLoaded(resource);
        // Returning false lets Glide go on to set the bitmap on the target.
        return false;
    }

    public void onBitmapLoaded(Bitmap resource) {

    }

    public void onBitmapFailed() {

    }
}
