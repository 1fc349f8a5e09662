/*
 * Shows and edits the details of one chat: type 1 is a one-to-one chat, type 2 a group. On
 * creation it reads the chat id and type, fills the screen from the local databases, then asks the
 * server for group info and settings. Replies come back through onReceiveResult, keyed by request
 * code, and are written to the databases before the views refresh. Mute, keep and alias changes
 * are sent to the server and saved locally only after a successful reply, with mUpdateType telling
 * the shared reply handler which setting was sent. Pin and show-name toggles are saved locally at
 * once and posted on the EventBus, while incoming bus events keep the member grid and title
 * current.
 */
package com.zennono.hula.message;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zennono.hula.code.QRCodeDialog;
import com.zennono.hula.core.AppData;
import com.zennono.hula.core.api2.API;
import com.zennono.hula.core.api2.HttpReceiver;
import com.zennono.hula.core.cache.Cache;
import com.zennono.hula.core.data.BaseRespData;
import com.zennono.hula.core.data.CommonGeneralReqData;
import com.zennono.hula.core.data.GetGroupInfoRespData;
import com.zennono.hula.core.data.GetGroupMemberRespData;
import com.zennono.hula.core.data.GetGroupSettingRespData;
import com.zennono.hula.core.data.ResultRespData;
import com.zennono.hula.core.data.UpdateGroupSettingReqData;
import com.zennono.hula.core.db.mgt.ChatSettingDBManager;
import com.zennono.hula.core.db.mgt.IMChatDBManager;
import com.zennono.hula.core.db.mgt.IMGroupDBManager;
import com.zennono.hula.core.db.mgt.IMMemberDBManager;
import com.zennono.hula.core.db.mgt.IMMessageDBManager;
import com.zennono.hula.core.db.model.ChatGroup;
import com.zennono.hula.core.db.model.ChatMember;
import com.zennono.hula.core.event.CacheEvent;
import com.zennono.hula.core.event.FriendEvent;
import com.zennono.hula.core.event.IMEvent;
import com.zennono.hula.core.event.UserEvent;
import com.zennono.hula.core.tools.AvatarCreator;
import com.zennono.hula.core.ui.base.BaseActivity;
import com.zennono.hula.core.ui.nav.NavValues;
import com.zennono.hula.core.ui.nav.Navigation;
import com.zennono.hula.core.ui.nav.RequestCode;
import com.zennono.hula.core.ui.widgets.MessageDialog;
import com.zennono.hula.core.ui.widgets.SwitchButton;
import com.zennono.hula.core.utils.JsonUtils;
import com.zennono.hula.core.utils.StringUtils;
import com.zennono.hula.message.adapter.ChatMemberAdapter;
import com.zennono.hula.message.widgets.AliasSettingDialog;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

/**
 * 聊天详情
 */
public class ChatInfoActivity extends BaseActivity implements HttpReceiver, AdapterView.OnItemClickListener, View.OnClickListener, SwitchButton.OnCheckedChangeListener {

    //最大显示50人
    private static final int MAX_SIZE = 50;

    //成员列表
    private GridView chat_info_member_gv;
    /**
     * Shown only for a group whose stored member count is above MAX_SIZE. Tapping it opens the
     * full member list.
     */
    private TextView chat_info_more_member_tv;
    /**
     * Supplies the member grid. This includes the action cells whose member id is -1 or -2, which
     * onItemClick handles apart from real members.
     */
    private ChatMemberAdapter mAdapter;


    //群聊信息
    private LinearLayout chat_info_group_basic_ll;
    private TextView chat_info_group_name_tv;
    /**
     * Visible only when the signed-in uid equals the group's stored owner id; see setShowManager.
     */
    private RelativeLayout chat_info_group_manager_rl;
    private TextView mNoticeTitleView;
    private TextView mNoticeContentView;
    private TextView mNoticeHintView;
    /**
     * Number of member rows saved locally during the current sync. It is used as the start offset
     * of the next member page request, and it is compared with its previous value to detect a page
     * that added nothing.
     */
    private int mMemberCount;
    private QRCodeDialog mQRDialog;


    //聊天设置信息
    private LinearLayout chat_info_setting_ll;
    private RelativeLayout chat_info_no_disturbing_rl;
    private SwitchButton chat_info_no_disturbing_sw;
    private RelativeLayout chat_info_top_item_rl;
    private SwitchButton chat_info_top_item_sw;
    private RelativeLayout chat_info_keep_item_rl;
    private SwitchButton chat_info_keep_item_sw;


    //备注群昵称信息
    private LinearLayout chat_info_alias_ll;
    private TextView chat_info_group_alias_tv;
    private SwitchButton chat_info_group_show_name_sw;
    private AliasSettingDialog mAliasDialog;


    //bottom
    private RelativeLayout chat_info_bottom_rl;
    /**
     * Chat id taken from the intent or the saved state. For a type 1 chat it is parsed as an
     * integer when turning the chat into a group, and it is compared with a friend's user id in
     * onFriendEvent.
     */
    private String mChatId;
    /**
     * 1 gives the one-to-one layout and 2 the group layout. Any other value, including the default
     * 0 when the extra is missing, leaves the layout's own visibilities and loads only the pin
     * switch.
     */
    private int mChatType;
    private MessageDialog mClearDialog;
    private MessageDialog mExitDialog;


    //updateType
    private int mUpdateType;
    /**
     * Alias sent with the pending update. It is written to the database only when the reply
     * succeeds.
     */
    private String mAlias;

    //聊天设置
    private int mMute;
    /**
     * Keep value sent to the server, applied locally in the code 62 reply.
     */
    private boolean mKeep;

    /**
     * Order matters here. Views must be found before the adapter is attached to the grid, and
     * visibilities are set before local data fills the views. The title first shows a count of 0
     * until setTitleText replaces it. Server requests go out only after the cached data is on
     * screen, and the bus registration made here is undone in onDestroy.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_info_layout);

        initActionBar(true, StringUtils.format(R.string.chat_info_title, 0));
        getBundle(savedInstanceState);
        initView();
        initAdapter();
        setViewState();
        initViewData();

        getGroupInfo();
        getGroupSetting();

        EventBus.getDefault().register(this);
    }

    private void initView() {
        chat_info_member_gv = (GridView) findView(R.id.chat_info_member_gv);
        chat_info_more_member_tv = (TextView) findView(R.id.chat_info_more_member_tv);
        chat_info_group_basic_ll = (LinearLayout) findView(R.id.chat_info_group_basic_ll);
        chat_info_group_name_tv = (TextView) findView(R.id.chat_info_group_name_tv);
        mNoticeTitleView = (TextView) findView(R.id.chat_info_group_notice_title_tv);
        mNoticeContentView = (TextView) findView(R.id.chat_info_group_notice_content_tv);
        mNoticeHintView = (TextView) findView(R.id.chat_info_group_notice_tip_tv);
        chat_info_group_manager_rl = (RelativeLayout) findView(R.id.chat_info_group_manager_rl);

        chat_info_setting_ll = (LinearLayout) findView(R.id.chat_info_setting_ll);
        chat_info_no_disturbing_rl = (RelativeLayout) findView(R.id.chat_info_no_disturbing_rl);
        chat_info_no_disturbing_sw = (SwitchButton) findView(R.id.chat_info_no_disturbing_sw);
        chat_info_top_item_rl = (RelativeLayout) findView(R.id.chat_info_top_item_rl);
        chat_info_top_item_sw = (SwitchButton) findView(R.id.chat_info_top_item_sw);
        chat_info_keep_item_rl = (RelativeLayout) findView(R.id.chat_info_keep_item_rl);
        chat_info_keep_item_sw = (SwitchButton) findView(R.id.chat_info_keep_item_sw);

        chat_info_alias_ll = (LinearLayout) findView(R.id.chat_info_alias_ll);
        chat_info_group_alias_tv = (TextView) findView(R.id.chat_info_group_alias_tv);
        chat_info_group_show_name_sw = (SwitchButton) findView(R.id.chat_info_group_show_name_sw);

        chat_info_bottom_rl = (RelativeLayout) findView(R.id.chat_info_bottom_rl);
        View chat_info_group_name_rl = findView(R.id.chat_info_group_name_rl);
        View chat_info_group_qr_code_rl = findView(R.id.chat_info_group_qr_code_rl);
        View chat_info_group_notice_rl = findView(R.id.chat_info_group_notice_rl);
        View chat_info_group_alias_rl = findView(R.id.chat_info_group_alias_rl);
        View chat_info_set_background_rl = findView(R.id.chat_info_set_background_rl);
        View chat_info_find_record_rl = findView(R.id.chat_info_find_record_rl);
        View chat_info_clear_record_rl = findView(R.id.chat_info_clear_record_rl);
        View chat_group_quit_tv = findView(R.id.chat_group_quit_tv);

        chat_info_group_name_rl.setOnClickListener(this);
        chat_info_group_qr_code_rl.setOnClickListener(this);
        chat_info_group_notice_rl.setOnClickListener(this);
        chat_info_group_alias_rl.setOnClickListener(this);
        chat_info_set_background_rl.setOnClickListener(this);
        chat_info_find_record_rl.setOnClickListener(this);
        chat_info_clear_record_rl.setOnClickListener(this);
        chat_group_quit_tv.setOnClickListener(this);

        chat_info_more_member_tv.setOnClickListener(this);
        chat_info_group_manager_rl.setOnClickListener(this);
        chat_info_no_disturbing_sw.setOnCheckedChangeListener(this);
        chat_info_top_item_sw.setOnCheckedChangeListener(this);
        chat_info_keep_item_sw.setOnCheckedChangeListener(this);
        chat_info_group_show_name_sw.setOnCheckedChangeListener(this);
    }

    /**
     * The chat id comes from the saved state when there is one, otherwise from the intent. The
     * chat type is always read from the intent and defaults to 0.
     */
    private void getBundle(Bundle onSave) {
        if (null == onSave) {
            Intent intent = getIntent();
            mChatId = intent.getStringExtra("chat_id");
            mChatType = intent.getIntExtra("chat_type", 0);
        } else {
            mChatId = onSave.getString("chat_id");
            Intent intent = getIntent();
            mChatType = intent.getIntExtra("chat_type", 0);
        }
    }

    /**
     * Saves the chat id so getBundle can restore it after the activity is recreated.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putString("chat_id", mChatId);
        outState.putInt("chat_type", mChatType);
        super.onSaveInstanceState(outState);
    }

    /**
     * The adapter loads the members for this chat id and type up front. The same initData call is
     * repeated whenever the member list changes.
     */
    private void initAdapter() {
        mAdapter = new ChatMemberAdapter(this);
        mAdapter.initData(mChatId, mChatType);
        chat_info_member_gv.setAdapter(mAdapter);
        chat_info_member_gv.setOnItemClickListener(ChatInfoActivity.this);
    }

    /**
     * Type 1 hides every group-only section and keeps only the pin row of the settings block. Type
     * 2 shows all sections and all three setting rows.
     */
    private void setViewState() {
        if (mChatType == 1) {
            chat_info_more_member_tv.setVisibility(View.GONE);
            chat_info_group_basic_ll.setVisibility(View.GONE);
            chat_info_alias_ll.setVisibility(View.GONE);
            chat_info_bottom_rl.setVisibility(View.GONE);

            chat_info_setting_ll.setVisibility(View.VISIBLE);
            chat_info_no_disturbing_rl.setVisibility(View.GONE);
            chat_info_top_item_rl.setVisibility(View.VISIBLE);
            chat_info_keep_item_rl.setVisibility(View.GONE);

        } else if (mChatType == 2) {
            chat_info_group_basic_ll.setVisibility(View.VISIBLE);

            chat_info_setting_ll.setVisibility(View.VISIBLE);
            chat_info_alias_ll.setVisibility(View.VISIBLE);
            chat_info_bottom_rl.setVisibility(View.VISIBLE);

            chat_info_no_disturbing_rl.setVisibility(View.VISIBLE);
            chat_info_top_item_rl.setVisibility(View.VISIBLE);
            chat_info_keep_item_rl.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Group chats load every group field from the local databases, while any other type loads only
     * the pin switch. The title is set in both cases.
     */
    private void initViewData() {
        if (mChatType == 2) {
            showMoreMember();
            setGroupName();
            setGroupNotice();
            setShowManager();
            setNoDisturbing();
            setChatTop();
            setKeepGroup();
            setMemberAlias();
            setShowMemberName();
        } else {
            setChatTop();
        }
        setTitleText();
    }

    /**
     * A type 1 chat gets the plain title. Otherwise the stored member count fills the title
     * format; for example, 12 members gives the format filled with 12. A count of 0 or less keeps
     * the current title.
     */
    private void setTitleText(){
        if (mChatType == 1) {
            setActionbarTitle(getString(R.string.chat_info));
        } else {
            int size = IMGroupDBManager.getInstance().getMemberCount(AppData.getUid(), mChatId);
            if (size > 0) {
                setActionbarTitle(StringUtils.format(R.string.chat_info_title, size));
            }
        }
    }

    /**
     * For example, 51 stored members is above MAX_SIZE of 50, so the link shows; exactly 50
     * members hides it.
     */
    private void showMoreMember() {
        int size = IMGroupDBManager.getInstance().getMemberCount(AppData.getUid(), mChatId);
        if (size > MAX_SIZE) {
            chat_info_more_member_tv.setVisibility(View.VISIBLE);
        } else {
            chat_info_more_member_tv.setVisibility(View.GONE);
        }
    }

    /**
     * A null or empty stored name shows the unnamed placeholder instead.
     */
    private void setGroupName() {
        String groupName = IMGroupDBManager.getInstance().getGroupName(AppData.getUid(), mChatId);
        if (StringUtils.isNullOrEmpty(groupName)) {
            chat_info_group_name_tv.setText(getString(R.string.unnamed));
        } else {
            chat_info_group_name_tv.setText(groupName);
        }
    }

    /**
     * The stored notice is a JSON string whose notice field holds the text, and an empty setting
     * string skips parsing. With a notice, the title loses its vertical centring so it sits above
     * the content line, and the hint is hidden. Without one, the title is centred, the content is
     * cleared and hidden, and the hint shows.
     */
    private void setGroupNotice() {
        String setting = ChatSettingDBManager.getInstance().getNotice(AppData.getUid(), mChatId);
        JSONObject obj = StringUtils.isEmpty(setting) ? null : JsonUtils.toJsonObj(setting);
        String notice = obj != null ? obj.optString("notice") : null;
        if (!StringUtils.isNull(notice)) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mNoticeTitleView.getLayoutParams();
            params.removeRule(RelativeLayout.CENTER_VERTICAL);

            mNoticeContentView.setVisibility(View.VISIBLE);
            mNoticeContentView.setText(notice);
            mNoticeHintView.setVisibility(View.GONE);
        } else {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mNoticeTitleView.getLayoutParams();
            params.addRule(RelativeLayout.CENTER_VERTICAL);

            mNoticeContentView.setVisibility(View.GONE);
            mNoticeContentView.setText("");
            mNoticeHintView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The manager row appears only when the stored owner id equals the signed-in uid.
     */
    private void setShowManager() {
        int owner = IMGroupDBManager.getInstance().getOwner(AppData.getUid(), mChatId);
        if (owner == AppData.getUid()) {
            chat_info_group_manager_rl.setVisibility(View.VISIBLE);
        } else {
            chat_info_group_manager_rl.setVisibility(View.GONE);
        }
    }

    /**
     * The listener is detached while the switch is set from the database. This keeps the
     * programmatic change from reaching onCheckedChanged and sending a new mute request. The other
     * three switch setters follow the same pattern.
     */
    private void setNoDisturbing() {
        boolean isDnd = ChatSettingDBManager.getInstance().isDnd(AppData.getUid(), mChatId);
        chat_info_no_disturbing_sw.setOnCheckedChangeListener(null);
        chat_info_no_disturbing_sw.setChecked(isDnd);
        chat_info_no_disturbing_sw.setOnCheckedChangeListener(ChatInfoActivity.this);
    }

    /**
     * The stored top value is a timestamp: any value above 0 means the chat is pinned, and 0 means
     * it is not.
     */
    private void setChatTop() {
        long top = IMChatDBManager.getInstance().getTop(AppData.getUid(), mChatId);
        chat_info_top_item_sw.setOnCheckedChangeListener(null);
        chat_info_top_item_sw.setChecked(top > 0);
        chat_info_top_item_sw.setOnCheckedChangeListener(ChatInfoActivity.this);
    }

    private void setKeepGroup() {
        boolean keep = ChatSettingDBManager.getInstance().isKeep(AppData.getUid(), mChatId);
        chat_info_keep_item_sw.setOnCheckedChangeListener(null);
        chat_info_keep_item_sw.setChecked(keep);
        chat_info_keep_item_sw.setOnCheckedChangeListener(ChatInfoActivity.this);
    }

    private void setMemberAlias() {
        chat_info_group_alias_tv.setText(getMemberAlias());
    }

    private void setShowMemberName() {
        boolean showName = ChatSettingDBManager.getInstance().isShowMemberName(AppData.getUid(), mChatId);
        chat_info_group_show_name_sw.setOnCheckedChangeListener(null);
        chat_info_group_show_name_sw.setChecked(showName);
        chat_info_group_show_name_sw.setOnCheckedChangeListener(ChatInfoActivity.this);
    }

    /**
     * Falls back to the user's own nickname when the stored alias is empty. The alias dialog also
     * uses this value to decide whether the entered alias changed.
     */
    private String getMemberAlias() {
        String groupAlias = ChatSettingDBManager
                .getInstance().getAlias(AppData.getUid(), mChatId);
        if (!StringUtils.isEmpty(groupAlias))
            return groupAlias;
        else
            return AppData.getNickname();
    }

    /**
     * Only group chats ask the server. The reply arrives in onReceiveResult under code 61.
     */
    private void getGroupInfo() {
        if (mChatType == 2) {
            CommonGeneralReqData rdata = new CommonGeneralReqData();
            rdata.putString("gid", mChatId);
            API.msgApi(this, (byte) 61, rdata);
        }
    }

    /**
     * Requests this user's settings for the group, sending both the gid and the uid. The reply
     * arrives under code 60.
     */
    private void getGroupSetting() {
        if (mChatType == 2) {
            CommonGeneralReqData rdata = new CommonGeneralReqData();
            rdata.putString("gid", mChatId);
            rdata.putInt("uid", AppData.getUid());
            API.msgApi(this, (byte) 60, rdata);
        }
    }

    /**
     * Compares the server's member count with the member rows stored locally, and calls
     * deleteSession for this group on a mismatch. In the code 61 handler it runs before
     * checkGroupMember.
     */
    private void checkChatGroup(ChatGroup group) {
        if (mChatType == 2) {
            int count = IMMemberDBManager.getInstance().count(AppData.getUid(), mChatId);
            if (group.getMemberCount() != count) {
                AppData.deleteSession(2, mChatId);
            }
        }
    }

    /**
     * Starts a member download only for a group that AppData reports as needing sync.
     */
    private void checkGroupMember() {
        if (mChatType == 2 && AppData.needSync(2, mChatId)) {
            getGroupMember();
        }
    }

    /**
     * Requests one page of members starting at mMemberCount. The reply under code 54 may call this
     * again for the next page.
     */
    private void getGroupMember() {
        CommonGeneralReqData rdata = new CommonGeneralReqData();
        rdata.setStart(mMemberCount);
        rdata.putString("gid", mChatId);
        API.msgApi(this, (byte) 54, rdata);
    }

    /**
     * Without a stored group there is no icon to rebuild, so the quit is refused with a toast.
     * Otherwise the request carries a new icon built by AvatarCreator.quit from the group's
     * current icon JSON and the stored member ids. The loading dialog stays up until the code 56
     * reply.
     */
    private void quitGroup() {
        ChatGroup group = IMGroupDBManager.getInstance().getGroup(AppData.getUid(), mChatId);
        if (group == null) {
            showToast(R.string.chat_group_info_error);
            return;
        }

        showLoadingDialog(R.string.dispose_now);

        ArrayList<Integer> members = IMMemberDBManager.getInstance().getArrayList(AppData.getUid(), mChatId);
        CommonGeneralReqData rdata = new CommonGeneralReqData();
        rdata.putString("gid", mChatId);
        rdata.put("icon", AvatarCreator.quit(JsonUtils.toJsonArr(group.getIcon(), true), members));
        API.msgApi(this, (byte) 56, rdata);
    }

    /**
     * The first chain handles the navigation, QR and alias rows, and a second chain checks the
     * clear and quit rows. Because all the ids differ, at most one branch runs per click.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.chat_info_more_member_tv) {//更多成员
            Navigation.startChatGroupMoreMemberActivity(this, mChatId, RequestCode.CHAT_GROUP_MEMBER);
        } else if (v.getId() == R.id.chat_info_group_name_rl) {//修改群名称
            Navigation.startChatGroupRenameActivity(this, mChatId, RequestCode.CHAT_GROUP_RENAME);
        } else if (v.getId() == R.id.chat_info_group_qr_code_rl) {//二维码
            // The QR dialog is created once and reused. A missing stored group is replaced by an
            // empty ChatGroup so the dialog still opens.
            if (mQRDialog == null) {
                mQRDialog = new QRCodeDialog(this);
            }
            ChatGroup group = IMGroupDBManager.getInstance().getGroup(AppData.getUid(), mChatId);
            if (group == null)
                group = new ChatGroup();
            mQRDialog.show(group);
        } else if (v.getId() == R.id.chat_info_group_manager_rl) {//群管理
            Navigation.startChatGroupManagerActivity(this, RequestCode.CHAT_GROUP_MANAGER, mChatId);
        } else if (v.getId() == R.id.chat_info_group_notice_rl) {//群公告
            Navigation.startChatGroupNoticeActivity(this, RequestCode.CHAT_GROUP_NOTICE, mChatId);
        } else if (v.getId() == R.id.chat_info_group_alias_rl) {//群备注
            if (mAliasDialog == null)
                mAliasDialog = new AliasSettingDialog(this);
            // The dialog starts with the current alias, and a new value is sent only when it
            // differs from getMemberAlias. The value is kept in mAlias and the update type set to
            // 1, so the code 62 reply can save it.
            mAliasDialog.setText(getMemberAlias()).setListener(alias -> {
                String chatAlias = getMemberAlias();
                if (chatAlias == null || !chatAlias.equals(alias)) {
                    mUpdateType = 1;
                    mAlias = alias;
                    showLoadingDialog(R.string.setting_now);
                    UpdateGroupSettingReqData rdata = new UpdateGroupSettingReqData();
                    rdata.setGid(mChatId);
                    rdata.setAlias(alias);
                    API.msgApi(ChatInfoActivity.this, (byte) 62, rdata);
                }
            });
            mAliasDialog.show();
        } else if (v.getId() == R.id.chat_info_set_background_rl) {//聊天设置背景
            Navigation.startSettingChatBackgroundActivity(this, RequestCode.SETTING_CHAT_BACKGROUND, mChatId);
        } else if (v.getId() == R.id.chat_info_find_record_rl) {//查找聊天记录
            Navigation.startChatRecordSearchActivity(this, RequestCode.SEARCH_RECORD, mChatId, mChatType);
        }
        if (v.getId() == R.id.chat_info_clear_record_rl) { //清除聊天
            // The dialog texts are set only when it is first built, but the confirm action is set
            // again on every click. Confirming clears only the locally stored messages, then posts
            // event 1462 with this chat id.
            if (mClearDialog == null) {
                mClearDialog = new MessageDialog(this);
                mClearDialog.setTitleText(R.string.clean).setContent(R.string.clear_chat_record_hint).setConfirmBtn(R.string.clean).setCancelBtn(R.string.cancel);
            }
            mClearDialog.setOnDialogConfirmListener(() -> {
                IMMessageDBManager.getInstance().clearRecord(AppData.getUid(), mChatId);
                IMEvent event = new IMEvent();
                event.setId(1462);
                event.put("chatId", mChatId);
                EventBus.getDefault().post(event);
                showToast(R.string.clear_finish);
            });
            mClearDialog.show();
        } else if (v.getId() == R.id.chat_group_quit_tv) { //退出群聊
            if (mExitDialog == null) {
                mExitDialog = new MessageDialog(this);
            }
            // The quit dialog is reconfigured on each click, and confirming it runs quitGroup.
            mExitDialog.setTitleText(R.string.quit_chat_group).setContent(R.string.quit_chat_group_hint).setConfirmBtn(R.string.confirm).setCancelBtn(R.string.cancel).setOnDialogConfirmListener(this::quitGroup);
            mExitDialog.show();
        }
    }

    /**
     * Member ids -2 and -1 mark the action cells, and any other id opens that member's home page.
     * Inviting from a group passes the stored member ids, while a type 1 chat parses its chat id
     * as an integer to turn the chat into a group.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        ChatMember member = mAdapter.getItem(position);
        switch (member.getMid()) {
            case -2://移除成员
                Navigation.startChatGroupRemoveMemberActivity(this, mChatId, RequestCode.CHAT_GROUP_REMOVE_MEMBER);
                break;
            case -1://邀请成员
                if (mChatType == 2) {
                    ArrayList<Integer> members = IMMemberDBManager.getInstance().getArrayList(AppData.getUid(), mChatId);
                    Navigation.startSelectContactsActivity(this, mChatId, members, RequestCode.SELECT_CONTACTS);
                } else if (mChatType == 1) {
                    Navigation.startSingleToGroupActivity(this, NavValues.SINGLE_TO_GROUP, StringUtils.parseInt(mChatId), RequestCode.CREATE_CHAT_GROUP);
                }
                break;
            default://查看好友信息
                Navigation.startHomePageActivity(this, RequestCode.HOME_PAGE, member.getMid());
                break;
        }
    }

    /**
     * Show-name and pin changes are saved locally at once and posted with the chat id. Mute and
     * keep changes go to the server as request 62 and reach the database only in the reply
     * handler, which then resets the switch from the stored value.
     */
    @Override
    public void onCheckedChanged(SwitchButton btm, boolean isChecked) {
        if (btm.getId() == R.id.chat_info_group_show_name_sw) {//显示群成员名字
            ChatSettingDBManager.getInstance().updateShowName(AppData.getUid(), mChatId, isChecked);
            IMEvent event = new IMEvent();
            event.setId(1431);
            event.put("chatId", mChatId);
            event.put("show", isChecked);
            EventBus.getDefault().post(event);
        } else if (btm.getId() == R.id.chat_info_top_item_sw) {//聊天置顶
            // Pinning stores the current time, so a later pin gets a larger value. Unpinning
            // stores 0, which setChatTop reads as off.
            long top = isChecked ? System.currentTimeMillis() : 0;
            IMChatDBManager.getInstance().updateTop(AppData.getUid(), mChatId, top);
            IMEvent event = new IMEvent();
            event.setId(1445);
            event.put("chatId", mChatId);
            event.put("top", top);
            EventBus.getDefault().post(event);
        } else if (btm.getId() == R.id.chat_info_no_disturbing_sw) {//消息免打扰
            mUpdateType = 2;
            mMute = isChecked ? 1 : 0;
            showLoadingDialog(R.string.setting_now);
            UpdateGroupSettingReqData rdata = new UpdateGroupSettingReqData();
            rdata.setMute(mMute);
            rdata.setGid(mChatId);
            API.msgApi(ChatInfoActivity.this, (byte) 62, rdata);
        } else if (btm.getId() == R.id.chat_info_keep_item_sw) {
            mUpdateType = 3;
            mKeep = isChecked;
            showLoadingDialog(R.string.setting_now);
            UpdateGroupSettingReqData rdata = new UpdateGroupSettingReqData();
            rdata.setKeep(mKeep);
            rdata.setGid(mChatId);
            API.msgApi(ChatInfoActivity.this, (byte) 62, rdata);
        }
    }

    /**
     * Each reply is dispatched on the request code it was sent with. A failed reply shows the
     * server's description as a toast.
     */
    @Override
    public void onReceiveResult(int reqcode, BaseRespData result) {
        switch (reqcode) {
            case 61:
                if (result.isSuccess()) {
                    GetGroupInfoRespData rdata = (GetGroupInfoRespData) result;
                    // The member count check runs first, the group is cached before the views
                    // refresh, and checkGroupMember runs last because it may start a member
                    // download.
                    checkChatGroup(rdata.getGroup());
                    // insertOrIgnore ensures a settings row exists before the following update
                    // writes into it; the same pair appears in every settings write below.
                    ChatSettingDBManager.getInstance().insertOrIgnore(AppData.getUid(), mChatId);
                    ChatSettingDBManager.getInstance().updateNotice(AppData.getUid(), mChatId, rdata.getNotice());
                    Cache.getGroupRepository().put(rdata.getGroup());
                    setTitleText();
                    showMoreMember();
                    setGroupName();
                    setGroupNotice();
                    checkGroupMember();
                } else {
                    showToast(result.getDesc());
                }
                break;
            case 56:
                dismissLoadingDialog();
                if (result.isSuccess()) {
                    // A successful call whose result flag is false is still reported as a failed
                    // operation.
                    if (((ResultRespData) result).isResult()) {
                        // Removes the group's local data in turn: messages, group row, members and
                        // chat entry. It then posts event 1430 and closes with RESULT_OK for the
                        // caller.
                        IMMessageDBManager.getInstance().clearRecord(AppData.getUid(), mChatId);
                        IMGroupDBManager.getInstance().deleteGroup(AppData.getUid(), mChatId);
                        IMMemberDBManager.getInstance().clear(AppData.getUid(), mChatId);
                        IMChatDBManager.getInstance().deleteChat(AppData.getUid(), mChatId);

                        IMEvent event = new IMEvent();
                        event.setId(1430);
                        event.put("chatId", mChatId);
                        EventBus.getDefault().post(event);

                        setResult(RESULT_OK);
                        finish();
                    } else {
                        showToast(R.string.operation_failed);
                    }
                } else {
                    showToast(result.getDesc());
                }
                break;
            case 54:
                if (result.isSuccess()) {
                    GetGroupMemberRespData rdata = (GetGroupMemberRespData) result;
                    List<ChatMember> members = rdata.getList();

                    // The first page replaces the local member list, and later pages append to it.
                    if (mMemberCount == 0) {
                        IMMemberDBManager.getInstance().clear(AppData.getUid(), mChatId);
                    }
                    if (members != null)
                        IMMemberDBManager.getInstance().insertMemberList(AppData.getUid(), mChatId, members);

                    // Paging uses the local row count as the next start offset. For example, 30
                    // rows saved and a server count of 70 means the next request starts at 30. A
                    // page that adds no new rows ends the paging.
                    final int previous = mMemberCount;
                    mMemberCount = IMMemberDBManager.getInstance().count(AppData.getUid(), mChatId);
                    if (mMemberCount > previous && mMemberCount < rdata.getCount()) {
                        getGroupMember();
                    } else {
                        // Once paging stops, the group is marked synced and the grid reloads its
                        // members from the database.
                        AppData.setSyncOK(2, mChatId);
                        mAdapter.initData(mChatId, mChatType);
                        mAdapter.notifyDataSetChanged();
                    }
                } else {
                    showToast(result.getDesc());
                }
                break;
            case 62:
                dismissLoadingDialog();
                if (result.isSuccess()) {
                    if (((ResultRespData) result).isResult()) {
                        switch (mUpdateType) {
                            case 1://备注
                                // An empty alias is not written locally, even after a successful
                                // reply.
                                if (!StringUtils.isNullOrEmpty(mAlias)) {
                                    ChatSettingDBManager.getInstance().insertOrIgnore(AppData.getUid(), mChatId);
                                    ChatSettingDBManager.getInstance().updateAlias(AppData.getUid(), mChatId, mAlias);
                                    setMemberAlias();
                                }
                                break;
                            case 2://免打扰
                                ChatSettingDBManager.getInstance().insertOrIgnore(AppData.getUid(), mChatId);
                                ChatSettingDBManager.getInstance().updateMute(AppData.getUid(), mChatId, mMute);
                                // Re-reading the stored value moves the switch to the saved state
                                // without firing its listener.
                                setNoDisturbing();
                                break;
                            case 3://存入群聊
                                ChatSettingDBManager.getInstance().insertOrIgnore(AppData.getUid(), mChatId);
                                ChatSettingDBManager.getInstance().updateKeep(AppData.getUid(), mChatId, mKeep);
                                setKeepGroup();
                                break;
                        }
                    } else {
                        showToast(R.string.operation_failed);
                    }
                } else {
                    showToast(result.getDesc());
                }
                break;
            case 60:
                if (result.isSuccess()) {
                    GetGroupSettingRespData rdata = (GetGroupSettingRespData) result;
                    ChatSettingDBManager.getInstance().insertOrIgnore(AppData.getUid(), mChatId);
                    // The whole setting payload is stored in one call. The alias, mute and keep
                    // views are then refreshed from it.
                    ChatSettingDBManager.getInstance().updateSetting(AppData.getUid(), mChatId, rdata.getSetting());
                    setMemberAlias();
                    setNoDisturbing();
                    setKeepGroup();
                } else {
                    showToast(result.getDesc());
                }
                break;
        }
    }

    /**
     * The member and contact screens trigger a redraw whatever their result. Rename and notice
     * refresh only on RESULT_OK for a group. A successful conversion to a group passes RESULT_OK
     * back and closes this screen.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // CHAT_GROUP_REMOVE_MEMBER has the same value, so both member screens return here.
        if (requestCode == RequestCode.CHAT_GROUP_MEMBER) {
            mAdapter.notifyDataSetChanged();
        } else if (requestCode == RequestCode.SELECT_CONTACTS) {
            mAdapter.notifyDataSetChanged();
        } else if (requestCode == RequestCode.CHAT_GROUP_RENAME) {//修改群名
            if (resultCode == RESULT_OK && mChatType == 2)
                setGroupName();
        } else if (requestCode == RequestCode.CHAT_GROUP_NOTICE) {//群公告
            if (resultCode == RESULT_OK && mChatType == 2)
                setGroupNotice();
        }else if (requestCode == RequestCode.CREATE_CHAT_GROUP) {//当前聊天窗口单聊转群聊
            if (resultCode == RESULT_OK) {
                setResult(RESULT_OK);
                finish();
            }
        }
    }

    /**
     * Returns false when either id is null.
     */
    private boolean isThis(String chatId) {
        return chatId != null && mChatId != null && mChatId.equals(chatId);
    }

    /**
     * Member-change events for this group reload the adapter, the more-members link and the title.
     * The event's groupId value is compared with the chat id.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onIMEvent(IMEvent event) {
        switch (event.getId()) {
            case 1401:
            case 1426:
            case 1427:
            case 1428:
            case 1429:
                if (isThis(event.getString("groupId"))) {
                    mAdapter.initData(mChatId, mChatType);
                    mAdapter.notifyDataSetChanged();

                    showMoreMember();
                    setTitleText();
                }
                break;
            case 1425://群主转让
                if (isThis(event.getString("groupId"))) {
                    // An owner change updates the adapter and re-checks whether the manager row
                    // should show.
                    mAdapter.updateOwner(mChatId);
                    mAdapter.notifyDataSetChanged();
                    setShowManager();
                }
                break;
        }
    }

    /**
     * Event 2001 only redraws the grid with the adapter's current data.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUserEvent(UserEvent event) {
        switch (event.getId()) {
            case 2001:
                mAdapter.notifyDataSetChanged();
                break;
        }
    }

    /**
     * Event 501 only redraws the grid; the member list is not reloaded.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCacheEvent(CacheEvent event) {
        switch (event.getId()) {
            case 501:
                mAdapter.notifyDataSetChanged();
                break;
        }
    }

    /**
     * The friend's integer user id is turned into a string before comparing it with the chat id.
     * Only a chat whose id equals that user id closes.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFriendEvent(FriendEvent event) {
        switch (event.getId()) {
            case 1104:
                if (isThis(String.valueOf(event.getInt("userId")))) {
                    silentlyFinish();
                }
                break;
        }
    }

    /**
     * Dismisses every dialog that was created so none stays attached to the finishing activity. It
     * also unregisters from the bus that onCreate joined.
     */
    @Override
    protected void onDestroy() {
        if (mAliasDialog != null) {
            mAliasDialog.dismiss();
            mAliasDialog = null;
        }
        if (mQRDialog != null) {
            mQRDialog.dismiss();
            mQRDialog = null;
        }
        if (mClearDialog != null) {
            mClearDialog.dismiss();
            mClearDialog = null;
        }
        if (mExitDialog != null) {
            mExitDialog.dismiss();
            mExitDialog = null;
        }
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

}
