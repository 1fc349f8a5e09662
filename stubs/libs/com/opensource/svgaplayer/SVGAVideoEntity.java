/*
 * Stands in for com.opensource.svgaplayer.SVGAVideoEntity of SVGAPlayer (not served by any
 * registry, and an animation renderer): a plain stand-in letting the code run, called members
 * only. It fetches an animation file but does not decode or draw it.
 */
package com.opensource.svgaplayer;

/**
 * A fetched animation file; as nothing is decoded it has no frames.
 */
public class SVGAVideoEntity {
    private final byte[] mData;

    SVGAVideoEntity(byte[] data) {
        mData = data;
    }
}
