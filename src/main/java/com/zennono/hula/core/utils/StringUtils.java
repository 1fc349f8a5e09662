package com.zennono.hula.core.utils;

import android.app.ActivityThread;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * String checks, comparisons and parsing shared by the whole app.
 */
public class StringUtils {

    /**
     * The literal text, not a null reference.
     */
    private static final String NULL = "null";

    public static boolean isEmpty(CharSequence text) {
        return text == null || text.length() == 0;
    }

    /**
     * Same rule as isEmpty, for the String values most callers hold.
     */
    public static boolean isNullOrEmpty(String text) {
        return isEmpty(text);
    }

    public static boolean isEmptyArray(Object[] array) {
        return array == null || array.length == 0;
    }

    /**
     * Also true for the text "null", which JSONObject.optString gives for a JSON null.
     */
    public static boolean isNull(String text) {
        return isEmpty(text) || NULL.equals(text);
    }

    /**
     * Sends an empty value as "null", so the server clears the field instead of the request
     * leaving it out; isNull reads it back as empty.
     */
    public static String getNull(String text) {
        return isEmpty(text) ? NULL : text;
    }

    /**
     * Compares the text forms, so "12" equals Integer 12; two nulls are equal.
     */
    public static boolean equals(Object a, Object b) {
        if (a == null || b == null) {
            return a == b;
        }
        // E.g. Long 12 and "12" are equal; any toString override decides.
        return a.toString().equals(b.toString());
    }

    public static int compare(String a, String b) {
        if (a == null || b == null) {
            // Only reached with at least one null.
            return compareNull(a, b);
        }
        return a.compareTo(b);
    }

    /**
     * Nulls sort after every value.
     */
    public static int compareNull(String a, String b) {
        if (a == null) {
            return b == null ? 0 : 1;
        }
        // Two non-null values compare as equal here; compare sends those to compareTo instead.
        return b == null ? -1 : 0;
    }

    /**
     * Like compare, but the given last value sorts after every other value.
     */
    public static int compareValue(String a, String b, String last) {
        // Checked first so that last compared with itself gives 0.
        if (equals(a, b)) {
            return 0;
        }
        // A null last makes nulls sort last, as compare already does.
        if (equals(a, last)) {
            return 1;
        }
        if (equals(b, last)) {
            return -1;
        }
        return compare(a, b);
    }

    public static String format(String format, Object... args) {
        // Uses the default locale, so digits and decimal signs follow it.
        return String.format(format, args);
    }

    /**
     * Formats the string resource with the running application's resources.
     */
    public static String format(int resId, Object... args) {
        // Works without a Context, but only in a running app process after the Application exists.
        return ActivityThread.currentApplication().getString(resId, args);
    }

    /**
     * Returns the start of the first match, or -1.
     */
    public static int indexOf(Pattern pattern, String text) {
        if (text == null) {
            return -1;
        }
        Matcher matcher = pattern.matcher(text);
        // find, not matches: the pattern may occur anywhere in the text.
        return matcher.find() ? matcher.start() : -1;
    }

    public static boolean matcher(Pattern pattern, String text) {
        return indexOf(pattern, text) >= 0;
    }

    /**
     * Returns the index of the first item that starts with prefix, or -1; with one pinyin item
     * per character, that is the character's position in the text.
     */
    public static int startsWith(String[] items, String prefix) {
        if (items != null) {
            for (int i = 0; i < items.length; ++i) {
                // A null prefix throws. An empty prefix matches the first non-null item.
                if (items[i] != null && items[i].startsWith(prefix)) {
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * 0 for null or non-numeric text.
     */
    public static int parseInt(String text) {
        try {
            // null, blanks around the digits and values beyond int range all throw
            // NumberFormatException, so they give 0.
            return Integer.parseInt(text);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public static long parseLong(String text) {
        try {
            // The same rules apply, within long range.
            return Long.parseLong(text);
        } catch (NumberFormatException e) {
            return 0L;
        }
    }

    /**
     * Drops blank lines: each run of line breaks becomes one.
     */
    public static String replaceLine(String text) {
        // \s also matches line breaks, so three or more breaks, or lines of only spaces, collapse
        // into one break.
        return text == null ? null : text.replaceAll("\\n\\s*\\n", "\n");
    }

    public static String replaceSpace(String text) {
        // Removes every whitespace character, including those between words; null throws.
        return text.replaceAll("\\s", "");
    }

    public static String trimEnd(String text) {
        int end = text.length();
        // Character.isWhitespace is false for the non-breaking space, so that character stays.
        while (end > 0 && Character.isWhitespace(text.charAt(end - 1))) {
            end--;
        }
        return text.substring(0, end);
    }
}
