/*
 * Lets the user pick a birthday and shows the age derived from it, returning the change to the
 * caller. The stored birthday and age from AppData seed local copies; tapping either row opens one
 * shared DateDialog that cannot go past the current time, and each pick replaces the birthday,
 * recomputes the age and refreshes its text. On finish the local birthday is compared with the
 * stored one to decide whether the result carries new values.
 */
package com.zennono.hula.home;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zennono.hula.core.AppData;
import com.zennono.hula.core.ui.base.BaseActivity;
import com.zennono.hula.core.ui.widgets.DateDialog;
import com.zennono.hula.core.utils.StringUtils;
import com.zennono.hula.core.utils.TimeUtils;

public class UserBirthdayEditorActivity extends BaseActivity implements View.OnClickListener {

    private RelativeLayout user_birthday_editor_age_rl;
    private TextView user_birthday_editor_age_tv;
    private RelativeLayout user_birthday_editor_constellation_rl;
    private TextView user_birthday_editor_constellation_tv;

    /**
     * Working copies; they differ from AppData only after a pick and are read in onActivityFinish.
     */
    private String birthday;
    private int age;

    private DateDialog mDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_birthday_editor_layout);
        initView();
        initData();
        initActionBar(true, R.string.birth_day);
    }

    private void initView() {
        user_birthday_editor_age_rl = findView(R.id.user_birthday_editor_age_rl);
        user_birthday_editor_age_tv = findView(R.id.user_birthday_editor_age_tv);
        user_birthday_editor_constellation_rl = findView(R.id.user_birthday_editor_constellation_rl);
        user_birthday_editor_constellation_tv = findView(R.id.user_birthday_editor_constellation_tv);

        user_birthday_editor_age_rl.setOnClickListener(this);
        user_birthday_editor_constellation_rl.setOnClickListener(this);
    }

    private void initData() {
        birthday = AppData.getUserModel().getBirthday();
        age = AppData.getUserModel().getAge();

        // For an age of 25 the unit_years format receives 25 as its single argument.
        user_birthday_editor_age_tv.setText(StringUtils.format(R.string.unit_years, age));
    }

    public void onClick(View v) {
        int viewId = v.getId();
        // Both rows open the same picker, so either one edits the birthday.
        if (viewId == R.id.user_birthday_editor_age_rl) {
            showDatePicker();
        } else if (viewId == R.id.user_birthday_editor_constellation_rl) {
            showDatePicker();
        }
    }

    public void showDatePicker() {
        // The dialog is created once; title, date, limit and listener are set again on every show,
        // so it opens on the latest picked birthday.
        if (mDialog == null) {
            mDialog = new DateDialog(this);
        }
        // The date string and toDate below both use "yyyy-MM-dd", so a picked value parses back
        // with the same pattern; the maximum date is the current time.
        mDialog.setTitleText(R.string.birth_day).setDate(birthday, "yyyy-MM-dd").setMaxDate(System.currentTimeMillis())
                .setListener(birthday -> {
                    this.birthday = birthday;
                    // Age is recomputed from the parsed date each time instead of adjusting the
                    // old value.
                    this.age = TimeUtils.getAge(TimeUtils.toDate(this.birthday, "yyyy-MM-dd"));
                    this.user_birthday_editor_age_tv.setText(StringUtils.format(R.string.unit_years, age));
                }).show();
    }

    @Override
    protected boolean onActivityFinish(int from) {
        Intent intent = new Intent();
        // Extras are only added when the birthday differs from the stored one, so the caller gets
        // RESULT_OK with no extras when nothing changed, including when no birthday is stored or
        // picked.
        if (birthday != null && !birthday.equals(AppData.getUserModel().getBirthday())) {
            intent.putExtra("birthday", birthday);
            intent.putExtra("age", age);
        }
        setResult(Activity.RESULT_OK, intent);
        smoothFinish();
        return true;
    }

    @Override
    protected void onDestroy() {
        // Dismissing here keeps the dialog's window from outliving the activity.
        if (mDialog != null) {
            mDialog.dismiss();
            mDialog = null;
        }
        super.onDestroy();
    }
}
