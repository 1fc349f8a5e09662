/*
 * Maps simple chat keys to display strings. The strings are read once from two paired resource
 * arrays into a static SparseArray on the first getText call. Later calls to check find the cache
 * filled and ignore the arrays they are given.
 */
package com.zennono.hula.message.utils;

import android.content.Context;
import android.support.annotation.ArrayRes;
import android.support.annotation.NonNull;
import android.util.SparseArray;

import com.zennono.hula.core.App;
import com.zennono.hula.core.tools.KeyValueArray;
import com.zennono.hula.message.R;

public class SimpleChatText extends KeyValueArray {
    private static SparseArray<String> sSparseArray;

    public static void check(@NonNull Context context, @ArrayRes int keys, @ArrayRes int values) {
        if (sSparseArray == null) {
            sSparseArray = new SparseArray<>();
            int[] keyArray = context.getResources().getIntArray(keys);
            String[] valueArray = context.getResources().getStringArray(values);
            // Pairs keys with values by index, up to the shorter of the two arrays.
            int length = Math.min(keyArray.length, valueArray.length);
            for (int index = 0; index < length; index++)
                sSparseArray.put(keyArray[index], valueArray[index]);
        }
    }

    public static String getText(int key) {
        check(App.getContext(), R.array.simple_chat_keys, R.array.simple_chat_values);
        // Returns null for a key with no entry.
        return sSparseArray.get(key);
    }
}
