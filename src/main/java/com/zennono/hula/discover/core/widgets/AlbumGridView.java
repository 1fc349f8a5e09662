/*
 * Lays out up to four adapter items as cells in a fixed-size grid, and reuses child views when the
 * data changes. setAdapter registers a DataSetObserver, and its onChanged drives all the work: it
 * compares the child count with the capped data count and adds or removes children to match.
 * refreshLayout then gives each child its size and margins, and refreshData binds the adapter's
 * holders to the children. Cell sizes come from mViewSize and mHalfSize, so setViewSize has to run
 * before the first data change, because the sizes are read at that moment.
 */
package com.zennono.hula.discover.core.widgets;

import android.content.Context;
import android.database.DataSetObserver;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.zennono.hula.core.ui.widgets.adapter.CommonViewHolder;
import com.zennono.hula.discover.R;
import com.zennono.hula.discover.core.adapter.AlbumGridAdapter;

/**
 * <p>
 * 相册网格控件，最多显示4项，根据子项数量按不同模式排列。
 * <p>
 * 1项为宽高相等的大图；2项左右平分，高度为整高；3项左侧一项占满高度，右侧两项上下排列；4项为2x2小图。
 */
public class AlbumGridView extends FrameLayout {

    /**
     * Cap on the number of items shown; getDataSize clamps the adapter count to it, so items past
     * the fourth are never displayed.
     */
    private int mMaxSize = 4;
    /**
     * Gap in pixels between the two columns and the two rows; setViewSize subtracts it once before
     * halving.
     */
    private int mSpacing = 4;
    /**
     * mViewSize is the full edge used by cells that span the grid, and mHalfSize is one cell edge.
     * Both stay 0 until setViewSize is called.
     */
    private int mViewSize, mHalfSize;
    private AlbumGridAdapter mAdapter;
    private GridObserver mObserver;

    public AlbumGridView(@NonNull Context context) {
        super(context);
    }

    public AlbumGridView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public AlbumGridView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public AlbumGridView(@NonNull Context context, @Nullable AttributeSet attrs,
                         int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Moves the observer from the old adapter to the new one, then notifies so that onChanged
     * builds children from the new data. Passing null only detaches the old adapter and leaves the
     * current children in place.
     */
    public void setAdapter(AlbumGridAdapter adapter) {
        if (mAdapter != null && mObserver != null) {
            mAdapter.unregisterDataSetObserver(mObserver);
        }
        if ((mAdapter = adapter) != null) {
            mObserver = new GridObserver();
            mAdapter.registerDataSetObserver(mObserver);
            mAdapter.notifyDataSetChanged();
        }
    }

    public void setViewSize(int size) {
        // Example: a size of 300 with a spacing of 4 gives a half size of 148, so the second
        // column starts at 148 + 4 = 152. Any odd remainder is dropped by the integer division.
        mHalfSize = ((mViewSize = size) - mSpacing) / 2;
    }

    /**
     * Only the single item of a one-item grid gets the full width; every other cell is one column
     * wide.
     */
    private int getChildWidth(int size, int index) {
        if (index <= 0 && size == 1) {
            return mViewSize;
        }
        return mHalfSize;
    }

    /**
     * Index 0 spans the full height for 1 to 3 items and becomes a quarter cell for 4. Index 1 is
     * full height only when there are exactly 2 items; with 3 items it stacks with index 2 in the
     * right column.
     */
    private int getChildHeight(int size, int index) {
        if (index == 0) {
            return size < 4 ? mViewSize : mHalfSize;
        }
        return index > 1 || size >= 3 ? mHalfSize : mViewSize;
    }

    private int getMarginTop(int size, int index) {
        return index < 2 ? 0 : (mHalfSize + mSpacing);
    }

    /**
     * Odd indices always sit in the right column. Index 2 is pushed right only when there are 3
     * items, where it becomes the lower right cell beside the tall first cell; with 4 items it
     * starts the second row at the left.
     */
    private int getMarginStart(int size, int index) {
        if (index % 2 == 1) {
            return (mHalfSize + mSpacing);
        }
        return (index == 0 || size != 3) ? 0 : (mHalfSize + mSpacing);
    }

    private void refreshLayout(int size) {
        for (int index = 0; index < size; index++) {
            View child = getChildAt(index);
            // The cast works because onChanged adds every child with FrameLayout's default params,
            // which extend MarginLayoutParams.
            ViewGroup.MarginLayoutParams params =
                    (ViewGroup.MarginLayoutParams) child.getLayoutParams();
            params.width = getChildWidth(size, index);
            params.height = getChildHeight(size, index);
            params.topMargin = getMarginTop(size, index);
            params.setMarginStart(getMarginStart(size, index));
            child.setLayoutParams(params);
        }
    }

    private void refreshData(int size) {
        for (int index = 0; index < size; index++) {
            // Only children that carry a holder tag are bound; the adapter binds position index to
            // the child at the same index.
            Object tag = getChildAt(index).getTag(R.id.view_holder);
            if (tag != null) {
                mAdapter.onBindViewHolder(((AlbumGridAdapter.NineGridViewHolder) tag), index);
            }
        }
    }

    private int getDataSize() {
        return Math.min(mAdapter.getCount(), mMaxSize);
    }

    private class GridObserver extends DataSetObserver {

        @Override
        public void onChanged() {
            // Example: 1 child and 3 data items adds two children, then lays out and binds all
            // three. 4 children and 2 items removes the last two children.
            int childSize = getChildCount();
            int dataSize = getDataSize();

            boolean notify = true;
            if (childSize > dataSize) {
                removeViews(dataSize, childSize - dataSize);
            } else if (childSize < dataSize) {
                while (childSize++ < dataSize) {
                    CommonViewHolder viewHolder = mAdapter.onCreateViewHolder(AlbumGridView.this);
                    addView(viewHolder.mItemView, generateDefaultLayoutParams());
                }
            } else {
                // When the counts are equal, layout and visibility are left as they are and only
                // the existing cells are rebound. An empty adapter on an empty grid therefore
                // keeps its current visibility.
                notify = false;
            }

            if (notify) {
                if (dataSize == 0) {
                    setVisibility(GONE);
                } else {
                    setVisibility(VISIBLE);
                    refreshLayout(dataSize);
                    refreshData(dataSize);
                }
            } else {
                refreshData(dataSize);
            }
        }
    }
}
