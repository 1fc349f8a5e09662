/*
 * Shows a screen with the group-invite layout and an action bar titled by group_invite_title;
 * apart from what the base class does, it keeps no state and saves nothing of its own in the
 * instance bundle.
 */
package com.zennono.hula.message;

import android.os.Bundle;

import com.zennono.hula.core.ui.base.BaseActivity;

public class ChatGroupInviteActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_group_invite_layout);
        getBundle(savedInstanceState);
        initView();
        initActionBar(true, R.string.group_invite_title);
    }

    private void getBundle(Bundle savedInstanceState) {


    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    private void initView() {

    }
}
