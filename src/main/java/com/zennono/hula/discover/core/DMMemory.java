/*
 * Keeps process-wide, in-memory UI state keyed by id: whether an item is expanded and the unsent
 * comment text typed for it. Both maps are static and shared by every caller until clear() empties
 * them. Nothing is persisted.
 */
package com.zennono.hula.discover.core;

import com.zennono.hula.core.utils.StringUtils;

import java.util.HashMap;
import java.util.Map;

public class DMMemory {

    private static Map<String, Boolean> mExpanded = new HashMap<>();
    private static Map<String, String> mComment = new HashMap<>();

    /**
     * An unknown id reads as false. The containsKey check avoids unboxing a missing (null) value.
     */
    public static boolean expanded(String id) {
        return mExpanded.containsKey(id) && mExpanded.get(id);
    }

    public static void setExpanded(String id, boolean expanded) {
        mExpanded.put(id, expanded);
    }

    public static String getComment(String id) {
        // An unknown id returns an empty string rather than null.
        return mComment.containsKey(id) ? mComment.get(id) : "";
    }

    /**
     * Empty ids are ignored here and in removeComment, while setExpanded stores any id, including
     * an empty one.
     */
    public static void setComment(String id, String comment) {
        if (StringUtils.isEmpty(id)) {
            return;
        }
        mComment.put(id, comment);
    }

    public static void removeComment(String id) {
        if (StringUtils.isEmpty(id)) {
            return;
        }
        mComment.remove(id);
    }

    public static void clear() {
        mExpanded.clear();
        mComment.clear();
    }
}
