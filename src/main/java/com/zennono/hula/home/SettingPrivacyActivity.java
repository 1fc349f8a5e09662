/*
 * Shows two privacy switches, validate and recommend, and saves them to the server. initViewData
 * fills the switches from UserSetting.getPrivacy(), treating missing values as on. Each user
 * toggle updates the matching field and sends both values with operation 23. onReceiveResult
 * stores them locally on success and otherwise restores the switches from storage.
 */
package com.zennono.hula.home;

import android.os.Bundle;

import com.zennono.hula.core.UserSetting;
import com.zennono.hula.core.api2.API;
import com.zennono.hula.core.api2.HttpReceiver;
import com.zennono.hula.core.data.BaseRespData;
import com.zennono.hula.core.data.ResultRespData;
import com.zennono.hula.core.data.UpdateUserSettingReqData;
import com.zennono.hula.core.ui.base.BaseActivity;
import com.zennono.hula.core.ui.widgets.SwitchButton;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 隐私设置页面
 *
 */
public class SettingPrivacyActivity extends BaseActivity implements HttpReceiver, SwitchButton.OnCheckedChangeListener {

    private SwitchButton setting_privacy_validate_sw, setting_privacy_recommend_sw;

    /**
     * Mirror the two switches; both are always sent together, so one toggle also resends the
     * other's current value.
     */
    private boolean mValidate, mRecommend;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_privacy_layout);

        initView();
        initViewData();
        initActionBar(true, R.string.privacy);
    }

    private void initView() {
        setting_privacy_validate_sw = findView(R.id.setting_privacy_validate_sw);
        setting_privacy_recommend_sw = findView(R.id.setting_privacy_recommend_sw);
        setting_privacy_validate_sw.setOnCheckedChangeListener(this);
        setting_privacy_recommend_sw.setOnCheckedChangeListener(this);
    }

    /**
     * The listener is detached while the switch is set, so calls from code do not trigger
     * onCheckedChanged and another request.
     */
    private void setValidate(boolean isChecked) {
        setting_privacy_validate_sw.setOnCheckedChangeListener(null);
        setting_privacy_validate_sw.setChecked(isChecked);
        setting_privacy_validate_sw.setOnCheckedChangeListener(this);
    }

    private void setRecommend(boolean isChecked) {
        setting_privacy_recommend_sw.setOnCheckedChangeListener(null);
        setting_privacy_recommend_sw.setChecked(isChecked);
        setting_privacy_recommend_sw.setOnCheckedChangeListener(this);
    }

    private void initViewData() {
        JSONObject jsonObject = UserSetting.getPrivacy();
        if (jsonObject == null) {
            mValidate = true;
            mRecommend = true;
        } else {
            // A missing key defaults to true, matching the case where no privacy setting is stored
            // at all.
            mValidate = jsonObject.optBoolean("validate", true);
            mRecommend = jsonObject.optBoolean("recommend", true);
        }
        setValidate(mValidate);
        setRecommend(mRecommend);
    }

    @Override
    public void onCheckedChanged(SwitchButton view, boolean isChecked) {
        int id = view.getId();
        if (id == R.id.setting_privacy_validate_sw) {
            mValidate = isChecked;
            // This sets the switch to the value it already has, with the listener detached, so it
            // causes no second callback.
            setValidate(mValidate);
        } else if (id == R.id.setting_privacy_recommend_sw) {
            mRecommend = isChecked;
            setRecommend(mRecommend);
        }
        // Sent even when the id matched neither switch, in which case the unchanged values are
        // resent.
        doUpdateSetting();
    }

    private void doUpdateSetting() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("validate", mValidate);
            jsonObject.put("recommend", mRecommend);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        UpdateUserSettingReqData requestData = new UpdateUserSettingReqData();
        requestData.setPrivacy(jsonObject);
        API.userApi(this, (byte) 23, requestData);
    }

    @Override
    public void onReceiveResult(int operationId, BaseRespData resultData) {
        if (operationId == 23) {
            dismissLoadingDialog();
            // Reloading from UserSetting, which was not yet changed, puts the switches and fields
            // back to the last saved state.
            if (resultData.getCode() != 1000) {
                showToast(resultData.getDesc());
                initViewData();
            } else {
                if (!((ResultRespData) resultData).isResult()) {
                    showToast(R.string.set_failed_tip);
                    initViewData();
                } else {
                    // Written only after the server has confirmed the change.
                    UserSetting.setPrivacy("validate", mValidate);
                    UserSetting.setPrivacy("recommend", mRecommend);
                }
            }
        }
    }
}
