/*
 * Toggles whether one user, given by the "uid" extra or saved state, is on the current user's
 * blacklist. The switch starts from the local blacklist table; turning it on asks for confirmation
 * and then sends request 38, while turning it off sends request 39 at once. A successful reply
 * mirrors the change in the local friend and blacklist tables, posts a FriendEvent with that
 * user's id, sets RESULT_OK and finishes. Every change to the switch made by code runs with the
 * listener detached, so only the user's own taps start requests.
 */
package com.zennono.hula.home;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.zennono.hula.core.AppData;
import com.zennono.hula.core.api2.API;
import com.zennono.hula.core.api2.HttpReceiver;
import com.zennono.hula.core.data.BaseRespData;
import com.zennono.hula.core.data.CommonGeneralReqData;
import com.zennono.hula.core.data.ResultRespData;
import com.zennono.hula.core.db.mgt.BlacklistDBManager;
import com.zennono.hula.core.db.mgt.FriendDBManager;
import com.zennono.hula.core.event.FriendEvent;
import com.zennono.hula.core.ui.base.BaseActivity;
import com.zennono.hula.core.ui.widgets.MessageDialog;
import com.zennono.hula.core.ui.widgets.SwitchButton;

import org.greenrobot.eventbus.EventBus;

public class UserBlackListActivity extends BaseActivity implements HttpReceiver, SwitchButton.OnCheckedChangeListener {

    private SwitchButton user_black_list_sw;

    private MessageDialog mConfirmDialog;

    /**
     * Stays 0 when neither the saved state nor the intent provides "uid".
     */
    private int mUserId = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_black_list_layout);
        user_black_list_sw = findView(R.id.user_black_list_sw);

        user_black_list_sw.setOnCheckedChangeListener(this);
        initActionBar(true, R.string.add_to_black_list);
        getBundle(savedInstanceState);
        initData();
    }

    private void getBundle(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            // Saved state wins over the intent, so a recreated activity keeps the same user.
            mUserId = savedInstanceState.getInt("uid", 0);
        } else {
            mUserId = getIntent().getIntExtra("uid", 0);
        }
    }

    private void initData() {
        boolean flag = BlacklistDBManager.getInstance().exists(AppData.getUid(), mUserId);
        // Detaching the listener stops setChecked from calling onCheckedChanged and opening the
        // confirm dialog or sending a request.
        user_black_list_sw.setOnCheckedChangeListener(null);
        user_black_list_sw.setChecked(flag);
        user_black_list_sw.setOnCheckedChangeListener(this);
    }

    @Override
    public void onCheckedChanged(SwitchButton switchButton, boolean isChecked) {
        if (switchButton.getId() == R.id.user_black_list_sw) {
            if (isChecked) {
                // The dialog is built once; its confirm and cancel actions are set again on every
                // show.
                if (mConfirmDialog == null) {
                    mConfirmDialog = new MessageDialog(this);
                    mConfirmDialog.setTitleText(R.string.add_blacklist);
                    mConfirmDialog.setContent(R.string.add_blacklist_tip);
                    mConfirmDialog.setCancelBtn(R.string.cancel);
                    mConfirmDialog.setConfirmBtn(R.string.confirm);
                    mConfirmDialog.setCancelable(false);
                }
                mConfirmDialog.setOnDialogConfirmListener(() -> {
                    showLoadingDialog(R.string.dispose_now);

                    CommonGeneralReqData requestData = new CommonGeneralReqData();
                    requestData.putInt("uid", mUserId);
                    API.userApi(this, (byte) 38, requestData);
                });
                // Cancelling turns the switch back off with the listener detached, so no removal
                // request is sent.
                mConfirmDialog.setOnDialogCancelListener(() -> {
                    user_black_list_sw.setOnCheckedChangeListener(null);
                    user_black_list_sw.setChecked(false);
                    user_black_list_sw.setOnCheckedChangeListener(this);
                });
                mConfirmDialog.show();
            } else {
                // Turning the switch off sends the removal request at once, with no confirmation.
                showLoadingDialog(R.string.dispose_now);

                CommonGeneralReqData requestData = new CommonGeneralReqData();
                requestData.putInt("uid", mUserId);
                API.userApi(this, (byte) 39, requestData);
            }
        }
    }

    @Override
    public void onReceiveResult(int requestCode, BaseRespData responseData) {
        switch (requestCode) {
            case 38:
                dismissLoadingDialog();
                // isSuccess is checked before the cast, so only successful responses are read as
                // ResultRespData.
                if (!responseData.isSuccess()) {
                    showToast(responseData.getDesc());
                } else {
                    if (((ResultRespData) responseData).isResult()) {
                        showToast(R.string.add_blacklist_success);

                        // The local tables follow the server: the user leaves the friend table and
                        // enters the blacklist table.
                        FriendDBManager.getInstance().deleteItem(AppData.getUid(), mUserId);
                        BlacklistDBManager.getInstance().insertItem(AppData.getUid(), mUserId);

                        // Broadcast event.
                        FriendEvent event = new FriendEvent();
                        event.setId(1104);
                        event.put("userId", mUserId);
                        EventBus.getDefault().post(event);

                        Intent intent = new Intent();
                        // Only adding returns the "result" extra; a successful removal sets
                        // RESULT_OK with no intent.
                        intent.putExtra("result", true);
                        setResult(Activity.RESULT_OK, intent);
                        smoothFinish();
                    } else {
                        showToast(R.string.default_error_tip);
                    }
                }
                break;
            case 39:
                dismissLoadingDialog();
                if (!responseData.isSuccess()) {
                    showToast(responseData.getDesc());
                } else {
                    if (((ResultRespData) responseData).isResult()) {
                        showToast(R.string.remove_blacklist_success);

                        // Removal reverses the add: tryInsert puts the user back into the friend
                        // table and the blacklist row is deleted.
                        FriendDBManager.getInstance().tryInsert(AppData.getUid(), mUserId);
                        BlacklistDBManager.getInstance().deleteItem(AppData.getUid(), mUserId);

                        // Broadcast event.
                        FriendEvent event = new FriendEvent();
                        event.setId(1105);
                        event.put("userId", mUserId);
                        EventBus.getDefault().post(event);

                        setResult(Activity.RESULT_OK);
                        smoothFinish();
                    } else {
                        showToast(R.string.default_error_tip);
                    }
                }
                break;
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("uid", mUserId);
    }

    @Override
    protected void onDestroy() {
        if (mConfirmDialog != null) {
            mConfirmDialog.dismiss();
            mConfirmDialog = null;
        }
        super.onDestroy();
    }
}
