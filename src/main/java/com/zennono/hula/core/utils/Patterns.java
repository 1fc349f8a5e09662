package com.zennono.hula.core.utils;

import java.util.regex.Pattern;

/**
 * Link patterns for text shown to the user.
 */
public class Patterns {

    private static final String SCHEME = "(?:(?:https?|rtsp)://)";
    /**
     * Labels of up to 63 letters, digits or inner hyphens, ending in a 2 to 63 letter top level.
     * Or four dotted 1 to 3 digit groups, not range-checked.
     */
    private static final String HOST = "(?:(?:[a-zA-Z0-9](?:[a-zA-Z0-9-]{0,61}[a-zA-Z0-9])?\\.)+[a-zA-Z]{2,63}"
            + "|(?:\\d{1,3}\\.){3}\\d{1,3})";
    /**
     * Up to five digits, not range-checked.
     */
    private static final String PORT = "(?::\\d{1,5})?";
    // A path, query or fragment; trailing punctuation is left to the sentence.
    private static final String PATH = "(?:[/?#](?:\\S*[^\\s.,;:!?'\")\\]])?)?";

    /**
     * A web address with its scheme, or one starting with "www.", e.g. "http://a.com/x?y=1" or
     * "www.a.com".
     */
    public static final Pattern AUTOLINK_WEB_URL = Pattern.compile(
            "(?<![\\w.@])(?:" + SCHEME + HOST + "|www\\." + HOST + ")" + PORT + PATH, Pattern.CASE_INSENSITIVE);
}
