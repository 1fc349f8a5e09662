/*
 * Glide SimpleTarget for bitmaps that turns load start, failure and success into three overridable
 * hooks.
 */
package com.zennono.hula.core.simple;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;

public class SimpleViewTarget extends SimpleTarget<Bitmap> {

    @Override
    public void onLoadStarted(@Nullable Drawable placeholder) {
        // The base behavior runs first, then the hook.
        super.onLoadStarted(placeholder);
        onBitmapStarted();
    }

    @Override
    public void onLoadFailed(@Nullable Drawable errorDrawable) {
        super.onLoadFailed(errorDrawable);
        onBitmapFailed();
    }

    @Override
    public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
        // No super call: onResourceReady is abstract in the base target, so the bitmap goes only
        // to onBitmapReady.
        onBitmapReady(resource);
    }

    public void onBitmapReady(Bitmap resource) {

    }

    public void onBitmapStarted() {

    }

    public void onBitmapFailed() {

    }
}
