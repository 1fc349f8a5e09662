/*
 * Stands in for com.github.chrisbanes.photoview.OnOutsidePhotoTapListener of PhotoView (not
 * served by any registry): part of a small working replacement, called members only.
 */
package com.github.chrisbanes.photoview;

import android.widget.ImageView;

public interface OnOutsidePhotoTapListener {

    void onOutsidePhotoTap(ImageView imageView);
}
