/*
 * Stands in for com.github.chrisbanes.photoview.OnPhotoTapListener of PhotoView (not served by
 * any registry): part of a small working replacement, called members only.
 */
package com.github.chrisbanes.photoview;

import android.widget.ImageView;

public interface OnPhotoTapListener {

    /**
     * x and y are the tap's place within the shown photo, each from 0 to 1.
     */
    void onPhotoTap(ImageView view, float x, float y);
}
