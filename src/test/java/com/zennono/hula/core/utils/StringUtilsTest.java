package com.zennono.hula.core.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The emptiness and equality rules that input checks, group notices and chat ids rest on.
 */
public class StringUtilsTest {

    @Test
    public void emptyMeansNullOrNoCharactersAndNullTextCountsForNotices() {
        assertTrue(StringUtils.isEmpty(null));
        assertTrue(StringUtils.isEmpty(""));
        // A single space is not empty: isEmpty does not trim.
        assertFalse(StringUtils.isEmpty(" "));
        assertTrue(StringUtils.isNullOrEmpty(null));
        assertFalse(StringUtils.isNullOrEmpty("a"));
        // Whitespace alone trims to empty.
        assertTrue(StringUtils.isEmpty(StringUtils.trimEnd(" \n ")));
        // Only the end is trimmed, so the leading space stays.
        assertEquals(" hi", StringUtils.trimEnd(" hi \n"));

        // A cleared notice is sent as "null", and the "null" that optString reads back is empty.
        assertEquals("null", StringUtils.getNull(""));
        assertEquals("notice", StringUtils.getNull("notice"));
        assertTrue(StringUtils.isNull("null"));
        assertTrue(StringUtils.isNull(null));
        assertFalse(StringUtils.isNull("notice"));
    }

    @Test
    public void equalsComparesTextFormsAndTwoNulls() {
        // Compares text forms, so "12" equals the Integer 12.
        assertTrue(StringUtils.equals("12", 12));
        assertTrue(StringUtils.equals("abc", new StringBuilder("abc")));
        assertTrue(StringUtils.equals(null, null));
        // Null and "" differ: null is not read as empty here.
        assertFalse(StringUtils.equals(null, ""));
        assertFalse(StringUtils.equals("12", null));
        assertFalse(StringUtils.equals("12", 13));
    }
}
