package com.zennono.hula.discover.core.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.zennono.hula.core.ui.widgets.adapter.CommonAdapterObserver;

/**
 * Nine-cell image grid: up to three square cells a row across the view size. Out of grid mode a
 * single image is shown larger instead, in its own proportions (the adapter's first size).
 */
public class NineGridViewV2 extends ViewGroup {

    private static final int COLUMNS = 3;

    /**
     * Gap between cells in pixels, used both across and down. It is not scaled by screen density.
     */
    private int mSpacing = 4;
    private int mViewSize;
    private boolean mGridMode = true;
    private NineGridAdapter mAdapter;
    private CommonAdapterObserver mObserver;

    public NineGridViewV2(Context context) {
        super(context);
    }

    public NineGridViewV2(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NineGridViewV2(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setViewSize(int size) {
        mViewSize = size;
        requestLayout();
    }

    public void setGridMode(boolean gridMode) {
        mGridMode = gridMode;
        requestLayout();
    }

    public void setAdapter(NineGridAdapter adapter) {
        // The old adapter's observer is dropped first, so that adapter's changes no longer reach
        // this view.
        if (mAdapter != null && mObserver != null) {
            mAdapter.unregisterDataSetObserver(mObserver);
        }
        if ((mAdapter = adapter) != null) {
            mObserver = new CommonAdapterObserver(this, mAdapter);
            mAdapter.registerDataSetObserver(mObserver);
            // Notified at once so the new adapter's data is shown without waiting for its first
            // change.
            mAdapter.notifyDataSetChanged();
        }
    }

    private int getCellSize() {
        // For example, a 300 view size with 4 spacing gives (300 - 8) / 3 = 97. The remainder is
        // dropped, so a row can be up to 2 pixels narrower than the view.
        return (mViewSize - mSpacing * (COLUMNS - 1)) / COLUMNS;
    }

    /**
     * The single image's width and height: its own proportions within two thirds of the view
     * size, or two cells square when its size is unknown.
     */
    private int[] getSingleSize() {
        // For example, a 300 view size gives max 200. A 400x200 image then becomes 200x100, and a
        // 200x400 image becomes 100x200.
        int max = mViewSize * 2 / 3;
        int[] first = mAdapter.getFirstSize();
        if (first[0] <= 0 || first[1] <= 0) {
            return new int[]{max, max};
        }
        if (first[0] >= first[1]) {
            return new int[]{max, max * first[1] / first[0]};
        }
        return new int[]{max * first[0] / first[1], max};
    }

    private boolean isSingle() {
        // A lone child is shown large only outside grid mode. With more than one child the grid is
        // always used.
        return !mGridMode && getChildCount() == 1;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The measured width is adopted only while no size has been set. After that it is kept, so
        // later width changes are ignored until setViewSize is called.
        if (mViewSize <= 0) {
            mViewSize = MeasureSpec.getSize(widthMeasureSpec);
        }
        int count = getChildCount();
        int width;
        int height;
        if (count == 0) {
            width = 0;
            height = 0;
        } else if (isSingle()) {
            int[] size = getSingleSize();
            width = size[0];
            height = size[1];
            measureCell(getChildAt(0), width, height);
        } else {
            int cell = getCellSize();
            // Rows are rounded up: 4 children give 2 rows, and with a 97 cell the height is 2 * 97
            // + 4 = 198.
            int rows = (count + COLUMNS - 1) / COLUMNS;
            width = mViewSize;
            height = rows * cell + (rows - 1) * mSpacing;
            for (int i = 0; i < count; i++) {
                measureCell(getChildAt(i), cell, cell);
            }
        }
        setMeasuredDimension(width, height);
    }

    private void measureCell(View child, int width, int height) {
        child.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int count = getChildCount();
        int cell = getCellSize();
        // The single image is also placed by the grid formula. With i = 0 it sits at the top left,
        // at its own measured size.
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            int left = (i % COLUMNS) * (cell + mSpacing);
            int top = (i / COLUMNS) * (cell + mSpacing);
            child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
        }
    }
}
