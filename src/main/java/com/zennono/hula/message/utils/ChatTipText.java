/*
 * Maps chat tip event codes to template strings. The strings are loaded once from two paired
 * resource arrays into a static SparseArray. getText fills the cache on first use; once it is
 * filled, check ignores its arguments.
 */
package com.zennono.hula.message.utils;

import android.content.Context;
import android.support.annotation.ArrayRes;
import android.support.annotation.NonNull;
import android.util.SparseArray;

import com.zennono.hula.core.App;
import com.zennono.hula.core.tools.KeyValueArray;
import com.zennono.hula.message.R;

public class ChatTipText extends KeyValueArray {
    private static SparseArray<String> sSparseArray;

    public static void check(@NonNull Context context, @ArrayRes int keys, @ArrayRes int values) {
        if (sSparseArray == null) {
            sSparseArray = new SparseArray<>();
            int[] keyArray = context.getResources().getIntArray(keys);
            String[] valueArray = context.getResources().getStringArray(values);
            // Keys and values pair by position; extra entries in the longer array are dropped.
            int length = Math.min(keyArray.length, valueArray.length);
            for (int index = 0; index < length; index++)
                sSparseArray.put(keyArray[index], valueArray[index]);
        }
    }

    public static String getText(int key) {
        check(App.getContext(), R.array.chat_message_keys, R.array.chat_message_values);
        // Unknown events return null.
        return sSparseArray.get(key);
    }
}
