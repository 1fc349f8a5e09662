/*
 * Lets the user choose male or female and returns the choice to the caller. The stored value from
 * AppData seeds a local field, taps on the two rows set it to 1 or 2, and setSelected shows the
 * check icon that matches it. On finish the field is compared with the stored value to decide
 * whether the result carries a new gender.
 */
package com.zennono.hula.home;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.zennono.hula.core.AppData;
import com.zennono.hula.core.ui.base.BaseActivity;

public class UserGenderEditorActivity extends BaseActivity implements View.OnClickListener {

    private RelativeLayout user_gender_editor_male_rl;
    private ImageView user_gender_editor_male_iv;
    private RelativeLayout user_gender_editor_female_rl;
    private ImageView user_gender_editor_female_iv;

    /**
     * Taps only ever set 1 or 2; the stored value read in onCreate may be anything else.
     */
    private int sex;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_gender_editor_layout);
        // Read before setSelected runs, which needs both this value and the views found in
        // initView.
        sex = AppData.getUserModel().getSex();
        initView();
        setSelected();
        initActionBar(true, R.string.gender);
    }

    private void initView() {
        user_gender_editor_male_rl = findView(R.id.user_gender_editor_male_rl);
        user_gender_editor_male_iv = findView(R.id.user_gender_editor_male_iv);
        user_gender_editor_female_rl = findView(R.id.user_gender_editor_female_rl);
        user_gender_editor_female_iv = findView(R.id.user_gender_editor_female_iv);

        user_gender_editor_male_rl.setOnClickListener(this);
        user_gender_editor_female_rl.setOnClickListener(this);
    }

    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == R.id.user_gender_editor_male_rl) {
            sex = 1;
            setSelected();
        } else if (viewId == R.id.user_gender_editor_female_rl) {
            sex = 2;
            setSelected();
        }
    }

    private void setSelected() {
        switch (sex) {
            case 1:
                user_gender_editor_male_iv.setVisibility(View.VISIBLE);
                user_gender_editor_female_iv.setVisibility(View.GONE);
                break;
            case 2:
                user_gender_editor_male_iv.setVisibility(View.GONE);
                user_gender_editor_female_iv.setVisibility(View.VISIBLE);
                break;
            // Any other value, such as 0, hides both check icons, so nothing shows as selected.
            default:
                user_gender_editor_male_iv.setVisibility(View.GONE);
                user_gender_editor_female_iv.setVisibility(View.GONE);
                break;
        }
    }

    @Override
    protected boolean onActivityFinish(int from) {
        Intent intent = new Intent();
        // The caller always gets RESULT_OK, but the "gender" extra only when the choice differs
        // from the stored one.
        if (sex != AppData.getUserModel().getSex()) {
            intent.putExtra("gender", sex);
        }
        setResult(Activity.RESULT_OK, intent);
        smoothFinish();
        return true;
    }
}
