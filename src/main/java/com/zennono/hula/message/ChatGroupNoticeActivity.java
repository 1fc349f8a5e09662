/*
 * Shows a group's notice and lets the group owner edit, post or clear it. initData reads the
 * stored notice JSON, which holds the text, the author's uid and the time. It then fills the
 * creator row and the text field, and initPermission makes the field focusable only for the owner.
 * A text watcher sets mMenuVisible when the trimmed text differs from the stored notice. That flag
 * shows the finish menu and also makes back or home ask before discarding. Confirming sends
 * command 57. On success, non-empty text is saved locally and sent to the group as a chat message,
 * while empty text clears the stored notice.
 */
package com.zennono.hula.message;

import android.os.Bundle;
import android.text.Editable;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.zennono.hula.core.AppData;
import com.zennono.hula.core.api2.API;
import com.zennono.hula.core.api2.HttpReceiver;
import com.zennono.hula.core.cache.Cache;
import com.zennono.hula.core.cache.UserObject;
import com.zennono.hula.core.data.BaseRespData;
import com.zennono.hula.core.data.ChatGroupResultRespData;
import com.zennono.hula.core.data.CommonGeneralReqData;
import com.zennono.hula.core.db.mgt.ChatSettingDBManager;
import com.zennono.hula.core.db.mgt.FriendDBManager;
import com.zennono.hula.core.db.mgt.IMChatDBManager;
import com.zennono.hula.core.db.mgt.IMGroupDBManager;
import com.zennono.hula.core.db.mgt.IMMemberDBManager;
import com.zennono.hula.core.db.model.IMMessage;
import com.zennono.hula.core.event.CacheEvent;
import com.zennono.hula.core.event.IMEvent;
import com.zennono.hula.core.simple.SimpleTextChangedListener;
import com.zennono.hula.core.tools.DateTime;
import com.zennono.hula.core.tools.ImageLoader;
import com.zennono.hula.core.ui.base.BaseActivity;
import com.zennono.hula.core.ui.widgets.MessageDialog;
import com.zennono.hula.core.utils.JsonUtils;
import com.zennono.hula.core.utils.StringUtils;
import com.zennono.hula.im.IM;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

public class ChatGroupNoticeActivity extends BaseActivity implements HttpReceiver {

    private String mGroupId;
    private View mNoticeInfoView, mEditTipView;
    private ImageView mIconImageView;
    private TextView mNameTextView, mUpdateTimeView;
    private EditText mContentView;
    /**
     * These stay null, 0 and 0 when no notice is stored, and the rest of the class treats those
     * defaults as "no notice".
     */
    private String mNotice;
    private int mCreator;
    private long mCreateTime;
    /**
     * mRequesting is true from postNotice until the reply arrives; mMenuVisible means the field
     * holds an unsaved change.
     */
    private boolean mRequesting, mMenuVisible;
    /**
     * Both dialogs are built on first use and reused afterwards.
     */
    private MessageDialog mExitDialog, mPostDialog;

    @Override
    protected void onCreate(Bundle state) {
        super.onCreate(state);
        EventBus.getDefault().register(this);
        setContentView(R.layout.activity_chat_group_notice_layout);
        getBundle(state);
        initView();
        // initPermission and initData need the views from initView. initData assigns mNotice
        // before setting the text, so the watcher sees equal text and the menu stays hidden.
        initPermission();
        initData();
        initActionBar(true, R.string.chat_group_notice);
        createTextMenu(R.string.finish);
    }

    private void getBundle(Bundle state) {
        if (state == null) {
            mGroupId = getIntent().getStringExtra("group_id");
        } else {
            mGroupId = state.getString("group_id");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle state) {
        state.putString("group_id", mGroupId);
        super.onSaveInstanceState(state);
    }

    private void initView() {
        mNoticeInfoView = findView(R.id.chat_group_notice_info_rl);
        mIconImageView = findView(R.id.chat_group_notice_creator_icon_iv);
        mNameTextView = findView(R.id.chat_group_notice_creator_name_tv);
        mUpdateTimeView = findView(R.id.chat_group_notice_update_time_tv);
        mEditTipView = findView(R.id.chat_group_notice_edit_fl);
        mContentView = findView(R.id.chat_group_notice_content_tv);
        mContentView.addTextChangedListener(new SimpleTextChangedListener() {

            @Override
            public void afterTextChanged(Editable s) {
                String text = mContentView.getText().toString().trim();
                // Example: with a stored notice of "Hi", typing "Hi " trims to "Hi", equals the
                // notice, and hides the menu again.
                if (StringUtils.isEmpty(mNotice)) {
                    mMenuVisible = !StringUtils.isEmpty(text);
                    setMenuVisible(mMenuVisible);
                } else {
                    mMenuVisible = !text.equals(mNotice);
                    setMenuVisible(mMenuVisible);
                }
            }
        });
    }

    private void initPermission() {
        int owner = IMGroupDBManager.getInstance().getOwner(AppData.getUid(), mGroupId);
        // Non-owners cannot focus the field and see the edit tip instead.
        mContentView.setFocusable(owner == AppData.getUid());
        mEditTipView.setVisibility(owner == AppData.getUid() ? View.GONE : View.VISIBLE);
    }

    private void initData() {
        String set = ChatSettingDBManager.getInstance().getNotice(AppData.getUid(), mGroupId);
        JSONObject json = JsonUtils.toJsonObj(set);
        if (json != null) {
            mNotice = json.optString("notice");
            mCreator = json.optInt("uid");
            mCreateTime = json.optLong("time");
        }

        // The time is stored in seconds, so it is multiplied by 1000; with no stored notice a time
        // of 0 is formatted.
        mUpdateTimeView.setText(DateTime.getDateTime(mCreateTime * 1000));
        initNotice();
        initCreator(true);
    }

    private void initCreator(boolean load) {
        // A creator of 0 means no notice was stored, and the avatar and name are left unset.
        if (mCreator > 0) {
            UserObject user = Cache.getUserRepository().get(mCreator);
            if (user != null) {
                ImageLoader.loadNormal(this, user.getAvatarUrl(), mIconImageView);
            } else if (load) {
                Cache.getUserRepository().get(mCreator);
            }
            // The name comes from the friend remark, then the group alias, then the cached
            // nickname; if none exists, null is set as the text.
            String remark = FriendDBManager.getInstance().getRemark(AppData.getUid(), mCreator);
            if (StringUtils.isEmpty(remark)) {
                remark = IMMemberDBManager.getInstance().getAlias(AppData.getUid(), mGroupId, mCreator);
            }
            if (StringUtils.isEmpty(remark)) {
                remark = user == null ? null : user.getNickName();
            }
            mNameTextView.setText(remark);
        }
    }

    private void initNotice() {
        if (StringUtils.isNull(mNotice)) {
            mContentView.setText("");
            mNoticeInfoView.setVisibility(View.GONE);
        } else {
            mContentView.setText(mNotice);
            // Puts the cursor at the end of the loaded notice.
            mContentView.setSelection(mContentView.getText().length());
            mNoticeInfoView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onMenuItemClick() {
        showConfirmDialog();
    }

    @Override
    public void onHomeBtnClick() {
        // Leaves normally only when there is no unsaved change; otherwise the exit dialog decides.
        if (!showExitDialog()) {
            super.onHomeBtnClick();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            // Back is swallowed while a post is pending, so the activity stays alive to handle the
            // reply.
            if (mRequesting) {
                return true;
            }
            if (showExitDialog()) {
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    private void showConfirmDialog() {
        if (mPostDialog == null) {
            mPostDialog = new MessageDialog(this);
            mPostDialog.setTitleText(R.string.chat_group_notice);
            mPostDialog.setConfirmBtn(R.string.confirm);
            mPostDialog.setCancelBtn(R.string.cancel);
        }
        String text = mContentView.getText().toString().trim();
        // The prompt depends on the trimmed text: empty text asks to clear the notice, anything
        // else asks to post it.
        if (StringUtils.isEmpty(text)) {
            mPostDialog.setContent(R.string.clear_chat_group_notice_tip);
        } else {
            mPostDialog.setContent(R.string.post_chat_group_notice_tip);
        }
        // The confirm listener is set again before each show.
        mPostDialog.setOnDialogConfirmListener(() -> postNotice());
        mPostDialog.show();
    }

    private boolean showExitDialog() {
        if (mMenuVisible) {
            if (mExitDialog == null) {
                mExitDialog = new MessageDialog(this);
                mExitDialog.setTitleText(R.string.hint);
                mExitDialog.setContent(R.string.dynamic_exit_post_tip);
                mExitDialog.setConfirmBtn(R.string.exit);
                mExitDialog.setCancelBtn(R.string.cancel);
                mExitDialog.setOnDialogConfirmListener(() -> finish());
            }
            mExitDialog.show();
        }
        // Returns whether the dialog was shown, which tells callers to consume the back or home
        // action.
        return mMenuVisible;
    }

    private void postNotice() {
        mRequesting = true;
        showLoadingDialog(R.string.save_now);
        String content = mContentView.getText().toString().trim();
        CommonGeneralReqData buildData = new CommonGeneralReqData();
        buildData.putString("gid", mGroupId);
        buildData.putString("notice", StringUtils.getNull(content));
        API.msgApi(this, (byte) 57, buildData);
    }

    @Override
    public void onReceiveResult(int cid, BaseRespData response) {
        switch (cid) {
        case 57:
            // Cleared before any outcome is checked, so back works again after success, refusal or
            // error.
            mRequesting = false;
            dismissLoadingDialog();
            if (response.isSuccess()) {
                ChatGroupResultRespData data = (ChatGroupResultRespData) response;
                if (data.isResult()) {
                    String content = mContentView.getText().toString().trim();
                    if (!StringUtils.isNullOrEmpty(content)) {
                        // Stored in seconds, to match the multiplication by 1000 in initData.
                        long time = System.currentTimeMillis() / 1000;
                        JSONObject json = JsonUtils.buildJson("uid", AppData.getUid(), "notice", content, "time", time);
                        ChatSettingDBManager.getInstance().updateNotice(AppData.getUid(), mGroupId, json.toString());
                        // The group message is the at_anybody string, a newline, then the notice
                        // text.
                        IMMessage message = IM.buildText(mGroupId, 2, getString(R.string.at_anybody) + "\n" + content);
                        IM.sendMessage(message);
                        
                        // The chat record and event 1442 both carry this message's moid and time,
                        // the time serving as the sort key.
                        IMChatDBManager.getInstance().updateMessage(AppData.getUid(), mGroupId, message.getMoid(), message.getTime());
                        IMEvent event = new IMEvent();
                        event.setId(1442);
                        event.put("chatId", mGroupId);
                        event.put("moId", message.getMoid());
                        event.put("sortKey", message.getTime());
                        EventBus.getDefault().post(event);
                    } else {
                        // Empty text replaces the stored notice with an empty string instead of a
                        // JSON object.
                        ChatSettingDBManager.getInstance().updateNotice(AppData.getUid(), mGroupId, "");
                    }
                    setResult(RESULT_OK);
                    smoothFinish();
                } else {
                    showToast(R.string.set_failed_tip);
                }
            } else {
                showToast(response.getDesc());
            }
            break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCacheEvent(CacheEvent event) {
        switch (event.getId()) {
        case 501:
            // Re-runs with load false, so a cache update refreshes the avatar and name without a
            // second get call.
            initCreator(false);
            break;
        }
    }

    @Override
    protected void onDestroy() {
        // Matches the registration in onCreate, so no events reach this activity after it is
        // destroyed.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
