/*
 * Changes the account password using three fields: the old password, the new one and its
 * confirmation. doEditPassword checks them in order and stops at the first problem with a toast.
 * It then shows a loading dialog and sends the old and new passwords through API.userApi with
 * action 13. onReceiveResult closes the dialog. On success with a true result it sets RESULT_OK
 * and finishes; otherwise it shows a toast and stays open so the user can try again.
 */
package com.zennono.hula.home;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.zennono.hula.core.api2.API;
import com.zennono.hula.core.api2.HttpReceiver;
import com.zennono.hula.core.data.BaseRespData;
import com.zennono.hula.core.data.ResultRespData;
import com.zennono.hula.core.data.UpdatePasswordReqData;
import com.zennono.hula.core.tools.Validator;
import com.zennono.hula.core.ui.base.BaseActivity;
import com.zennono.hula.core.utils.StringUtils;

/**
 * 修改密码
 */

public class SettingEditPasswordActivity extends BaseActivity implements HttpReceiver, View.OnClickListener {

    private EditText password_setting_password1_et;
    private EditText password_setting_password2_et;
    private EditText password_setting_password3_et;
    private TextView password_setting_next_tv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_password_layout);
        initView();
        initActionBar(true, R.string.edit_password);
    }

    private void initView() {
        password_setting_password1_et = (EditText) findView(R.id.password_setting_password1_et);
        password_setting_password2_et = (EditText) findView(R.id.password_setting_password2_et);
        password_setting_password3_et = (EditText) findView(R.id.password_setting_password3_et);
        password_setting_next_tv = (TextView) findView(R.id.password_setting_next_tv);
        password_setting_next_tv.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.password_setting_next_tv) {
            doEditPassword();
        }
    }

    private void doEditPassword() {
        String oldWord = password_setting_password1_et.getText().toString();
        String newWord = password_setting_password2_et.getText().toString();
        String newWord2 = password_setting_password3_et.getText().toString();
        // The old and new passwords must each be non-empty and pass Validator.isPassword, and each
        // failure gets its own toast.
        if (StringUtils.isNullOrEmpty(oldWord)) {
            showToast(R.string.old_password_empty_tip);
            return;
        } else if (!Validator.isPassword(oldWord)) {
            showToast(R.string.password_error_tip);
            return;
        }
        if (StringUtils.isNullOrEmpty(newWord)) {
            showToast(R.string.new_password_empty_tip);
            return;
        } else if (!Validator.isPassword(newWord)) {
            showToast(R.string.password_error_tip);
            return;
        }
        // The confirmation is not validated on its own. It only has to be non-empty and equal to
        // the validated new password.
        if (StringUtils.isNullOrEmpty(newWord2)) {
            showToast(R.string.password_confirm_tip);
            return;
        } else if (!newWord2.equals(newWord)) {
            showToast(R.string.password_different_tip);
            return;
        }
        // The loading dialog appears only after every check has passed, so the early returns never
        // leave a dialog open.
        showLoadingDialog();
        UpdatePasswordReqData data = new UpdatePasswordReqData();
        data.setOldWord(oldWord);
        data.setNewWord(newWord);
        // The byte action 13 is the one handled by case 13 in onReceiveResult, where the dialog is
        // dismissed.
        API.userApi(this, (byte) 13, data);
    }

    @Override
    public void onReceiveResult(int action, BaseRespData baseRespData) {
        switch (action) {
            case 13: {
                dismissLoadingDialog();
                // There are two failure levels. A failed call shows the server's description,
                // while a successful call with a false result shows the generic operation_failed
                // text.
                if (!baseRespData.isSuccess()) {
                    showToast(baseRespData.getDesc());
                } else {
                    ResultRespData resp = (ResultRespData) baseRespData;
                    if (resp.isResult()) {
                        showToast(R.string.update_success);
                        // RESULT_OK tells the calling screen that the password change went
                        // through.
                        setResult(RESULT_OK);
                        finish();
                    } else {
                        showToast(R.string.operation_failed);
                    }
                }
                break;
            }
        }
    }

}
