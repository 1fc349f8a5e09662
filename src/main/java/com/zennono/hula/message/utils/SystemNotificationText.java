/*
 * Maps system notification event codes to template strings. The strings are cached statically the
 * first time getText runs, and SystemTextParser uses them as templates.
 */
package com.zennono.hula.message.utils;

import android.content.Context;
import android.support.annotation.ArrayRes;
import android.support.annotation.NonNull;
import android.util.SparseArray;

import com.zennono.hula.core.App;
import com.zennono.hula.message.R;

public class SystemNotificationText {
    private static SparseArray<String> sSparseArray;

    public static void check(@NonNull Context context, @ArrayRes int keys, @ArrayRes int values) {
        if (sSparseArray == null) {
            sSparseArray = new SparseArray<>();
            int[] keyArray = context.getResources().getIntArray(keys);
            String[] valueArray = context.getResources().getStringArray(values);
            // Entries beyond the shorter array have no partner and are skipped.
            int length = Math.min(keyArray.length, valueArray.length);
            for (int index = 0; index < length; index++)
                sSparseArray.put(keyArray[index], valueArray[index]);
        }
    }

    public static String getText(int key) {
        check(App.getContext(), R.array.system_notification_keys, R.array.system_notification_values);
        // Null means the event has no template.
        return sSparseArray.get(key);
    }
}
