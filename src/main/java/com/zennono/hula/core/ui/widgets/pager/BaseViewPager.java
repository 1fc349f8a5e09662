/*
 * Wraps ViewPager so that touch paging works only after setPagingEnabled(true); paging starts
 * disabled. While the flag is false, both touch hooks return false without calling the superclass,
 * so the pager neither intercepts nor consumes touches and its children receive them.
 */
package com.zennono.hula.core.ui.widgets.pager;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class BaseViewPager extends ViewPager {
    private boolean mPagingEnabled = false;

    public BaseViewPager(@NonNull Context context) {
        super(context);
    }

    public BaseViewPager(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return mPagingEnabled && super.onTouchEvent(event);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        try {
            return mPagingEnabled && super.onInterceptTouchEvent(event);

        } catch (Exception e) {
            e.printStackTrace();
            // If the superclass intercept throws, the stack trace is printed and the gesture is
            // intercepted, so this pager takes the rest of the events.
            return true;
        }
    }

    public void setPagingEnabled(boolean pagingEnabled) {
        mPagingEnabled = pagingEnabled;
    }
}
