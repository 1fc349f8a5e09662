/*
 * Bind-account screen that inflates its layout and binds a header block (icon, name, account,
 * description and bind button) and three platform entries. It registers itself as the click
 * listener on the bind button and on the three entry containers, and onClick routes taps by view
 * id.
 */
package com.zennono.hula.home;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zennono.hula.core.ui.base.BaseActivity;

/**
 * Description     : 設置 | 帳戶綁定
 */
public class SettingBindAccountActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Header views describing the account; among them only the bind button receives clicks.
     */
    private ImageView bind_account_icon_iv;
    private TextView bind_account_name_tv;
    private TextView bind_account_account_tv;
    private TextView bind_account_desc_tv;
    private Button bind_account_bind_btn;

    /**
     * Each platform has a container, an icon and a label; only the containers get a listener, so
     * taps on the icon or label reach the container's listener.
     */
    private LinearLayout bind_account_wechat_ll;
    private ImageView bind_account_wechat_iv;
    private TextView bind_account_wechat_tv;
    private LinearLayout bind_account_weibo_ll;
    private ImageView bind_account_weibo_iv;
    private TextView bind_account_weibo_tv;
    private LinearLayout bind_account_qq_ll;
    private ImageView bind_account_qq_iv;
    private TextView bind_account_qq_tv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_bind_account_layout);
        initView();
    }

    /**
     * Must run after setContentView in onCreate; findViewById returns null before the layout is
     * inflated, and the setOnClickListener calls would then throw.
     */
    private void initView() {
        bind_account_icon_iv = findViewById(R.id.bind_account_icon_iv);
        bind_account_name_tv = findViewById(R.id.bind_account_name_tv);
        bind_account_account_tv = findViewById(R.id.bind_account_account_tv);
        bind_account_desc_tv = findViewById(R.id.bind_account_desc_tv);
        bind_account_bind_btn = findViewById(R.id.bind_account_bind_btn);
        bind_account_wechat_ll = findViewById(R.id.bind_account_wechat_ll);
        bind_account_wechat_iv = findViewById(R.id.bind_account_wechat_iv);
        bind_account_wechat_tv = findViewById(R.id.bind_account_wechat_tv);
        bind_account_weibo_ll = findViewById(R.id.bind_account_weibo_ll);
        bind_account_weibo_iv = findViewById(R.id.bind_account_weibo_iv);
        bind_account_weibo_tv = findViewById(R.id.bind_account_weibo_tv);
        bind_account_qq_ll = findViewById(R.id.bind_account_qq_ll);
        bind_account_qq_iv = findViewById(R.id.bind_account_qq_iv);
        bind_account_qq_tv = findViewById(R.id.bind_account_qq_tv);

        bind_account_wechat_ll.setOnClickListener(this);
        bind_account_weibo_ll.setOnClickListener(this);
        bind_account_qq_ll.setOnClickListener(this);
        bind_account_bind_btn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // One listener serves four views, so the view id decides the branch.
        int id = v.getId();
        if (id == R.id.bind_account_wechat_ll) {
            // 点击微信
        } else if (id == R.id.bind_account_weibo_ll) {
            // 点击微博

        } else if (id == R.id.bind_account_qq_ll) {
            // 点击QQ

        } else if (id == R.id.bind_account_bind_btn) {
            // 点击绑定按钮

        }
    }
}
