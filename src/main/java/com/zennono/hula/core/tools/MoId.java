/*
 * Builds client-side IDs as "mo" + current epoch millis + RandomUtils.randomNum(6) + the given
 * number, with get() appending 0; isClient recognises them by the "mo" prefix and treats null as
 * not one.
 */
package com.zennono.hula.core.tools;

import com.zennono.hula.core.utils.RandomUtils;

public class MoId {
    private static final String PREFIX = "mo";

    public static String get() {
        return create(0);
    }

    public static String create(int random) {
        return PREFIX + System.currentTimeMillis()
                + RandomUtils.randomNum(6) + random;
    }

    public static boolean isClient(String moId) {
        return moId != null && moId.startsWith(PREFIX);
    }
}
