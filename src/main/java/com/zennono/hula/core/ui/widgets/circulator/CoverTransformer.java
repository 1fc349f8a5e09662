/*
 * Gives ViewPager a cover-flow look: the centred page is full size, and its neighbours shrink to
 * 0.8 while sliding inward so they peek out beside it. On the first call it works out a position
 * offset from the pager's left padding and caches it. It also caches the page width and inward
 * shift from the first page it sees. Pages within one position of the centre are scaled and
 * shifted in proportion to their distance, and the listener is told whether each one is near the
 * centre.
 */
package com.zennono.hula.core.ui.widgets.circulator;

import android.support.annotation.NonNull;
import android.support.v4.view.ViewPager;
import android.view.View;

public class CoverTransformer implements ViewPager.PageTransformer {

    /**
     * mReduceX is the width each side loses when scaled to mScaleMin; with a 1000px page, 1000 *
     * (2 - 1 - 0.8) / 2 = 100px.
     */
    private float mReduceX = 0;
    private float mItemWidth = 0;
    private float mOffset = 0;
    private float mScaleMax = 1;
    private float mScaleMin = 0.8f;

    private ViewPager mViewPager;
    private OnTransformerListener mListener;

    public CoverTransformer(ViewPager viewPager) {
        this(viewPager, null);
    }

    public CoverTransformer(ViewPager viewPager, OnTransformerListener listener) {
        this.mViewPager = viewPager;
        this.mListener = listener;
    }


    @Override
    public void transformPage(@NonNull View view, float position) {
        // Example: padding of 100 on each side and a width of 1000 give 100 / 800 = 0.125. A zero
        // result, such as with no left padding, is recomputed on every call.
        if (mOffset == 0) {
            float paddingLeft = mViewPager.getPaddingLeft();
            float paddingRight = mViewPager.getPaddingRight();
            float width = mViewPager.getMeasuredWidth();
            mOffset = paddingLeft / (width - paddingLeft - paddingRight);
        }
        // Shifts positions so that a page sitting just after the left padding counts as 0.
        position -= mOffset;
        if (mItemWidth == 0) {
            // Taken from the first page seen, so all pages are assumed to share this width; a view
            // not yet laid out reports 0, and the value is retried on the next call.
            mItemWidth = view.getWidth();
            mReduceX = mItemWidth * (2 - mScaleMax - mScaleMin) / 2;
        }

        if (position <= -1) {
            // Pages to the left move right by mReduceX and pages to the right move left, pulling
            // scaled neighbours toward the centre.
            view.setTranslationX(mReduceX);
            view.setScaleX(mScaleMin);
            view.setScaleY(mScaleMin);
        } else if (position <= 1) {
            // Scale goes from 1 at position=0 down to mScaleMin at |position|=1.
            float scaleFactor = (mScaleMax - mScaleMin) * Math.abs(1 - Math.abs(position));
            // Example: position 0.5 with mReduceX 100 gives -50px, half of the full inward shift.
            float translationX = -mReduceX * position;
            // The listener reports center=true only when |position| < 0.5.
            if (position <= -0.5) {
                view.setTranslationX(translationX);
                if (null != mListener) mListener.onTransformer(view, false);
            } else if (position <= 0) {
                view.setTranslationX(translationX);
                if (null != mListener) mListener.onTransformer(view, true);
            } else if (position >= 0.5) {
                view.setTranslationX(translationX);
                if (null != mListener) mListener.onTransformer(view, false);
            } else {
                view.setTranslationX(translationX);
                if (null != mListener) mListener.onTransformer(view, true);
            }
            view.setScaleX(mScaleMin + scaleFactor);
            view.setScaleY(mScaleMin + scaleFactor);
        } else {
            view.setScaleX(mScaleMin);
            view.setScaleY(mScaleMin);
            view.setTranslationX(-mReduceX);
        }
    }

    /**
     * 设置监听器
     * */
    public void setOnTransformerListener(OnTransformerListener listener) {
        this.mListener = listener;
    }

    /**
     * Called only for pages whose shifted position lies above -1 and at most 1.
     */
    public interface OnTransformerListener {

        /**
         * 卡片变化监听
         *
         * @param page 当前卡片
         * @param center 是否靠近中间位置
         * */
        void onTransformer(View page, boolean center);
    }

}
