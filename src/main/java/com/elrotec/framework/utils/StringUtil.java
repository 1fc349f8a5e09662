package com.elrotec.framework.utils;

public class StringUtil {

    public static boolean isEmpty(String text) {
        // null counts as empty.
        return text == null || text.length() == 0;
    }

    /**
     * True for one or more decimal digits and nothing else, e.g. "0", "10"; false for "", "1.0" or
     * "-1".
     */
    public static boolean isNumber(String text) {
        if (isEmpty(text)) {
            return false;
        }
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            // Only ASCII digits pass. There is no length limit, so "99999999999" passes though it
            // overflows an int.
            if (c < '0' || c > '9') {
                return false;
            }
        }
        return true;
    }

    private StringUtil() {
    }
}
