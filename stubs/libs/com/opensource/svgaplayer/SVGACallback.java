/*
 * Stands in for com.opensource.svgaplayer.SVGACallback of SVGAPlayer (not served by any registry,
 * and an animation renderer): a plain stand-in letting the code run, called members only. It
 * fetches an animation file but does not decode or draw it.
 */
package com.opensource.svgaplayer;

public interface SVGACallback {

    void onPause();

    void onFinished();

    void onRepeat();

    void onStep(int frame, double percentage);
}
