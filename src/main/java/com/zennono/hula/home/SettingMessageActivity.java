/*
 * Shows the new-message alert switches and keeps them in step with the user's message setting. On
 * start, initView binds the notice, sound and shake switches, and initViewData fills them from
 * UserSetting.getMessage(), falling back to everything on. Each user toggle updates mNotice or
 * mNotifyType and sends both values to the server through API.userApi with operation 23.
 * onReceiveResult saves them into UserSetting only on success; on failure it reloads the switches
 * from the stored setting.
 */
package com.zennono.hula.home;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.zennono.hula.core.UserSetting;
import com.zennono.hula.core.api2.API;
import com.zennono.hula.core.api2.HttpReceiver;
import com.zennono.hula.core.data.BaseRespData;
import com.zennono.hula.core.data.ResultRespData;
import com.zennono.hula.core.data.UpdateUserSettingReqData;
import com.zennono.hula.core.ui.base.BaseActivity;
import com.zennono.hula.core.ui.widgets.SwitchButton;
import com.zennono.hula.core.utils.StringUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 消息设置页面
 *
 */
public class SettingMessageActivity extends BaseActivity implements HttpReceiver, SwitchButton.OnCheckedChangeListener {

    private LinearLayout setting_message_receive_ll;
    private SwitchButton setting_message_notice_sw, setting_message_sound_sw, setting_message_shake_sw;

    /**
     * Mirrors the notice switch and is sent with every update, even when only the sound or shake
     * switch changed.
     */
    private boolean mNotice;
    /**
     * Holds the sound and shake switches as one value: "NONE", "SOUND", "VIBRATE" or "BOTH".
     */
    private String mNotifyType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_message_layout);

        // Must run before initViewData, whose setters use the switch and layout fields bound here.
        initView();
        initViewData();
        initActionBar(true, R.string.new_message_alert);
    }

    private void initView() {
        setting_message_receive_ll = (LinearLayout) findViewById(R.id.setting_message_receive_ll);
        setting_message_notice_sw = findView(R.id.setting_message_notice_sw);
        setting_message_sound_sw = findView(R.id.setting_message_sound_sw);
        setting_message_shake_sw = findView(R.id.setting_message_shake_sw);
        setting_message_sound_sw.setOnCheckedChangeListener(this);
        setting_message_shake_sw.setOnCheckedChangeListener(this);
        setting_message_notice_sw.setOnCheckedChangeListener(this);
    }

    /**
     * Rebuilds both fields and all three switches from the stored setting, and also serves as the
     * rollback after a failed update.
     */
    private void initViewData() {
        JSONObject jsonObject = UserSetting.getMessage();
        if (jsonObject == null) {
            mNotice = true;
            mNotifyType = "BOTH";
            setNoticeChecked(true);
            setSoundChecked(true);
            setShakeChecked(true);
        } else {
            // optBoolean yields false when "notice" is missing, and optString yields an empty
            // string, which takes the reset branch below.
            mNotice = jsonObject.optBoolean("notice");
            mNotifyType = jsonObject.optString("notifyType");
            setNoticeChecked(mNotice);
            // With no notify type, everything is forced on, including notice, even if the stored
            // notice value was false.
            if (StringUtils.isNullOrEmpty(mNotifyType)) {
                mNotice = true;
                mNotifyType = "BOTH";
                setNoticeChecked(true);
                setSoundChecked(true);
                setShakeChecked(true);
            } else {
                // A value outside the four cases leaves the sound and shake switches as they were,
                // while mNotifyType keeps that value.
                switch (mNotifyType) {
                    case "NONE":
                        setSoundChecked(false);
                        setShakeChecked(false);
                        break;
                    case "SOUND":
                        setSoundChecked(true);
                        setShakeChecked(false);
                        break;
                    case "VIBRATE":
                        setSoundChecked(false);
                        setShakeChecked(true);
                        break;
                    case "BOTH":
                        setSoundChecked(true);
                        setShakeChecked(true);
                        break;
                }
            }
        }
    }

    /**
     * Besides setting the switch, this shows or hides the layout holding the sound and shake rows,
     * so turning notice off also hides them.
     */
    private void setNoticeChecked(boolean isChecked) {
        setting_message_receive_ll.setVisibility(isChecked ? View.VISIBLE : View.GONE);
        // The listener is detached for the call so that setting the switch from code does not
        // reach onCheckedChanged and send an update request.
        setting_message_notice_sw.setOnCheckedChangeListener(null);
        setting_message_notice_sw.setChecked(isChecked);
        setting_message_notice_sw.setOnCheckedChangeListener(this);
    }

    private void setSoundChecked(boolean isChecked) {
        setting_message_sound_sw.setOnCheckedChangeListener(null);
        setting_message_sound_sw.setChecked(isChecked);
        setting_message_sound_sw.setOnCheckedChangeListener(this);
    }

    private void setShakeChecked(boolean isChecked) {
        setting_message_shake_sw.setOnCheckedChangeListener(null);
        setting_message_shake_sw.setChecked(isChecked);
        setting_message_shake_sw.setOnCheckedChangeListener(this);
    }

    @Override
    public void onCheckedChanged(SwitchButton view, boolean isChecked) {
        // Only mNotice changes here; mNotifyType is kept, so the sound and shake choices come back
        // unchanged when notice is turned on again.
        if (view.getId() == R.id.setting_message_notice_sw) {
            mNotice = isChecked;
            setting_message_receive_ll.setVisibility(isChecked ? View.VISIBLE : View.GONE);
        } else if (view.getId() == R.id.setting_message_sound_sw) {
            // The new type combines this switch with the other one's current state; for example,
            // turning sound off while shake is on gives "VIBRATE".
            if (setting_message_shake_sw.isChecked()) {
                mNotifyType = isChecked ? "BOTH" : "VIBRATE";
            } else {
                mNotifyType = isChecked ? "SOUND" : "NONE";
            }
        } else if (view.getId() == R.id.setting_message_shake_sw) {
            if (setting_message_sound_sw.isChecked()) {
                mNotifyType = isChecked ? "BOTH" : "SOUND";
            } else {
                mNotifyType = isChecked ? "VIBRATE" : "NONE";
            }
        }
        // Every user toggle sends the full setting immediately, with no batching.
        doUpdateSetting();
    }

    private void doUpdateSetting() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("notice", mNotice);
            jsonObject.put("notifyType", mNotifyType);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        UpdateUserSettingReqData requestData = new UpdateUserSettingReqData();
        requestData.setMessage(jsonObject);
        API.userApi(this, (byte) 23, requestData);
    }

    @Override
    public void onReceiveResult(int operationId, BaseRespData resultData) {
        if (operationId == 23) {
            dismissLoadingDialog();
            // Any failure reloads from UserSetting, which still holds the last saved values, so
            // the switches and fields return to that state.
            if (resultData.getCode() != 1000) {
                showToast(resultData.getDesc());
                initViewData();
            } else {
                if (!((ResultRespData) resultData).isResult()) {
                    showToast(R.string.set_failed_tip);
                    initViewData();
                } else {
                    // Local storage is written only after the server confirms, so it never holds a
                    // value the server refused.
                    UserSetting.setMessage("notice", mNotice);
                    UserSetting.setMessage("notifyType", mNotifyType);
                }
            }
        }
    }
}
