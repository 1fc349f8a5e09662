/*
 * Runs the birthday step of registration. The RegisterReqData being filled in comes from saved
 * state or the launching intent, and onSaveInstanceState puts it back under the same "data" key. A
 * DatePicker is limited to dates between 80 and 13 years ago and starts at the later one. Each
 * change updates the year, month and day fields. On next, those fields become a yyyy-MM-dd
 * birthday that is saved, logged and handed to the gender screen. The hardware back key is
 * swallowed, so only the on-screen back button leaves.
 */
package com.zennono.hula.entry2;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.KeyEvent;
import android.view.View;
import android.widget.DatePicker;

import com.zennono.hula.R;
import com.zennono.hula.app.UserLog;
import com.zennono.hula.core.AppData;
import com.zennono.hula.core.data.RegisterReqData;
import com.zennono.hula.core.ui.base.BaseActivity;
import com.zennono.hula.core.ui.nav.Navigation;
import com.zennono.hula.core.utils.TimeUtils;

import java.util.Calendar;

/**
 * 填写生日
 */
public class BirthdayActivity extends BaseActivity implements DatePicker.OnDateChangedListener, View.OnClickListener {

    private DatePicker mDatePicker;
    private View mNextButton;

    /**
     * Stays null if neither the bundle nor the intent held "data", in which case nextStep does
     * nothing.
     */
    private RegisterReqData mRegisterInfo;
    /**
     * Month is zero-based, matching Calendar.MONTH and what DatePicker reports.
     */
    private int mYear;
    private int mMonth;
    private int mDay;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_entry_birthday_layout);
        // This must run before any code reads mRegisterInfo. initViews must also run before
        // initDatePicker, which uses mDatePicker and mNextButton.
        getBundle(savedInstanceState);
        initViews();
        initDatePicker();
    }

    private void initViews() {
        findView(R.id.entry_back_button_view).setOnClickListener(this);
        mDatePicker = findView(R.id.entry_birthday_calendar_view);
        // Stops the picker's inner fields from taking focus, so the date can only be changed
        // through the picker's own controls.
        mDatePicker.setDescendantFocusability(DatePicker.FOCUS_BLOCK_DESCENDANTS);
        mNextButton = findView(R.id.entry_next_step_button);
        mNextButton.setOnClickListener(this);
    }

    private void getBundle(Bundle bundle) {
        if (bundle != null) {
            // On recreation, the saved copy takes precedence over the intent extra.
            mRegisterInfo = (RegisterReqData) bundle.getSerializable("data");
        } else {
            mRegisterInfo = (RegisterReqData) getIntent().getSerializableExtra("data");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putSerializable("data", mRegisterInfo);
        super.onSaveInstanceState(outState);
    }

    private void initDatePicker() {
        final Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());

        // default and latest selectable birthday: 13 years ago
        calendar.add(Calendar.YEAR, -13);

        mYear = calendar.get(Calendar.YEAR);
        mMonth = calendar.get(Calendar.MONTH);
        mDay = calendar.get(Calendar.DAY_OF_MONTH);

        final long dateDefaultMax = calendar.getTimeInMillis();

        // earliest selectable birthday: 80 years ago
        calendar.add(Calendar.YEAR, -67);
        final long dateDefaultMin = calendar.getTimeInMillis();

        mDatePicker.setMinDate(dateDefaultMin);
        mDatePicker.setMaxDate(dateDefaultMax);
        // Starts the picker at the default date and registers this activity, so onDateChanged
        // keeps the three fields current.
        mDatePicker.init(mYear, mMonth, mDay, this);
        mNextButton.setEnabled(true);
    }

    @Override
    public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        mYear = year;
        mMonth = monthOfYear;
        mDay = dayOfMonth;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.entry_back_button_view:
                smoothFinish();
                break;

            case R.id.entry_next_step_button:
                nextStep();
                break;

            default:
                break;
        }
    }

    private void nextStep() {
        if (mRegisterInfo != null) {
            // The instance starts at the current time, and only the date parts are overwritten.
            // The time of day is dropped by the format pattern.
            final Calendar calendar = Calendar.getInstance();
            calendar.set(Calendar.YEAR, mYear);
            calendar.set(Calendar.MONTH, mMonth);
            calendar.set(Calendar.DAY_OF_MONTH, mDay);
            final String birthday = TimeUtils.format(calendar.getTime(), "yyyy-MM-dd");
            mRegisterInfo.setBirthday(birthday);
            // Persists the partially filled registration data, passing step value 2.
            AppData.saveRegisterInfo(mRegisterInfo, 2);

            UserLog.postRegStep(mRegisterInfo, "birth_button");
            Navigation.startGenderActivity(this, mRegisterInfo);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, @NonNull KeyEvent event) {
        // Returning true consumes the key, so the hardware back button never finishes this screen.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

}
