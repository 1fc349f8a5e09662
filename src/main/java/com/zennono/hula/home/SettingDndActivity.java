/*
 * Edits do-not-disturb settings: an on/off switch plus start and end times, loaded from
 * UserSetting's message settings. Each change, whether a toggle or a picked time, rebuilds the
 * whole dnd object from the three fields and sends it through API.userApi with action 23. When the
 * response succeeds, that object is written back to UserSetting. On an error code or a false
 * result, a toast is shown and initViewData reloads the stored values onto the screen. The fields
 * and views are therefore updated before the server answers.
 */
package com.zennono.hula.home;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zennono.hula.core.UserSetting;
import com.zennono.hula.core.api2.API;
import com.zennono.hula.core.api2.HttpReceiver;
import com.zennono.hula.core.data.BaseRespData;
import com.zennono.hula.core.data.ResultRespData;
import com.zennono.hula.core.data.UpdateUserSettingReqData;
import com.zennono.hula.core.tools.DateTime;
import com.zennono.hula.core.ui.base.BaseActivity;
import com.zennono.hula.core.ui.widgets.SwitchButton;
import com.zennono.hula.core.ui.widgets.TimeDialog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 勿扰模式
 */

public class SettingDndActivity extends BaseActivity implements HttpReceiver, SwitchButton.OnCheckedChangeListener, View.OnClickListener {

    private SwitchButton setting_dnd_mode_sw;
    private LinearLayout setting_dnd_mode_ll;
    private RelativeLayout setting_dnd_start_time_rl;
    private TextView setting_dnd_start_time_tv;
    private RelativeLayout setting_dnd_end_time_rl;
    private TextView setting_dnd_end_time_tv;

    /**
     * Holds the last object built by doUpdateSetting. It reaches UserSetting only after the server
     * accepts it.
     */
    private JSONObject mDnd;
    /**
     * 1 means on and anything else means off. The switch writes only 1 or 0.
     */
    private int mDndMode;
    /**
     * Start and end are kept as the ints TimeDialog returns and DateTime.getClockTime formats.
     * Both stay 0 when the setting is absent.
     */
    private int mStartTime;
    private int mEndTime;

    private TimeDialog mStartDialog;
    private TimeDialog mEndDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_dnd_layout);
        initView();
        initViewData();
        initActionBar(true, R.string.dnd_mode);
    }

    private void initView() {
        setting_dnd_mode_sw = (SwitchButton) findView(R.id.setting_dnd_mode_sw);
        setting_dnd_mode_ll = (LinearLayout) findView(R.id.setting_dnd_mode_ll);
        setting_dnd_start_time_rl = (RelativeLayout) findView(R.id.setting_dnd_start_time_rl);
        setting_dnd_start_time_tv = (TextView) findView(R.id.setting_dnd_start_time_tv);
        setting_dnd_end_time_rl = (RelativeLayout) findView(R.id.setting_dnd_end_time_rl);
        setting_dnd_end_time_tv = (TextView) findView(R.id.setting_dnd_end_time_tv);
        setting_dnd_mode_sw.setOnCheckedChangeListener(this);
        setting_dnd_start_time_rl.setOnClickListener(this);
        setting_dnd_end_time_rl.setOnClickListener(this);
    }

    private void initViewData() {
        JSONObject settings = UserSetting.getMessage();
        // If the settings or their dnd object are missing, neither the fields nor the views
        // change.
        if (settings != null) {
            mDnd = settings.optJSONObject("dnd");
            if (mDnd != null) {
                mDndMode = mDnd.optInt("dndMode");
                mStartTime = mDnd.optInt("startTime");
                mEndTime = mDnd.optInt("endTime");
                setDndChecked(mDndMode == 1);
                setStartTime();
                setEndTime();
            }
        }
    }

    private void setDndChecked(boolean checked) {
        setting_dnd_mode_ll.setVisibility(checked ? View.VISIBLE : View.GONE);
        // The listener is detached while the state is set in code, so onCheckedChanged does not
        // fire and send another update. It is reattached right after.
        setting_dnd_mode_sw.setOnCheckedChangeListener(null);
        setting_dnd_mode_sw.setChecked(checked);
        setting_dnd_mode_sw.setOnCheckedChangeListener(this);
    }

    private void setStartTime() {
        setting_dnd_start_time_tv.setText(DateTime.getClockTime(mStartTime));
    }

    private void setEndTime() {
        setting_dnd_end_time_tv.setText(DateTime.getClockTime(mEndTime));
    }

    @Override
    public void onCheckedChanged(SwitchButton buttonView, boolean isChecked) {
        int id = buttonView.getId();
        if (id == R.id.setting_dnd_mode_sw) {
            mDndMode = isChecked ? 1 : 0;
            // Unlike setDndChecked, this path handles a user toggle, so it goes on to send the
            // update.
            setting_dnd_mode_ll.setVisibility(isChecked ? View.VISIBLE : View.GONE);
            doUpdateSetting();
        }
    }

    /**
     * 更新设置
     */
    private void doUpdateSetting() {
        JSONObject aMessage = new JSONObject();
        // mDnd is replaced with a new object rather than edited, so the object read in
        // initViewData is left unchanged.
        mDnd = new JSONObject();
        try {
            mDnd.put("dndMode", mDndMode);
            mDnd.put("startTime", mStartTime);
            mDnd.put("endTime", mEndTime);
            // Only the dnd key is sent. Example: switch on, start 100, end 200 gives
            // {"dnd":{"dndMode":1,"startTime":100,"endTime":200}}.
            aMessage.put("dnd", mDnd);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        UpdateUserSettingReqData data = new UpdateUserSettingReqData();
        data.setMessage(aMessage);
        // The byte action 23 is the one handled by case 23 in onReceiveResult.
        API.userApi(this, (byte) 23, data);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.setting_dnd_start_time_rl) {
            // A new dialog is created on each tap and kept in a field so onDestroy can dismiss it.
            // A picked time updates the field and label before the server replies.
            mStartDialog = new TimeDialog(this).set24Hour(true).setTime(mStartTime).setListener(time -> {
                mStartTime = time;
                setStartTime();
                doUpdateSetting();
            });
            mStartDialog.show();
        } else if (id == R.id.setting_dnd_end_time_rl) {
            mEndDialog = new TimeDialog(this).set24Hour(true).setTime(mEndTime).setListener(time -> {
                mEndTime = time;
                setEndTime();
                doUpdateSetting();
            });
            mEndDialog.show();
        }
    }

    @Override
    public void onReceiveResult(int action, BaseRespData baseRespData) {
        switch (action) {
            case 23: {
                dismissLoadingDialog();
                // Any code other than 1000 is treated as failure: the response description is
                // shown and the stored values are reloaded.
                if (baseRespData.getCode() != 1000) {
                    showToast(baseRespData.getDesc());
                    initViewData();
                } else {
                    // The cast assumes the action 23 response is a ResultRespData. A false result
                    // also triggers a reload.
                    ResultRespData resp = (ResultRespData) baseRespData;
                    if (!resp.isResult()) {
                        showToast(R.string.set_failed_tip);
                        initViewData();
                    } else {
                        // The stored setting changes only here, under the "dnd" key, using the
                        // object that was sent.
                        UserSetting.setMessage("dnd", mDnd);
                    }
                }
                break;
            }
        }
    }

    @Override
    protected void onDestroy() {
        if (mStartDialog != null) {
            mStartDialog.dismiss();
        }
        if (mEndDialog != null) {
            mEndDialog.dismiss();
        }
        super.onDestroy();
    }
}
