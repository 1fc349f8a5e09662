/*
 * Lays out one month as a seven-column grid of square day cells, with blank cells before the first
 * day. setDate supplies the year, the month, a per-day availability array, the leading offset and
 * the checked day, then refreshes the inner adapter. The adapter turns each grid position into
 * either a blank cell or a numbered day. Tapping an enabled day reports the year, the month and
 * the one-based day number through OnDaySelectedListener.
 */
package com.zennono.hula.message.widgets;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.zennono.hula.core.ui.widgets.xview.BasicGridView;
import com.zennono.hula.core.utils.ScreenUtils;
import com.zennono.hula.message.R;

public class CalendarView extends BasicGridView {

    public interface OnDaySelectedListener {
        void onDaySelected(int year, int month, int day);
    }

    private CalendarAdapter mAdapter;

    private int mYear;
    private int mMonth;
    /**
     * Holds one entry per day of the month; a value of 1 marks the day as selectable, and any
     * other value shows it in the disabled color.
     */
    private int[] mDays;
    /**
     * One-based column of the first day, so mFirst - 1 blank cells are drawn before day 1.
     */
    private int mFirst;
    /**
     * Zero-based index into mDays of the highlighted day, so 0 marks day 1; a value that matches
     * no index highlights nothing.
     */
    private int mChecked;
    private int mTextColor;
    private int mDisableColor;
    private OnDaySelectedListener mListener;

    public CalendarView(Context context) {
        super(context);
        init();
    }

    public CalendarView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CalendarView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public CalendarView(Context context, @Nullable AttributeSet attrs, int defStyleAttr,
                        int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    private void init() {
        this.setNumColumns(7);
        this.setStretchMode(STRETCH_COLUMN_WIDTH);
        this.setHorizontalSpacing(ScreenUtils.dipToPx(getContext(), 8));
        this.setVerticalSpacing(ScreenUtils.dipToPx(getContext(), 8));
        mAdapter = new CalendarAdapter();
        this.setAdapter(mAdapter);

        mTextColor = ContextCompat.getColor(getContext(), R.color.colorMajor);
        mDisableColor = ContextCompat.getColor(getContext(), R.color.colorRecordDateDisabled);
    }

    /**
     * Only a change of year or month is applied. A call with the same year and month leaves the
     * days, the offset and the checked index untouched and does not refresh the grid.
     */
    public void setDate(int year, int month, int[] days, int first, int checked) {
        if (mYear != year || mMonth != month) {
            mYear = year;
            mMonth = month;
            mDays = days;
            mFirst = first;
            mChecked = checked;
            if (mAdapter != null) mAdapter.notifyDataSetChanged();
        }
    }

    public void setOnDaySelectedListener(OnDaySelectedListener listener) {
        mListener = listener;
    }

    private class CalendarAdapter extends BaseAdapter implements View.OnClickListener {

        @Override
        public int getCount() {
            // Counts the blank leading cells plus one cell per day; with mFirst 3 and 30 days this
            // gives 2 + 30 = 32 cells.
            int i = mFirst - 1;
            if (mDays != null) i += mDays.length;
            return i;
        }

        @Override
        public Integer getItem(int i) {
            return i;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        /**
         * Maps a grid position to a zero-based day index, or to -1 for a leading blank; with
         * mFirst 3, positions 0 and 1 give -1 and position 2 gives 0, which is day 1.
         */
        private int getIndex(int position) {
            int first = mFirst - 1;
            if (position < first) return -1;
            position -= first;
            return position;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            DayView dayView;
            // Cells are recycled, so every branch below resets the text, the enabled state, the
            // check state and the click listener to avoid showing a previous cell's values.
            if (view == null) {
                view = dayView = new DayView(getContext());
                dayView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            } else {
                dayView = (DayView) view;
            }
            int index = getIndex(i);
            if (index < 0) {
                dayView.setText("");
                dayView.setEnabled(false);
                dayView.setChecked(false);
                // Clearing the listener keeps a recycled blank cell from reporting its old day
                // tag.
                dayView.setOnClickListener(null);
            } else {
                int day = index + 1;
                boolean enable = mDays[index] == 1;
                // The color is set before setChecked so that a checked day's white text overrides
                // the normal or disabled color.
                dayView.setTextColor(enable ? mTextColor : mDisableColor);
                dayView.setText(String.valueOf(day));
                dayView.setChecked(mChecked == index);
                // A disabled view does not perform clicks, so disabled days keep the listener but
                // never report a selection.
                dayView.setEnabled(enable);
                dayView.setOnClickListener(this);
                // The tag carries the one-based day number that onClick reads back.
                dayView.setTag(day);
            }
            return view;
        }

        @Override
        public void onClick(View view) {
            if (mListener != null && view.getTag() != null) {
                int day = (int) view.getTag();
                mListener.onDaySelected(mYear, mMonth, day);
            }
        }
    }

    private class DayView extends AppCompatTextView {

        public DayView(Context context) {
            super(context);
            this.setGravity(Gravity.CENTER);
        }

        // Use the width spec for both dimensions so each day cell is square
        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            super.onMeasure(widthMeasureSpec, widthMeasureSpec);
        }

        /**
         * Unchecking only resets the background; the text color is left to the caller, as getView
         * sets it before calling this.
         */
        public void setChecked(boolean checked) {
            if (checked) {
                this.setTextColor(Color.WHITE);
                this.setBackgroundResource(R.drawable.calendar_checked_background);
            } else {
                this.setBackgroundResource(R.color.transparent);
            }
        }
    }


}
