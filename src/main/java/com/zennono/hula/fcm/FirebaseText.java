/*
 * Maps numeric text keys to strings from two parallel resource arrays, building one process-wide
 * SparseArray on first use. getText always calls check with the firebase_keys and firebase_values
 * arrays before looking a key up.
 */
package com.zennono.hula.fcm;

import android.content.Context;
import android.support.annotation.ArrayRes;
import android.support.annotation.NonNull;
import android.util.SparseArray;

import com.zennono.hula.R;
import com.zennono.hula.core.tools.KeyValueArray;

public class FirebaseText extends KeyValueArray {
    /**
     * Stays null until the first check call; after that it is shared by all callers and never
     * rebuilt.
     */
    private static SparseArray<String> sSparseArray;

    /**
     * Only the first call loads anything, so later calls with other array ids are ignored.
     */
    public static void check(@NonNull Context context, @ArrayRes int idArray, @ArrayRes int textArray) {
        if (sSparseArray == null) {
            sSparseArray = new SparseArray<>();
            int[] ids = context.getResources().getIntArray(idArray);
            String[] texts = context.getResources().getStringArray(textArray);
            // Entries pair by index and the shorter array sets the count: 5 ids and 4 texts give 4
            // pairs, and the fifth id is dropped.
            int size = Math.min(ids.length, texts.length);
            for (int i = 0; i < size; i++) {
                sSparseArray.put(ids[i], texts[i]);
            }
        }
    }

    /**
     * Returns null for a key with no entry.
     */
    public static String getText(Context context, int key) {
        check(context, R.array.firebase_keys, R.array.firebase_values);
        return sSparseArray.get(key);
    }
}
