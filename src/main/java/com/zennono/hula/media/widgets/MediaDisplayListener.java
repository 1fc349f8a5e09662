/*
 * Callbacks from MediaDisplayView for taps, arrow taps and long presses.
 */
package com.zennono.hula.media.widgets;

public interface MediaDisplayListener {
    void onPhotoTap();

    void onArrowTap(VideoDisplayView display);

    boolean onPhotoLongClick();
}
