/*
 * Maps a position in the simple chat icon array to its drawable resource id, cached statically on
 * first use.
 */
package com.zennono.hula.message.utils;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.SparseIntArray;

import com.zennono.hula.core.App;
import com.zennono.hula.message.R;

public class SimpleChatIcon {
    private static SparseIntArray mIconArray;

    private static void check(Context context) {
        if (mIconArray == null) {
            mIconArray = new SparseIntArray();
            TypedArray typedArray = context.getResources()
                    .obtainTypedArray(R.array.simple_chat_icons);
            for (int i = 0, size = typedArray.length(); i < size; i++)
                mIconArray.put(i, typedArray.getResourceId(i, 0));
            typedArray.recycle();
        }
    }

    public static int getIcon(int key) {
        check(App.getContext());
        // Keys outside the array also return 0.
        return mIconArray.get(key);
    }
}
