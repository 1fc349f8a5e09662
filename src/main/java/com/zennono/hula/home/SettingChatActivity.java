/*
 * Shows chat settings with two rows: one opens the chat background screen, and the other asks for
 * confirmation and then wipes the signed-in user's locally stored chat data. The confirmation
 * dialog is built on the first tap and kept in a field, so later taps reuse it, and onDestroy
 * dismisses it. After clearing, an IMEvent with id 1463 is posted on the default EventBus so that
 * subscribers can react to the wipe.
 */
package com.zennono.hula.home;

import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.zennono.hula.core.AppData;
import com.zennono.hula.core.db.mgt.IMChatDBManager;
import com.zennono.hula.core.db.mgt.IMGroupDBManager;
import com.zennono.hula.core.db.mgt.IMMemberDBManager;
import com.zennono.hula.core.db.mgt.IMMessageDBManager;
import com.zennono.hula.core.event.IMEvent;
import com.zennono.hula.core.ui.base.BaseActivity;
import com.zennono.hula.core.ui.nav.Navigation;
import com.zennono.hula.core.ui.nav.RequestCode;
import com.zennono.hula.core.ui.widgets.MessageDialog;

import org.greenrobot.eventbus.EventBus;

public class SettingChatActivity extends BaseActivity implements View.OnClickListener {

    private RelativeLayout setting_chat_background_rl;
    private RelativeLayout setting_clear_chat_record_rl;

    private MessageDialog mMessageDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_chat_layout);
        setting_chat_background_rl = (RelativeLayout) findViewById(R.id.setting_chat_background_rl);
        setting_clear_chat_record_rl = (RelativeLayout) findViewById(R.id.setting_clear_chat_record_rl);
        setting_chat_background_rl.setOnClickListener(this);
        setting_clear_chat_record_rl.setOnClickListener(this);

        initActionBar(true, R.string.chat);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.setting_chat_background_rl) {
            Navigation.startSettingChatBackgroundActivity(this, RequestCode.SETTING_CHAT_BACKGROUND, null);
        } else if (id == R.id.setting_clear_chat_record_rl) {
            // Title, content and button texts are set only once, when the dialog is first created.
            if (mMessageDialog == null) {
                mMessageDialog = new MessageDialog(this);
                mMessageDialog.setTitleText(R.string.clean);
                mMessageDialog.setContent(R.string.clear_all_chat_record_tip);
                mMessageDialog.setConfirmBtn(R.string.confirm);
                mMessageDialog.setCancelBtn(R.string.cancel);
            }
            // The confirm listener is set again on every tap, replacing the earlier one. Its body
            // runs only when the user confirms, so cancelling leaves all data untouched.
            mMessageDialog.setOnDialogConfirmListener(() -> {
                // Messages, members, groups and chats are cleared in that order, each scoped to
                // the uid from AppData.
                IMMessageDBManager.getInstance().clearAll(AppData.getUid());
                IMMemberDBManager.getInstance().clearAll(AppData.getUid());
                IMGroupDBManager.getInstance().clearAll(AppData.getUid());
                IMChatDBManager.getInstance().clearAll(AppData.getUid());
                // The toast is shown before the event is posted. The event carries only its id and
                // no payload.
                showToast(R.string.clear_finish);
                IMEvent event = new IMEvent();
                event.setId(1463);
                EventBus.getDefault().post(event);
            });
            mMessageDialog.show();
        }
    }

    @Override
    protected void onDestroy() {
        // The dialog is dismissed before super.onDestroy so it does not stay attached to a
        // finished activity.
        if (mMessageDialog != null) {
            mMessageDialog.dismiss();
            mMessageDialog = null;
        }
        super.onDestroy();
    }

}
