/*
 * Shows a time-of-day picker in a dialog and hands the chosen time to a listener as minutes since
 * midnight. The constructor inflates the layout, binds the views and narrows the dialog to the
 * screen width minus 72dp. Callers then configure it with the chainable setters before showing it.
 * setTime splits minutes into an hour and a minute for the TimePicker, and pressing confirm
 * reverses that in getTime before calling the listener and dismissing. Every read and write of the
 * picker branches on API level, using getHour/setHour on Android M and later and
 * getCurrentHour/setCurrentHour below it.
 */
package com.zennono.hula.core.ui.widgets;

import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import com.zennono.hula.core.R;
import com.zennono.hula.core.utils.ScreenUtils;

public class TimeDialog extends Dialog implements View.OnClickListener {

    /** 根布局 */
    private LinearLayout time_picker_root_ll;

    /** 标题 */
    private TextView time_picker_title_tv;

    /** 滚动选择器 */
    private TimePicker time_picker_tp;

    /** 按钮布局 */
    private LinearLayout time_picker_btn_ll;

    /** 取消 */
    private TextView time_picker_cancel_tv;

    /** 确定 */
    private TextView time_picker_confirm_tv;

    /** 监听器 */
    private TimePickerListener mListener;

    public TimeDialog(@NonNull Context context) {
        super(context);

        init();
    }

    private void init() {
        // The no-title feature has to be requested before setContentView, because Android rejects
        // feature requests once content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_time_picker_layout);
        initView();
        // Runs after initView because it resizes time_picker_root_ll, which is null until bound.
        initWindowSize();
    }

    private void initView() {
        time_picker_root_ll = findViewById(R.id.time_picker_root_ll);
        time_picker_title_tv = findViewById(R.id.time_picker_title_tv);
        time_picker_tp = findViewById(R.id.time_picker_tp);
        time_picker_btn_ll = findViewById(R.id.time_picker_btn_ll);
        time_picker_cancel_tv = findViewById(R.id.time_picker_cancel_tv);
        time_picker_confirm_tv = findViewById(R.id.time_picker_confirm_tv);

        time_picker_cancel_tv.setOnClickListener(this);
        time_picker_confirm_tv.setOnClickListener(this);
    }

    /**
     * 初始化弹窗尺寸
     * */
    private void initWindowSize() {
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) time_picker_root_ll.getLayoutParams();
        // For example, on a 1080px screen at density 3.0, 72dp is 216px, so the root becomes 864px
        // wide.
        params.width = ScreenUtils.getScreenWidth(getContext()) - ScreenUtils.dipToPx(getContext(), 72.0F);
        time_picker_root_ll.setLayoutParams(params);
    }

    /**
     * 设置监听器
     *
     * @param listener 监听器
     * */
    public TimeDialog setListener(TimePickerListener listener) {
        this.mListener = listener;
        return this;
    }


    /**
     * 设置当前时间（24H制）
     *
     * @param time 一天中的分钟数
     * */
    public TimeDialog setTime(int time) {
        // Negative values are ignored; midnight (0) sets 00:00. For example, 615 becomes 10:15.
        if (time >= 0) {
            // Values of 1440 or more give an hour above 23, which setHour turns into 0, so 1500
            // becomes 00:00.
            int hour = time / 60; //小时
            int minute = time % 60; //分钟
            setHour(hour);
            setMinute(minute);
        }
        return this;
    }

    /**
     * 设定小时
     *
     * @param hour 小时 24H制
     * */
    public TimeDialog setHour(int hour) {
        // Out-of-range hours fall back to 0 rather than wrapping, so 25 becomes 0, not 1; negative
        // hours pass through unchanged.
        if (hour > 23) {
            hour = 0;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            time_picker_tp.setHour(hour);
        } else {
            time_picker_tp.setCurrentHour(hour);
        }
        return this;
    }

    /**
     * 设定分钟
     *
     * @param minute 分钟 24H制
     * */
    public void setMinute(int minute) {
        // Uses the same fallback as setHour, so 75 becomes 0. This setter returns void, so it ends
        // a chain.
        if (minute > 59) {
            minute = 0;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            time_picker_tp.setMinute(minute);
        } else {
            time_picker_tp.setCurrentMinute(minute);
        }
    }

    /**
     * 是否为24小时模式
     *
     * @param is24Hour 为true则显示为24小时模式
     * */
    public TimeDialog set24Hour(boolean is24Hour) {
        // Only changes how hours are shown; getTime still reads the 0–23 hour, so the listener
        // always gets 24-hour minutes.
        time_picker_tp.setIs24HourView(is24Hour);
        return this;
    }

    /**
     * 获取当前时间在一天中的分钟数
     * */
    private int getTime() {
        // The result lies between 0 and 1439; 22:05 gives 22 * 60 + 5 = 1325.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return time_picker_tp.getHour() * 60 + time_picker_tp.getMinute();
        } else {
            return time_picker_tp.getCurrentHour() * 60 + time_picker_tp.getCurrentMinute();
        }
    }


    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.time_picker_cancel_tv) {
            dismiss();
        } else if (id == R.id.time_picker_confirm_tv) {
            // Without a listener the confirm button just closes the dialog.
            if (mListener != null) {
                mListener.onTimeSelected(getTime());
            }
            dismiss();
        }
    }

    /**
     * 时间选择器监听器
     * */
    public interface TimePickerListener {

        /**
         * 选择完成
         *
         * @param minutes 一天中的分钟数  24H制
         * */
        void onTimeSelected(int minutes);

    }

}
