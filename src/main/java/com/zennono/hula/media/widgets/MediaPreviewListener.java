/*
 * Callbacks from MediaPreviewView for photo taps and play-arrow taps.
 */
package com.zennono.hula.media.widgets;

public interface MediaPreviewListener {
    void onPhotoTap();

    void onArrowTap();
}
