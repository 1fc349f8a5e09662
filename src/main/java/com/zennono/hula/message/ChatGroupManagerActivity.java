/*
 * Settings screen for the group named by the "group_id" extra, which is kept across recreation in
 * the saved-instance bundle. Tapping the owner-transfer row opens the transfer screen with
 * RequestCode.CHAT_GROUP_OWNER_TRANSFER; when it returns RESULT_OK, this screen returns RESULT_OK
 * to its own caller and finishes.
 */
package com.zennono.hula.message;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.Switch;

import com.zennono.hula.core.ui.base.BaseActivity;
import com.zennono.hula.core.ui.nav.Navigation;
import com.zennono.hula.core.ui.nav.RequestCode;

/**
 * 群设置
 */
public class ChatGroupManagerActivity extends BaseActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    private Switch chat_group_verify_invitation_sw;
    private RelativeLayout chat_group_owner_transfer_rl;
    private String mGroupId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_group_manager_layout);
        // Runs before initView, so mGroupId is set before the transfer row can be tapped.
        getBundle(savedInstanceState);
        initView();
        initActionBar(true, R.string.chat_group_manager);
    }

    private void initView() {
        chat_group_verify_invitation_sw = findView(R.id.chat_group_verify_invitation_sw);
        chat_group_owner_transfer_rl = findView(R.id.chat_group_owner_transfer_rl);

        chat_group_verify_invitation_sw.setOnCheckedChangeListener(this);
        chat_group_owner_transfer_rl.setOnClickListener(this);
    }

    private void getBundle(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            // A restored value takes precedence over the intent; getStringExtra gives null when
            // the extra is missing.
            mGroupId = savedInstanceState.getString("group_id");
        } else {
            mGroupId = getIntent().getStringExtra("group_id");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putString("group_id", mGroupId);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.chat_group_owner_transfer_rl) {
            // The result comes back in onActivityResult under this request code.
            Navigation.startChatGroupOwnerTransferActivity(this, RequestCode.CHAT_GROUP_OWNER_TRANSFER, mGroupId);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other request code or a cancelled transfer leaves this screen open.
        if (requestCode == RequestCode.CHAT_GROUP_OWNER_TRANSFER && resultCode == RESULT_OK) {
            // Passes the success to the caller as well, so the screen that opened these settings
            // also sees RESULT_OK after a transfer.
            setResult(RESULT_OK);
            silentlyFinish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
