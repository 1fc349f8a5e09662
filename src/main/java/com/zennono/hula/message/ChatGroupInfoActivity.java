/*
 * Shows one chat group's name, icon and member count and lets the current user join it, in one of
 * two modes chosen by the launching intent's "type" extra. Type 1 shows a confirmation hint and
 * the join button at once. Type 2 shows an invitation from the user in the "id" extra, asks the
 * server for the group with action 61, and then shows either the join button or the state text
 * depending on membership. Joining sends action 76; on success the group is recorded locally, the
 * chat room opens and this screen finishes with RESULT_OK, while cache event 501 from EventBus
 * re-renders the header.
 */
package com.zennono.hula.message;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.zennono.hula.core.App;
import com.zennono.hula.core.AppData;
import com.zennono.hula.core.api2.API;
import com.zennono.hula.core.api2.HttpReceiver;
import com.zennono.hula.core.cache.Cache;
import com.zennono.hula.core.data.BaseRespData;
import com.zennono.hula.core.data.ChatGroupResultRespData;
import com.zennono.hula.core.data.CommonGeneralReqData;
import com.zennono.hula.core.data.GetGroupInfoRespData;
import com.zennono.hula.core.db.mgt.ChatSettingDBManager;
import com.zennono.hula.core.db.mgt.IMMemberDBManager;
import com.zennono.hula.core.db.model.ChatGroup;
import com.zennono.hula.core.event.CacheEvent;
import com.zennono.hula.core.tools.AvatarCreator;
import com.zennono.hula.core.tools.Users;
import com.zennono.hula.core.ui.base.BaseActivity;
import com.zennono.hula.core.ui.nav.Navigation;
import com.zennono.hula.core.ui.widgets.ximage.GroupImageView;
import com.zennono.hula.core.utils.JsonUtils;
import com.zennono.hula.core.utils.StringUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;

public class ChatGroupInfoActivity extends BaseActivity implements HttpReceiver, View.OnClickListener {

    private GroupImageView chat_group_icon_iv;
    private TextView chat_group_name_tv;
    private TextView chat_group_member_tv;
    private TextView chat_group_desc_tv;
    private TextView chat_group_join_tv;
    private TextView chat_group_state_tv;

    /**
     * Group on screen, first from the "data" extra and replaced by the server's copy after action
     * 61; it can be null when the extra is absent.
     */
    private ChatGroup mGroup;
    /**
     * User from the "id" extra; in type 2 it is the inviter whose name fills the description, and
     * it is sent as "fuid" with the join request.
     */
    private int mUserId;
    /**
     * Selects the mode in initViewData and is also sent as "type" when joining; any value other
     * than 1 or 2, including the default 0, fills only the header.
     */
    private int mType;
    /**
     * Set only from a successful action 61 response, so it stays false until then.
     */
    private boolean mIsMember;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with the unregister in onDestroy; without it onCacheEvent would never be
        // delivered.
        EventBus.getDefault().register(this);
        setContentView(R.layout.activity_chat_group_info_layout);
        // Must run before initViewData, which reads mGroup, mUserId and mType.
        getBundle(savedInstanceState);
        initActionBar(true, R.string.chat_group);
        initView();
        initViewData();
    }

    private void getBundle(Bundle savedInstanceState) {
        // A recreated activity restores the values saved in onSaveInstanceState, including a group
        // already replaced by action 61, instead of the intent's originals.
        if (savedInstanceState != null) {
            mGroup = (ChatGroup) savedInstanceState.getSerializable("data");
            mUserId = savedInstanceState.getInt("id");
            mType = savedInstanceState.getInt("type");
        } else {
            mGroup = (ChatGroup) getIntent().getSerializableExtra("data");
            // Missing extras default to 0, which matches neither mode.
            mUserId = getIntent().getIntExtra("id", 0);
            mType = getIntent().getIntExtra("type", 0);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putInt("id", mUserId);
        outState.putInt("type", mType);
        outState.putSerializable("data", mGroup);
        super.onSaveInstanceState(outState);
    }

    private void initView() {
        chat_group_icon_iv = findView(R.id.chat_group_icon_iv);
        chat_group_name_tv = findView(R.id.chat_group_name_tv);
        chat_group_member_tv = findView(R.id.chat_group_member_tv);
        chat_group_desc_tv = findView(R.id.chat_group_desc_tv);
        chat_group_state_tv = findView(R.id.chat_group_state_tv);
        chat_group_join_tv = findView(R.id.chat_group_join_tv);
        chat_group_join_tv.setOnClickListener(this);
    }

    private void initViewData() {
        setGroupInfo();
        if (mType == 1) {
            chat_group_desc_tv.setText(R.string.confirm_add_group_hint);
            chat_group_join_tv.setVisibility(View.VISIBLE);
            chat_group_state_tv.setVisibility(View.GONE);
        } else if (mType == 2) {
            updateInviteInfo(true);
            // Without a group there is no gid to query, so no request is sent and no loading
            // dialog is shown.
            if (mGroup != null) {
                showLoadingDialog(R.string.get_data_now);
                CommonGeneralReqData data = new CommonGeneralReqData();
                data.putString("gid", mGroup.getGid());
                // The reply arrives in onReceiveResult under action 61, which dismisses the
                // dialog.
                API.msgApi(this, (byte) 61, data);
            }
        }
    }

    private void initInviteInfo() {
        setGroupInfo();
        updateInviteInfo(false);
        // Members see the state text instead of the join button; non-members get the button.
        if (mIsMember) {
            chat_group_join_tv.setVisibility(View.GONE);
            chat_group_state_tv.setVisibility(View.VISIBLE);
        } else {
            chat_group_join_tv.setVisibility(View.VISIBLE);
            chat_group_state_tv.setVisibility(View.GONE);
        }
    }

    private void updateInviteInfo(boolean checkUser) {
        String name = Users.getName(mUserId);
        String desc = StringUtils.format(R.string.chat_group_invite_text, name);
        chat_group_desc_tv.setText(desc);
        // Only the first call asks the user cache to check the inviter; later calls from the 61
        // reply and from event 501 just re-read the name.
        if (checkUser) Cache.getUserRepository().check(mUserId);
    }

    private void setGroupInfo() {
        if (mGroup != null) {
            // The group is refreshed with update(true) before its name, icon and count are read.
            mGroup.update(true);
            chat_group_name_tv.setText(mGroup.getGroupName());
            chat_group_icon_iv.load(mGroup.getGroupIcon(), true);
            String text = StringUtils.format(R.string.group_member_count, mGroup.getMemberCount());
            chat_group_member_tv.setText(text);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.chat_group_join_tv) {
            // The new icon list is the group's current icon array with the current user's uid
            // added through AvatarCreator.
            JSONArray array = JsonUtils.toJsonArr(mGroup.getIcon());
            showLoadingDialog(R.string.add_now);
            CommonGeneralReqData reqData = new CommonGeneralReqData();
            reqData.putString("gid", mGroup.getGid());
            reqData.putInt("fuid", mUserId);
            reqData.put("icon", AvatarCreator.add(array, AppData.getUid()));
            reqData.putInt("type", mType);
            API.msgApi(this, (byte) 76, reqData);
        }
    }

    @Override
    public void onReceiveResult(int action, BaseRespData data) {
        switch (action) {
            case 61 :
                dismissLoadingDialog();
                // On failure the server's description is toasted and the header from the intent's
                // group stays on screen.
                if (data.isSuccess()) {
                    GetGroupInfoRespData info = (GetGroupInfoRespData) data;
                    mGroup = info.getGroup();
                    mIsMember = info.isMember();
                    initInviteInfo();
                } else showToast(data.getDesc());
                break;

            case 76 :
                dismissLoadingDialog();
                if (data.isSuccess()) {
                    ChatGroupResultRespData result = (ChatGroupResultRespData) data;
                    // A successful response can still carry a false result, which shows add_failed
                    // and keeps the screen open.
                    if (result.isResult()) {
                        // The returned messages go to the app before the local chat setting and
                        // member rows are written.
                        App.getApp(this).onChannelMessages(false, result.getList());
                        if (mGroup != null) {
                            // Records the chat setting and the current user as a member of the
                            // group locally, then opens the chat room with mode 2.
                            ChatSettingDBManager.getInstance().insertOrIgnore(AppData.getUid(), mGroup.getGid());
                            IMMemberDBManager.getInstance().insertItem(AppData.getUid(), mGroup.getGid(), AppData.getUid());
                            Navigation.startChatRoomActivity(this, mGroup.getGid(), 2);
                        }
                        // Set even when mGroup is null, so the caller gets RESULT_OK whenever the
                        // join result is true.
                        setResult(RESULT_OK);
                        silentlyFinish();
                    } else showToast(R.string.add_failed);
                } else showToast(data.getDesc());
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCacheEvent(CacheEvent event) {
        switch (event.getId()) {
            case 501 :
                // Re-renders the header and, in type 2, the inviter's name, without asking the
                // cache to check again.
                setGroupInfo();
                if (mType == 2) updateInviteInfo(false);
                break;
        }
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

}
