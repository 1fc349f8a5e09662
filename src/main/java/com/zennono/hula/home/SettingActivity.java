/*
 * Main settings screen: each row opens a sub-settings screen, except clear cache and exit, which
 * first ask for confirmation in a dialog. On creation it fetches the user's settings with user API
 * command 22 behind a loading dialog, saves them through UserSetting and posts UserEvent 2003 for
 * other listeners. Confirming the clear dialog wipes this user's cached database rows and the
 * cache directories, then posts CommonEvent 801. Confirming exit sends command 12 and calls
 * loginOut() only when the server accepts it. Both dialogs are built on first use, reused while
 * the activity lives and released in onDestroy.
 */
package com.zennono.hula.home;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.zennono.hula.core.AppData;
import com.zennono.hula.core.UserSetting;
import com.zennono.hula.core.api2.API;
import com.zennono.hula.core.api2.HttpReceiver;
import com.zennono.hula.core.data.BaseRespData;
import com.zennono.hula.core.data.GeneralReqData;
import com.zennono.hula.core.data.GetUserSettingRespData;
import com.zennono.hula.core.db.mgt.ApplyDBManager;
import com.zennono.hula.core.db.mgt.ChatSettingDBManager;
import com.zennono.hula.core.db.mgt.ContactDBManager;
import com.zennono.hula.core.db.mgt.DMessageDBManager;
import com.zennono.hula.core.db.mgt.FriendDBManager;
import com.zennono.hula.core.db.mgt.IMChatDBManager;
import com.zennono.hula.core.db.mgt.IMGroupDBManager;
import com.zennono.hula.core.db.mgt.IMMemberDBManager;
import com.zennono.hula.core.db.mgt.IMMessageDBManager;
import com.zennono.hula.core.db.mgt.SessionDBManager;
import com.zennono.hula.core.event.CommonEvent;
import com.zennono.hula.core.event.UserEvent;
import com.zennono.hula.core.tools.PathManager;
import com.zennono.hula.core.ui.base.BaseActivity;
import com.zennono.hula.core.ui.nav.Navigation;
import com.zennono.hula.core.ui.nav.RequestCode;
import com.zennono.hula.core.ui.widgets.MessageDialog;
import com.zennono.hula.core.utils.FileUtils;

import org.greenrobot.eventbus.EventBus;

public class SettingActivity extends BaseActivity implements View.OnClickListener, HttpReceiver {

    /**
     * Null until first shown; kept so that repeated taps reuse one dialog, and cleared by the
     * dismiss helpers.
     */
    private MessageDialog mClearDialog;
    private MessageDialog mLogoutDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_layout);
        initActionBar(true, R.string.setting);
        initView();
        // Runs on every creation, so the saved settings are refreshed from the server each time
        // this screen opens.
        getSetting();
    }

    private void initView() {
        RelativeLayout newMsgLayout = findViewById(R.id.setting_new_message_rl);
        RelativeLayout dndModeLayout = findViewById(R.id.setting_dnd_mode_rl);
        RelativeLayout chatSettingLayout = findViewById(R.id.setting_chat_setting_rl);
        RelativeLayout privacySettingLayout = findViewById(R.id.setting_privacy_setting_rl);
        RelativeLayout accountSafetyLayout = findViewById(R.id.setting_account_safety_rl);
        RelativeLayout blackListLayout = findViewById(R.id.setting_black_list_rl);
        RelativeLayout clearCacheLayout = findViewById(R.id.setting_clear_cache_rl);
        RelativeLayout aboutUsLayout = findViewById(R.id.setting_about_us_rl);
        RelativeLayout exitAppLayout = findViewById(R.id.setting_exit_app_rl);

        newMsgLayout.setOnClickListener(this);
        dndModeLayout.setOnClickListener(this);
        chatSettingLayout.setOnClickListener(this);
        privacySettingLayout.setOnClickListener(this);
        accountSafetyLayout.setOnClickListener(this);
        blackListLayout.setOnClickListener(this);
        clearCacheLayout.setOnClickListener(this);
        aboutUsLayout.setOnClickListener(this);
        exitAppLayout.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Every row shares this listener, so the view id picks the action; most rows start an
        // activity with its own request code, but about-us passes 0.
        int vId = v.getId();
        if (vId == R.id.setting_new_message_rl) {
            // 新消息通知
            Navigation.startSettingMessageActivity(this, RequestCode.SETTING_MESSAGE);
        } else if (vId == R.id.setting_dnd_mode_rl) {
            // 夜间免打扰
            Navigation.startSettingDndActivity(this, RequestCode.SETTING_DND);
        } else if (vId == R.id.setting_chat_setting_rl) {
            // 聊天设置
            Navigation.startSettingChatActivity(this, RequestCode.SETTING_CHAT);
        } else if (vId == R.id.setting_privacy_setting_rl) {
            // 隐私设置
            Navigation.startSettingPrivacyActivity(this, RequestCode.SETTING_PRIVACY);
        } else if (vId == R.id.setting_account_safety_rl) {
            // 帐户和安全
            Navigation.startSettingAccountAndSafetyActivity(this, RequestCode.SETTING_SAFETY);
        } else if (vId == R.id.setting_black_list_rl) {
            // 黑名单列表
            Navigation.startBlackListActivity(this, RequestCode.BLACK_LIST);
        } else if (vId == R.id.setting_clear_cache_rl) {
            // 清除缓存
            showClearDialog();
        } else if (vId == R.id.setting_about_us_rl) {
            // 关于我们
            Navigation.startAboutAppActivity(this, 0);
        } else if (vId == R.id.setting_exit_app_rl) {
            // 退出当前应用
            showLogoutDialog();
        }
    }

    private void getSetting() {
        // onReceiveResult closes this loading dialog for command 22 on both success and failure.
        showLoadingDialog(R.string.get_setting_now);
        API.userApi(this, (byte) 22, GeneralReqData.newInstance());
    }

    /** 显示清除缓存 **/
    private void showClearDialog() {
        // Built only once; the confirm listener is attached at creation, so its actions apply on
        // every later show.
        if (mClearDialog == null) {
            mClearDialog = new MessageDialog(this);
            mClearDialog.setTitleText(R.string.clean);
            mClearDialog.setContent(R.string.clear_cache_confirm_tip);
            mClearDialog.setConfirmBtn(R.string.confirm);
            mClearDialog.setCancelBtn(R.string.cancel);
            mClearDialog.setOnDialogConfirmListener(() -> {
                // 清除本地缓存
                ApplyDBManager.getInstance().clearCache(AppData.getUid());
                ContactDBManager.getInstance().clearCache(AppData.getUid());
                FriendDBManager.getInstance().clearCache(AppData.getUid());
                IMChatDBManager.getInstance().clearCache(AppData.getUid());
                IMGroupDBManager.getInstance().clearCache(AppData.getUid());
                IMMemberDBManager.getInstance().clearCache(AppData.getUid());
                IMMessageDBManager.getInstance().clearCache(AppData.getUid());
                ChatSettingDBManager.getInstance().clearCache(AppData.getUid());
                DMessageDBManager.getInstance().clearCache(AppData.getUid());
                SessionDBManager.getInstance().clearCache(AppData.getUid());
                // After the database rows, each cleared with the current uid, the app's internal
                // and external cache directories and the IM directory are deleted.
                FileUtils.tryDeleteDirectory(getCacheDir());
                FileUtils.tryDeleteDirectory(getExternalCacheDir());
                FileUtils.tryDeleteDirectory(PathManager.getIMDir(""));
                // CommonEvent 801 is posted only after the wipe, so subscribers react once the
                // data is gone; the toast comes last.
                CommonEvent event = new CommonEvent();
                event.setId(801);
                EventBus.getDefault().post(event);
                showToast(R.string.clear_finish);
            });
        }
        mClearDialog.show();
    }

    /**
     * Setting the field to null after dismiss lets the dialog be collected and forces a rebuild on
     * the next show.
     */
    private void dismissClearDialog() {
        if (mClearDialog != null) {
            mClearDialog.dismiss();
            mClearDialog = null;
        }
    }

    private void dismissLogoutDialog() {
        if (mLogoutDialog != null) {
            mLogoutDialog.dismiss();
            mLogoutDialog = null;
        }
    }

    /**
     * Uses the same build-once-and-reuse pattern as showClearDialog.
     */
    private void showLogoutDialog() {
        if (mLogoutDialog == null) {
            mLogoutDialog = new MessageDialog(this);
            mLogoutDialog.setTitleText(R.string.exit_app);
            mLogoutDialog.setContent(R.string.logout_app_tip);
            mLogoutDialog.setConfirmBtn(R.string.exit);
            mLogoutDialog.setCancelBtn(R.string.cancel);
            mLogoutDialog.setOnDialogConfirmListener(() -> {
                // Confirming only sends the request; the actual sign-out waits for the server's
                // reply in onReceiveResult.
                showLoadingDialog(false, R.string.exit_now);
                API.userApi(SettingActivity.this, (byte) 12, GeneralReqData.newInstance());
            });
        }
        mLogoutDialog.show();
    }

    @Override
    public void onReceiveResult(int cmd, BaseRespData result) {
        if (cmd == 22) { // 获取用户设置
            // Dismissed before the success check so that a failed reply does not leave the spinner
            // over the toast.
            dismissLoadingDialog();
            if (!result.isSuccess()) {
                showToast(result.getDesc());
                return;
            }
            // The cast relies on a successful command 22 reply being a GetUserSettingRespData;
            // UserEvent 2003 is posted only after saving, so listeners read the new values.
            UserSetting.save((GetUserSettingRespData)result);
            UserEvent event = new UserEvent();
            event.setId(2003);
            EventBus.getDefault().post(event);
        } else if (cmd == 12) { // 登出App
            dismissLoadingDialog();
            if (!result.isSuccess()) {
                showToast(result.getDesc());
                return;
            }
            // Reached only on success; on failure the user stays signed in and sees the server's
            // description.
            loginOut();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // No case does anything beyond super, so returning from the sub-settings screens neither
        // fetches nor redraws settings.
        switch (requestCode) {
            case RequestCode.SETTING_MESSAGE: { // 提示音设置（新消息通知）
                break;
            }
            case RequestCode.SETTING_DND: { // 夜间免打扰设置
                break;
            }
            case RequestCode.SETTING_CHAT: { // 聊天设置
                break;
            }
            case RequestCode.SETTING_PRIVACY: { // 隐私设置
                break;
            }
            case RequestCode.SETTING_SAFETY: { // 帐户安全
                break;
            }
            case RequestCode.BLACK_LIST: { // 黑名单
                break;
            }
            case 166: {
                break;
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Dismissing before super keeps a showing dialog from outliving its window when the
        // activity is destroyed.
        dismissClearDialog();
        dismissLogoutDialog();
        super.onDestroy();
    }
}
