/*
 * Renames a chat group. The current name is read from the local group table, or is empty if none
 * is stored, and is prefilled with the cursor at the end. The save menu is shown only while the
 * trimmed text is non-empty and differs from that name. Saving sends command 57 with the group id
 * and trimmed name. A successful reply with its result flag set updates the local name, posts
 * IMEvent 1420 and finishes with RESULT_OK.
 */
package com.zennono.hula.message;

import android.os.Bundle;
import android.text.Editable;

import com.zennono.hula.core.App;
import com.zennono.hula.core.AppData;
import com.zennono.hula.core.api2.API;
import com.zennono.hula.core.api2.HttpReceiver;
import com.zennono.hula.core.data.BaseRespData;
import com.zennono.hula.core.data.ChatGroupResultRespData;
import com.zennono.hula.core.data.CommonGeneralReqData;
import com.zennono.hula.core.db.mgt.IMGroupDBManager;
import com.zennono.hula.core.event.IMEvent;
import com.zennono.hula.core.simple.SimpleTextChangedListener;
import com.zennono.hula.core.ui.base.BaseActivity;
import com.zennono.hula.core.ui.widgets.xtext.CEditText;
import com.zennono.hula.core.utils.StringUtils;

import org.greenrobot.eventbus.EventBus;

public class ChatGroupRenameActivity extends BaseActivity implements HttpReceiver {

    /**
     * Captured when save is tapped and read in the reply handler, so the stored name is the one
     * that was sent even if the text changes meanwhile.
     */
    private String mNewName;
    private CEditText chat_group_rename_name_et;

    private String mGroupId;
    private String mOldName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_group_rename_layout);
        getBundle(savedInstanceState);
        chat_group_rename_name_et = (CEditText) findView(R.id.chat_group_rename_name_et);
        chat_group_rename_name_et.setText(mOldName);
        String text = chat_group_rename_name_et.getText().toString();
        // Puts the cursor after the prefilled name.
        chat_group_rename_name_et.setSelection(text.length());
        chat_group_rename_name_et.addTextChangedListener(new SimpleTextChangedListener() {

            @Override
            public void afterTextChanged(Editable s) {
                final String text = chat_group_rename_name_et.getText().toString().trim();
                final boolean empty = StringUtils.isNullOrEmpty(text);
                // mOldName is never null here because getBundle replaces null with an empty
                // string.
                final boolean unchanged = text.equals(mOldName);
                if (!empty && !unchanged) {
                    setMenuVisible(true);
                } else {
                    setMenuVisible(false);
                }
            }
        });
        initActionBar(true, R.string.chat_group_name);
        createTextMenu(R.string.save);
    }

    private void getBundle(Bundle savedInstanceState) {
        if (savedInstanceState == null) {
            mGroupId = getIntent().getStringExtra("group_id");
        } else {
            mGroupId = savedInstanceState.getString("group_id");
        }
        // Only the group id survives recreation; the old name is re-read from the database each
        // time.
        mOldName = IMGroupDBManager.getInstance().getGroupName(AppData.getUid(), mGroupId);
        if (mOldName == null) {
            mOldName = "";
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putString("group_id", mGroupId);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onMenuItemClick() {
        showLoadingDialog(R.string.save_now);
        mNewName = chat_group_rename_name_et.getText().toString().trim();
        CommonGeneralReqData data = new CommonGeneralReqData();
        data.putString("gid", mGroupId);
        data.putString("name", mNewName);
        API.msgApi(this, (byte) 57, data);
    }

    @Override
    public void onReceiveResult(int cmd, BaseRespData data) {
        if (cmd == 57) {
            dismissLoadingDialog();
            // A failed request shows the server's description, while a successful request with a
            // false result flag shows the generic failure tip.
            if (!data.isSuccess()) {
                showToast(data.getDesc());
            } else {
                ChatGroupResultRespData item = (ChatGroupResultRespData) data;
                if (item.isResult()) {
                    // The local update and the forwarding of the reply list run only when both the
                    // id and the name are non-empty; the event and finish still happen otherwise.
                    if (!StringUtils.isEmpty(mGroupId) && !StringUtils.isEmpty(mNewName)) {
                        IMGroupDBManager.getInstance().updateGroupName(AppData.getUid(), mGroupId, mNewName);
                        App.getApp(this).onChannelMessages(false, item.getList());
                    }
                    IMEvent oe = new IMEvent();
                    oe.setId(1420);
                    oe.put("groupId", mGroupId);
                    oe.put("groupName", mNewName);
                    EventBus.getDefault().post(oe);
                    setResult(RESULT_OK);
                    smoothFinish();
                } else {
                    showToast(R.string.set_failed_tip);
                }
            }
        }
    }
}
