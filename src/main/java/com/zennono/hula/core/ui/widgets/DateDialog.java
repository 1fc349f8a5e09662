package com.zennono.hula.core.ui.widgets;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.view.Window;
import android.widget.DatePicker;
import android.widget.TextView;

import com.zennono.hula.core.R;
import com.zennono.hula.core.utils.TimeUtils;

import java.util.Calendar;
import java.util.Date;

/**
 * Dialog wrapping a DatePicker. The date goes in and comes out as text in the format given to
 * setDate; the listener fires only on confirm.
 */
public class DateDialog extends Dialog {

    private TextView mTitleView;
    private DatePicker mDatePicker;
    /**
     * Used when setDate is never called.
     */
    private String mFormat = "yyyy-MM-dd";
    private DatePickerListener mListener;

    public DateDialog(@NonNull Context context) {
        super(context);
        // Has to come before setContentView; requesting a window feature after the content is set
        // throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_date_picker_layout);
        mTitleView = findViewById(R.id.date_picker_title_tv);
        mDatePicker = findViewById(R.id.date_picker_dp);
        findViewById(R.id.date_picker_cancel_tv).setOnClickListener(v -> dismiss());
        findViewById(R.id.date_picker_confirm_tv).setOnClickListener(v -> {
            if (mListener != null) {
                mListener.onDateSelected(getDate());
            }
            dismiss();
        });
    }

    public DateDialog setTitleText(int resId) {
        mTitleView.setText(resId);
        return this;
    }

    /**
     * A null or unparsable date leaves the picker on its current date; the format is kept for the
     * result either way.
     */
    public DateDialog setDate(String date, String format) {
        // The format is kept even when the date is null or unparsable, so the result uses it
        // either way.
        mFormat = format;
        Date time = date == null ? null : TimeUtils.toDate(date, format);
        if (time != null) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(time);
            // Calendar and DatePicker both count months from 0, so no shift is needed.
            mDatePicker.updateDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                    calendar.get(Calendar.DAY_OF_MONTH));
        }
        return this;
    }

    public DateDialog setMaxDate(long maxDate) {
        // Milliseconds since the epoch.
        mDatePicker.setMaxDate(maxDate);
        return this;
    }

    public DateDialog setListener(DatePickerListener listener) {
        mListener = listener;
        return this;
    }

    private String getDate() {
        Calendar calendar = Calendar.getInstance();
        // Clears the time of day, so a format with hours or minutes shows midnight, not the
        // current time.
        calendar.clear();
        calendar.set(mDatePicker.getYear(), mDatePicker.getMonth(), mDatePicker.getDayOfMonth());
        return TimeUtils.format(calendar.getTime(), mFormat);
    }

    public interface DatePickerListener {
        void onDateSelected(String date);
    }
}
