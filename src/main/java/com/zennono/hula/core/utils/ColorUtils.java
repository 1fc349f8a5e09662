/*
 * Linearly interpolates between two ARGB colors channel by channel, either as packed ints or as
 * #AARRGGBB strings. The int overload formats both colors to hex strings, interpolates those, and
 * parses the result back.
 */
package com.zennono.hula.core.utils;

import android.graphics.Color;

/**
 * 两个颜色的渐变
 */
public class ColorUtils {

    public static int calculateColor(int fromColor, int toColor, float f) {
        // %08x keeps all eight hex digits, including leading zeros and alpha, so the fixed
        // substring offsets line up.
        return Color.parseColor(calculateColor(String.format("#%08x", fromColor), String.format("#%08x", toColor), f));
    }

    /**
     * Expects exactly #AARRGGBB. An f of 0 gives fromColor and an f of 1 gives toColor, with each
     * channel truncated toward zero. For example, red 0x00 to 0xff at 0.5 gives 127, written as
     * 7f.
     */
    public static String calculateColor(String fromColor, String toColor, float f) {
        int fromA = Integer.parseInt(fromColor.substring(1, 3), 16);
        int fromR = Integer.parseInt(fromColor.substring(3, 5), 16);
        int fromG = Integer.parseInt(fromColor.substring(5, 7), 16);
        int fromB = Integer.parseInt(fromColor.substring(7), 16);
        int toA = Integer.parseInt(toColor.substring(1, 3), 16);
        int toR = Integer.parseInt(toColor.substring(3, 5), 16);
        int toG = Integer.parseInt(toColor.substring(5, 7), 16);
        int toB = Integer.parseInt(toColor.substring(7), 16);
        int currentA = (int) (fromA + (toA - fromA) * f);
        int currentR = (int) (fromR + (toR - fromR) * f);
        int currentG = (int) (fromG + (toG - fromG) * f);
        int currentB = (int) (fromB + (toB - fromB) * f);
        return "#" + getHexString(currentA) + getHexString(currentR) + getHexString(currentG) + getHexString(currentB);
    }

    public static String getHexString(int color) {
        String colorString = Integer.toHexString(color);
        // Pads single hex digits to two, so every channel keeps its width in the joined string.
        if (colorString.length() == 1) {
            colorString = "0" + colorString;
        }
        return colorString;
    }


}
