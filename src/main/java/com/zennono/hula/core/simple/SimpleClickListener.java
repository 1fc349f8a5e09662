/*
 * Debounces clicks: a click reaches onSimpleClick only if more than one second passed since the
 * last one that got through, and since mLastClickTime starts at 0 the first click always passes.
 */
package com.zennono.hula.core.simple;

import android.view.View;

public class SimpleClickListener implements View.OnClickListener {

    private long mLastClickTime;

    @Override
    public void onClick(View v) {
        long currentTime = System.currentTimeMillis();
        if ((currentTime - mLastClickTime) > 1000) {
            mLastClickTime = currentTime;
            onSimpleClick(v);
        }
    }

    public void onSimpleClick(View v) {
    }
}
