/*
 * Account and safety settings screen that shows a header line and five entries: four open the
 * bind-account screen and one opens the password editor. Views are bound in initView, the header
 * is filled once by initUserInfo, and onClick acts on the id of the tapped view.
 */
package com.zennono.hula.home;

import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zennono.hula.core.ui.base.BaseActivity;
import com.zennono.hula.core.ui.nav.Navigation;
import com.zennono.hula.core.ui.nav.RequestCode;

/**
 * Description     : 設置 | 帳戶與安全
 */
public class SettingAccountAndSafetyActivity extends BaseActivity implements View.OnClickListener {

    /**
     * All six are bound in initView and only read afterwards; the five layouts share this activity
     * as their click listener.
     */
    private TextView setting_account_safety_user_info_tv;
    private RelativeLayout setting_account_safety_bind_mobile_rl;
    private RelativeLayout setting_account_safety_bind_wechat_rl;
    private RelativeLayout setting_account_safety_bind_weibo_rl;
    private RelativeLayout setting_account_safety_bind_qq_rl;
    private RelativeLayout setting_account_safety_edit_password_rl;

    /**
     * initView must come before initUserInfo, which writes to the header text view that initView
     * binds; the action bar is set up once the layout is in place.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_account_and_safety_layout);
        initView();
        initActionBar(true, R.string.account_and_safety);
        initUserInfo();
    }

    private void initView() {
        // findViewById finds these ids only after setContentView has inflated the layout; before
        // that every lookup would return null.
        setting_account_safety_user_info_tv = findViewById(R.id.setting_account_safety_user_info_tv);
        setting_account_safety_bind_mobile_rl = findViewById(R.id.setting_account_safety_bind_mobile_rl);
        setting_account_safety_bind_wechat_rl = findViewById(R.id.setting_account_safety_bind_wechat_rl);
        setting_account_safety_bind_weibo_rl = findViewById(R.id.setting_account_safety_bind_weibo_rl);
        setting_account_safety_bind_qq_rl = findViewById(R.id.setting_account_safety_bind_qq_rl);
        setting_account_safety_edit_password_rl = findViewById(R.id.setting_account_safety_edit_password_rl);

        setting_account_safety_bind_mobile_rl.setOnClickListener(this);
        setting_account_safety_bind_wechat_rl.setOnClickListener(this);
        setting_account_safety_bind_weibo_rl.setOnClickListener(this);
        setting_account_safety_bind_qq_rl.setOnClickListener(this);
        setting_account_safety_edit_password_rl.setOnClickListener(this);
    }

    private void initUserInfo() {
        // 设置用户信息
        setting_account_safety_user_info_tv.setText("桌游团 132456789");
    }

    /**
     * Unlike the bind entries, the password editor is started without a request code, and this
     * activity has no onActivityResult, so no result from either screen is read here.
     */
    @Override
    public void onClick(View v) {
        // The mobile, WeChat, Weibo and QQ entries all open the same bind screen with the same
        // request code, which alone cannot tell which entry was tapped.
        if (v.getId() == R.id.setting_account_safety_bind_mobile_rl) {
            // 绑定手机号码
            Navigation.startSettingBindAccountActivity(this, RequestCode.BIND_ACCOUNT);
        } else if (v.getId() == R.id.setting_account_safety_bind_wechat_rl) {
            // 绑定微信
            Navigation.startSettingBindAccountActivity(this, RequestCode.BIND_ACCOUNT);
        } else if (v.getId() == R.id.setting_account_safety_bind_weibo_rl) {
            // 绑定微博
            Navigation.startSettingBindAccountActivity(this, RequestCode.BIND_ACCOUNT);
        } else if (v.getId() == R.id.setting_account_safety_bind_qq_rl) {
            // 绑定qq
            Navigation.startSettingBindAccountActivity(this, RequestCode.BIND_ACCOUNT);
        } else if (v.getId() == R.id.setting_account_safety_edit_password_rl) {
            // 更改密码
            Navigation.startSettingEditPasswordActivity(this);
        }
    }
}
