/*
 * Dot page indicator drawn by two stacked children that each fill the layout. A BackgroundView
 * paints mPages dots spaced mCellWidth apart, and a one-cell-wide PointerView paints a single dot
 * at its center and is moved by changing its start margin. ViewPager scroll callbacks and
 * setCurrentIndex both call setPosition, which sets that margin to mCellWidth times the fractional
 * page position. Both children read the outer fields when they draw and paint at mDrawY, which is
 * half the measured height. setStyles, setPages and then setCellWidth should be called in that
 * order: the cell width starts at 0, and setCellWidth sizes the layout from the current page
 * count.
 */
package com.zennono.hula.core.ui.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.zennono.hula.core.utils.ScreenUtils;

public class PageIndicatorLayout
        extends
        FrameLayout {

    private int         mIndex         = 0;
    private int         mPages         = 2;

    /**
     * Raw pixels until setStyles replaces it with a value converted from dp.
     */
    private int         mDotRadius     = 2;
    private boolean     mHollow        = false;
    private int         mPointerColor;
    private int         mBackColor;

    private ViewPager   mViewPager;
    /**
     * Spacing between dot centers, and also the pointer's width. At 0, every dot and the pointer
     * collapse onto the left edge.
     */
    private int         mCellWidth     = 0;

    private View        mPointer;

    /**
     * Vertical center for both children's circles, set from the height passed to onMeasure.
     */
    private int         mDrawY         = 0;

    ViewPager.OnPageChangeListener mPageChangeListener  = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position,
                                   float positionOffset,
                                   int positionOffsetPixels) {
            // An offset of 0 pixels means the page has settled; the pointer snaps to that page's
            // dot.
            if (positionOffsetPixels == 0) {
                mIndex = position;
                setPosition(position,
                            0.f);
                return;
            }
            // Mid-scroll, the ViewPager offset lies between 0 and 1, placing the pointer between
            // position and position + 1 in proportion.
            setPosition(position,
                        positionOffset);
        }
        @Override
        public void onPageSelected(int position) {
        }
        @Override
        public void onPageScrollStateChanged(int state) {
        }
    };

    public PageIndicatorLayout(Context context) {
        super(context);
        initView();
    }

    public PageIndicatorLayout(Context context,
                               AttributeSet attrs) {
        super(context,
              attrs);
        initView();
    }

    public PageIndicatorLayout(Context context,
                               AttributeSet attrs,
                               int defStyleAttr) {
        super(context,
              attrs,
              defStyleAttr);
        initView();
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public PageIndicatorLayout(Context context,
                               AttributeSet attrs,
                               int defStyleAttr,
                               int defStyleRes) {
        super(context,
              attrs,
              defStyleAttr,
              defStyleRes);
        initView();
    }

    private void initView() {
        LayoutParams matchParent = new LayoutParams(LayoutParams.MATCH_PARENT,
                                                    LayoutParams.MATCH_PARENT);
        LayoutParams matchParent1 = new LayoutParams(LayoutParams.MATCH_PARENT,
                                                     LayoutParams.MATCH_PARENT);
        mPointer = new PointerView(getContext());
        addView(new BackgroundView(getContext()),
                matchParent);
        addView(mPointer,
                matchParent1);
    }

    /**
     * A null pager is ignored and leaves any earlier pager in place.
     */
    public void setViewPager(ViewPager pager) {
        if (pager != null) {
            mViewPager = pager;
        }

        if (pager != null) {
            mViewPager.addOnPageChangeListener(mPageChangeListener);
        }
    }

    /**
     * Only stored. No resize or redraw is requested here; setCellWidth applies the count to the
     * layout width.
     */
    public void setPages(int pages) {
        mPages = pages;
    }

    public void setCurrentIndex(int index) {
        mIndex = index;
        setPosition(index,
                    0.f);
    }

    /**
     * dotRadius is in dp, while pointerColor and backColor are color resource ids resolved through
     * ContextCompat, not color values. Nothing is redrawn here.
     */
    public void setStyles(int dotRadius,
                          boolean hollow,
                          int pointerColor,
                          int backColor) {
        mHollow = hollow;
        mDotRadius = ScreenUtils.dipToPx(getContext(), dotRadius);
        mPointerColor = ContextCompat.getColor(getContext(),
                                               pointerColor);
        mBackColor = ContextCompat.getColor(getContext(),
                                            backColor);
    }

    /**
     * This view must already have layout params, as it does when inflated into a parent. For
     * example, a width of 40 with 3 pages makes the layout 120 px wide. A width of 0 or less
     * leaves the layout width unchanged but still sets the pointer's width.
     */
    public void setCellWidth(int width) {
        this.mCellWidth = width;
        if (mCellWidth > 0) {
            ViewGroup.LayoutParams params = getLayoutParams();
            params.width = mCellWidth * mPages;
            setLayoutParams(params);
        }

        if (mPointer != null) {
            ViewGroup.LayoutParams self = mPointer.getLayoutParams();
            self.width = mCellWidth;
            mPointer.setLayoutParams(self);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec,
                             int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec,
                        heightMeasureSpec);
        int actualH = MeasureSpec.getSize(heightMeasureSpec);
        // Uses the spec's size; for example, an exact height of 48 puts the circles' centers at y
        // 24.
        mDrawY = actualH / 2;
    }

    public void setPosition(int position,
                            float positionOffset) {
        if (mPointer == null) {
            return;
        }
        LayoutParams self = (LayoutParams)mPointer.getLayoutParams();
        // The pointer's center is its margin plus half a cell, which matches the dot centers at
        // mCellWidth / 2 + index * mCellWidth. For example, cell 40, position 1 and offset 0.5
        // give a margin of 60 and a center of 80, halfway between the dots at 60 and 100. The cast
        // truncates fractions of a pixel.
        int rightMargin = (int)(mCellWidth * (position + positionOffset));
        self.setMarginStart(rightMargin);
        mPointer.setLayoutParams(self);
    }

    class BackgroundView
            extends
            View {

        private Paint paint;

        public BackgroundView(Context context) {
            super(context);
            initPaint();
        }

        private void initPaint() {
            paint = new Paint();
            paint.setAntiAlias(false);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            paint.setColor(mBackColor);
            if (mHollow) {
                paint.setStrokeWidth(1);
                paint.setStyle(Paint.Style.STROKE);
            } else {
                paint.setStyle(Paint.Style.FILL);
            }
            // Each dot sits in the middle of its cell; for example, 20, 60 and 100 for a 40 px
            // cell and 3 pages.
            int startCenter = mCellWidth / 2;
            int cx;
            for (int index = 0; index < mPages; index++) {
                cx = startCenter + index * mCellWidth;
                canvas.drawCircle(cx,
                                  mDrawY,
                                  mDotRadius,
                                  paint);
            }
        }
    }

    class PointerView
            extends
            View {

        private Paint paint;

        public PointerView(Context context) {
            super(context);
            initPaint();
        }

        private void initPaint() {
            paint = new Paint();
            paint.setAntiAlias(false);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            paint.setColor(mPointerColor);

            if (mHollow) {
                paint.setStrokeWidth(1);
                paint.setStyle(Paint.Style.STROKE);
            } else {
                paint.setStyle(Paint.Style.FILL);
            }
            // Centered in the pointer view, which is one cell wide. The radius is 1 px larger than
            // the background dots, so the pointer stands out over the dot it sits on.
            canvas.drawCircle(getWidth() / 2,
                              mDrawY,
                              mDotRadius + 1,
                              paint);
        }
    }
}
