/*
 * Lays out its child views as a grid of square cells with a fixed gap between them. initAttributes
 * reads the column count, row count and gap once, at construction. onMeasure takes the full width,
 * derives the cell side from it and makes the height fit mRows rows. onLayout then centres the
 * rows that the current child count fills, both vertically and row by row horizontally. setAdapter
 * connects a CommonAdapter through a CommonAdapterObserver, which is the only other way this class
 * deals with its children.
 */
package com.zennono.hula.core.ui.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.zennono.hula.core.R;
import com.zennono.hula.core.ui.widgets.adapter.CommonAdapter;
import com.zennono.hula.core.ui.widgets.adapter.CommonAdapterObserver;
import com.zennono.hula.core.utils.ScreenUtils;

public class AGridLayout extends ViewGroup {

    /**
     * Side of one square cell in pixels, set in onMeasure and read by onLayout, so layout depends
     * on a measure pass having run first.
     */
    private int mGridSize;
    private int mColumns;
    private int mPadding;
    private int mRows;

    private CommonAdapter mAdapter;
    private CommonAdapterObserver mObserver;

    /**
     * This constructor has no attributes, so initAttributes falls back to the default column,
     * row and padding values.
     */
    public AGridLayout(Context context) {
        this(context, null);
    }

    public AGridLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context, attrs);
    }

    public AGridLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(context, attrs);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public AGridLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initAttributes(context, attrs);
    }

    /**
     * Defaults are 5 columns, 2 rows and a 10dp gap; obtainStyledAttributes also accepts a null
     * AttributeSet and then returns these defaults.
     */
    private void initAttributes(Context context, AttributeSet attrs) {
        TypedArray tta = context.obtainStyledAttributes(attrs, R.styleable.AGridLayout);
        mColumns = tta.getInt(R.styleable.AGridLayout_gridColumns, 5);
        mRows = tta.getInt(R.styleable.AGridLayout_gridRows, 2);
        mPadding = tta.getDimensionPixelSize(R.styleable.AGridLayout_gridPadding, ScreenUtils.dipToPx(context, 10f));
        tta.recycle();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Gaps come only between cells, so n columns have n - 1 gaps; for example, width 1080 with
        // 5 columns and a 30px gap gives 1080 - 120 = 960 and a cell of 192, and 2 rows give a
        // height of 30 + 384 = 414, whatever the height spec asks for.
        int allocatePadding = (mColumns - 1) * mPadding;
        int parentPadding = (mRows - 1) * mPadding;
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int availableWidth = widthSize - allocatePadding;
        mGridSize = availableWidth / mColumns;
        int heightSize = parentPadding + mRows * mGridSize;
        setMeasuredDimension(widthSize, heightSize);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int childCount = getChildCount();
        // Number of lines used, rounded up: 7 children in 5 columns give 7 / 5 = 1 plus one for
        // the remainder, so 2 lines.
        int lines = childCount / mColumns;
        if (childCount % mColumns > 0) {
            lines++;
        }
        int totalHeight = lines * mGridSize + (lines - 1) * mPadding;
        // Centres the lines actually used inside the measured height, which always reserves room
        // for mRows rows.
        int topStart = (getHeight() - totalHeight) / 2;
        for (int i = 0; i < childCount; i++) {
            View view = getChildAt(i);
            int line = i / mColumns;
            int lineNum = i % mColumns;
            int columnNum = getColumnNum(line);
            // Each row is centred on its own item count, so a short last row sits in the middle;
            // with 2 items, a 192px cell and a 30px gap it spans 2 * 222 - 30 = 414px and starts
            // at (1080 - 414) / 2 = 333.
            int linePadding = (columnNum * (mGridSize + mPadding)) - mPadding;
            int leftStart = (getWidth() - linePadding) / 2;
            int lineLeft = leftStart + (lineNum * (mGridSize + mPadding));
            int lineRight = lineLeft + mGridSize;
            int linTop = topStart + line * (mGridSize + mPadding);
            int lineBottom = linTop + mGridSize;
            view.layout(lineLeft, linTop, lineRight, lineBottom);
        }
    }

    /**
     * Items in the given row: a full mColumns for every row but the last, and the remainder for
     * the last.
     */
    private int getColumnNum(int row) {
        int itemTotal = getChildCount() - (row * mColumns);
        return itemTotal > mColumns ? mColumns : itemTotal;
    }

    /**
     * Drops the observer from the old adapter before attaching a new one, so only the current
     * adapter reaches this grid; the observer is registered before notifyDataSetChanged so it
     * receives that notice.
     */
    public void setAdapter(CommonAdapter adapter) {
        if (mAdapter != null && mObserver != null) {
            mAdapter.unregisterDataSetObserver(mObserver);
        }
        mAdapter = adapter;
        if (mAdapter != null) {
            mObserver = new CommonAdapterObserver(this, mAdapter);
            mAdapter.registerDataSetObserver(mObserver);
            mAdapter.notifyDataSetChanged();
        }
    }
}
