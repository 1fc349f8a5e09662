/*
 * Keeps unsent text per chat id in a single in-memory map shared by the whole process, so text can
 * be stored for a chat and read back later; nothing is written to disk, and clear empties every
 * entry at once.
 */
package com.zennono.hula.im;

import com.zennono.hula.core.utils.StringUtils;

import java.util.HashMap;

public class Draft {

    private HashMap<String, CharSequence> mDraftMap;

    /**
     * Holder idiom: the JVM creates INSTANCE once, on the first getInstance call, under
     * class-initialization locking.
     */
    private static class Holder{
        private static final Draft INSTANCE = new Draft();
    }
    public static Draft getInstance() {
        return Holder.INSTANCE;
    }

    private Draft() {
        mDraftMap = new HashMap<String, CharSequence>();
    }

    public void updateDraft(String chatId, CharSequence draft) {
        if (StringUtils.isNullOrEmpty(chatId)) {
            return;
        }
        // Null or empty text counts as a removal, so passing empty text drops the stored entry
        // instead of keeping an empty one.
        if (draft != null && !StringUtils.isEmpty(draft.toString())) {
            mDraftMap.put(chatId, draft);
        }else if (mDraftMap.containsKey(chatId)) {
            mDraftMap.remove(chatId);
        }
    }

    public void remove(String chatId) {
        if (StringUtils.isNullOrEmpty(chatId)) {
            return;
        }
        if (mDraftMap.containsKey(chatId)) {
            mDraftMap.remove(chatId);
        }
    }

    public boolean contains(String chatId) {
        return mDraftMap.containsKey(chatId);
    }

    public CharSequence get(String chatId) {
        return mDraftMap.containsKey(chatId) ? mDraftMap.get(chatId) : null;
    }

    public void clear() {
        if (mDraftMap != null) {
            mDraftMap.clear();
        }
    }
}
