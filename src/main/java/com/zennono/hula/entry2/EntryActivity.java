/*
 * Serves as the first screen of sign-in, offering Huawei, Facebook or phone entry. The Huawei
 * button shows only on the huawei channel. On creation it calls App.finish with this activity,
 * marks the app offline and stops the service. Third-party buttons start Platform login, and
 * mCallback1 passes the returned user id and type to EntryManager.loginWith. EntryManager can call
 * back onOtherRegister, which starts Platform registration. mCallback2 then opens the birthday
 * screen with the returned RegisterReqData. Activity results and destruction are forwarded to
 * Platform.
 */
package com.zennono.hula.entry2;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.zennono.hula.R;
import com.zennono.hula.app.EntryListener;
import com.zennono.hula.app.EntryManager;
import com.zennono.hula.app.UserLog;
import com.zennono.hula.core.App;
import com.zennono.hula.core.data.RegisterReqData;
import com.zennono.hula.core.data.constant.Channel;
import com.zennono.hula.core.db.mgt.AccountDBManager;
import com.zennono.hula.core.ui.base.BaseActivity;
import com.zennono.hula.core.ui.nav.Navigation;
import com.zennono.hula.platform.Platform;
import com.zennono.hula.platform.PlatformCallback;

/**
 * 入口：Facebook(授权) | 华为(授权) | 手机号(输入)
 */
public class EntryActivity extends BaseActivity implements View.OnClickListener, EntryListener {

    private EntryManager mEntryManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_entry_start_layout);
        initView();

        App.finish(this);
        App.setOnline(false);
        App.stopService();

        initEntryManager();
    }

    private void initView() {
        final View huaWeiBtn = findView(R.id.entry_with_huawei_button);
        final View phoneBtn = findView(R.id.entry_with_phone_button);
        final View facebookBtn = findView(R.id.entry_with_facebook_button);

        huaWeiBtn.setOnClickListener(this);
        phoneBtn.setOnClickListener(this);
        facebookBtn.setOnClickListener(this);
        // Huawei sign-in is offered only when the channel is "huawei".
        huaWeiBtn.setVisibility(Channel.is("huawei") ? View.VISIBLE : View.GONE);
    }

    private void initEntryManager() {
        mEntryManager = new EntryManager(this);
        mEntryManager.setListener(this);
        UserLog.post("entry_view");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.entry_with_huawei_button:
                // The same callback handles both Huawei (10) and Facebook (8) login results.
                Platform.getInstance().startLogin(this, 10, mCallback1);
                UserLog.post("huawei_button");
                break;

            case R.id.entry_with_facebook_button:
                Platform.getInstance().startLogin(this, 8, mCallback1);
                UserLog.post("facebook_button");
                break;

            case R.id.entry_with_phone_button:
                // Opens phone entry prefilled with the last account info read from the account
                // database.
                Navigation.startPhoneActivity(this, AccountDBManager.getInstance().getLastInfo());
                UserLog.post("phone_button");
                break;

            default:
                break;
        }
    }

    // 1: success, -1: failed, others: cancelled
    private PlatformCallback mCallback1 = (code, bundle) -> {
        switch (code) {
            case 1:
                // Does nothing if the bundle is missing or the manager has already been released
                // in onDestroy.
                if (bundle != null && mEntryManager != null) {
                    final int type = bundle.getInt("type");
                    final String userId = bundle.getString("userId");
                    // The value 3 is passed with the platform user id and the type reported in the
                    // bundle.
                    mEntryManager.loginWith(3, userId, type);
                }
                break;

            case -1:
                if (bundle != null) {
                    dismissLoadingDialog();

                    showToast(R.string.res_code_1005);

                    String error = bundle.getString("error");
                    UserLog.postError("login_error", error);
                }
                break;

            default:
                // Any code other than 1 or -1 is treated as a cancel and only closes the loading
                // dialog.
                dismissLoadingDialog();
        }
    };

    @Override
    public void onOtherRegister(int regFrom) {
        // Called through the EntryListener registered in initEntryManager. regFrom is passed
        // unchanged to the platform registration.
        Platform.getInstance().startRegister(this, regFrom, mCallback2);
    }

    private PlatformCallback mCallback2 = (code, bundle) -> {

        switch (code) {
            case 1:
                // The registration data returned under "data" becomes the input of
                // BirthdayActivity, the first registration step.
                final RegisterReqData result = (RegisterReqData) bundle.getSerializable("data");
                Navigation.startBirthdayActivity(EntryActivity.this, result);
                break;

            case -1:
                String error = bundle.getString("error");
                dismissLoadingDialog();

                showToast(R.string.res_code_1005);

                UserLog.postError("login_error", error);
                break;

            default:
                dismissLoadingDialog();
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards every result to Platform so its login and registration flows can finish.
        Platform.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onDestroy() {
        // Platform is notified before the manager is released.
        Platform.getInstance().onActivityDestroy();

        if (mEntryManager != null) {
            mEntryManager.onDestroy();
            mEntryManager = null;
        }
        super.onDestroy();
    }

}
