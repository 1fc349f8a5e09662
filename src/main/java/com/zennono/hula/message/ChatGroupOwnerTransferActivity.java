/*
 * Lets the user pick a member of a chat group to become its new owner; the group id comes from the
 * "group_id" extra, or from saved state after recreation. The adapter is first filled from local
 * data for that group. A user-repository checkList pass then refreshes it, and later EventBus
 * cache, user and broadcast events redraw single items or the whole list. Typing in the search bar
 * filters the adapter, and the index bar scrolls to a tag's first row. Tapping a member opens a
 * confirm dialog, and confirming sends command 58. A successful reply stores the new owner and
 * icon locally, posts IMEvent 1424 and finishes with RESULT_OK.
 */
package com.zennono.hula.message;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.zennono.hula.core.App;
import com.zennono.hula.core.AppData;
import com.zennono.hula.core.api2.API;
import com.zennono.hula.core.api2.HttpReceiver;
import com.zennono.hula.core.cache.Cache;
import com.zennono.hula.core.data.BaseRespData;
import com.zennono.hula.core.data.ChatGroupResultRespData;
import com.zennono.hula.core.data.CommonGeneralReqData;
import com.zennono.hula.core.db.mgt.IMGroupDBManager;
import com.zennono.hula.core.event.BroadcastEvent;
import com.zennono.hula.core.event.CacheEvent;
import com.zennono.hula.core.event.IMEvent;
import com.zennono.hula.core.event.UserEvent;
import com.zennono.hula.core.simple.SimpleOnItemClickListener;
import com.zennono.hula.core.simple.SimpleTextChangedListener;
import com.zennono.hula.core.tools.AvatarCreator;
import com.zennono.hula.core.ui.base.BaseActivity;
import com.zennono.hula.core.ui.widgets.MessageDialog;
import com.zennono.hula.core.ui.widgets.SlideIndexBar;
import com.zennono.hula.core.utils.CompatUtils;
import com.zennono.hula.core.utils.JsonUtils;
import com.zennono.hula.core.utils.ScreenUtils;
import com.zennono.hula.core.utils.StringUtils;
import com.zennono.hula.message.adapter.ChatGroupTransferAdapter;
import com.zennono.hula.message.item.MemberItem;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;

public class ChatGroupOwnerTransferActivity extends BaseActivity implements HttpReceiver, SimpleOnItemClickListener, SlideIndexBar.OnIndexChangeListener {

    private EditText mSearchView;
    private RecyclerView mRecyclerView;
    private TextView mEmptyView;
    private LinearLayoutManager mLayoutManager;

    private ChatGroupTransferAdapter mAdapter;
    private String mGroupId;
    /**
     * Set by transfer and read back in onReceiveResult, so the reply persists exactly the owner
     * and icon that were sent in the request.
     */
    private int mOwner;
    private JSONArray mIcon;
    private MessageDialog mTransferDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration lasts the activity's lifetime; the matching unregister is in onDestroy.
        EventBus.getDefault().register(this);
        setContentView(R.layout.activity_chat_group_transfer_layout);
        initActionBar(true, R.string.select_new_owner);
        // Must run before initAdapter, because adapter loading and checkList both use mGroupId.
        getBundle(savedInstanceState);
        initView();
        initAdapter();
        // Runs after initAdapter because it passes the adapter's temp list to the repository.
        checkList();
    }

    private void initView() {
        mSearchView = (EditText) findView(R.id.common_search_bar_et);
        mRecyclerView = (RecyclerView) findView(R.id.chat_group_transfer_list_rv);
        mEmptyView = (TextView) findView(R.id.chat_group_transfer_empty_tv);
        SlideIndexBar mIndexBar = (SlideIndexBar) findView(R.id.chat_group_transfer_index_bar);
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        mLayoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(mLayoutManager);
        mIndexBar.setOnIndexChangeListener(this);
        mIndexBar.setTextSize(ScreenUtils.dipToPx(this, 12.0F));
        mIndexBar.setTextColor(ContextCompat.getColor(this, R.color.colorMajor));
        mIndexBar.setBackground2(ContextCompat.getColor(this, R.color.black_30));
        mIndexBar.bind((TextView) findView(R.id.view_common_index_tip));
        mSearchView.addTextChangedListener(new SimpleTextChangedListener() {

            @Override
            public void afterTextChanged(Editable s) {
                // Trimming makes a whitespace-only query count as empty, which clears the search
                // and restores the full list.
                final String key = mSearchView.getText().toString().trim();
                if (StringUtils.isNullOrEmpty(key)) {
                    mAdapter.clearSearch();
                    mAdapter.notifyDataSetChanged();
                    mEmptyView.setVisibility(View.GONE);
                } else {
                    // A false result means nothing matched; the adapter is still notified so old
                    // results disappear, and the empty view then shows the query.
                    final boolean success = mAdapter.search(key);
                    if (success) {
                        mEmptyView.setVisibility(View.GONE);
                        mAdapter.notifyDataSetChanged();
                    } else {
                        mAdapter.notifyDataSetChanged();
                        mEmptyView.setVisibility(View.VISIBLE);
                        setEmptyText(key);
                    }
                }
            }
        });
    }

    private void getBundle(Bundle savedInstanceState) {
        // Saved state takes priority over the intent, so a recreated activity keeps the group it
        // was opened for.
        if (savedInstanceState == null) {
            mGroupId = getIntent().getStringExtra("group_id");
        } else {
            mGroupId = savedInstanceState.getString("group_id");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putString("group_id", mGroupId);
        super.onSaveInstanceState(outState);
    }

    private void initAdapter() {
        mAdapter = new ChatGroupTransferAdapter(this, this);
        mAdapter.initData(mGroupId);
        mRecyclerView.setAdapter(mAdapter);
    }

    private void checkList() {
        // When the repository reports success, the adapter rebuilds its list for the group and
        // redraws; on failure the current list stays as it is.
        Cache.getUserRepository().checkList(success -> {
            if (success) {
                mAdapter.refreshList(mGroupId);
                mAdapter.notifyDataSetChanged();
            }
        }, mAdapter.getTempList());
    }

    private void setEmptyText(String key) {
        // The key is wrapped in the high_light_text string, inserted into
        // search_text_result_empty, and then rendered as HTML by CompatUtils.setHtml.
        String s = getString(R.string.high_light_text, key);
        String text = StringUtils.format(R.string.search_text_result_empty, s);
        CompatUtils.setHtml(mEmptyView, text);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCacheEvent(CacheEvent event) {
        // Only event 501 is handled, and the adapter null check covers events that arrive before
        // initAdapter has run.
        if (event.getId() == 501 && mAdapter != null) {
            final int uid = event.getInt("userId");
            mAdapter.refreshItem(mGroupId, uid);
            mAdapter.notifyDataSetChanged();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUserEvent(UserEvent event) {
        final int uid;
        switch (event.getId()) {
            case 2001:
            case 2002:
                uid = event.getInt("userId");
                // Events 2001 and 2002 are handled the same way; a uid of zero or less is ignored.
                if (uid > 0) {
                    mAdapter.updateItem(mGroupId, uid);
                    mAdapter.notifyDataSetChanged();
                }
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBroadcastEvent(BroadcastEvent event) {
        if (event.getId() == 401) {
            // Only event 401 with connected set to true re-runs checkList; a disconnect changes
            // nothing.
            if (event.getBoolean("connected")) {
                checkList();
            }
        }
    }

    @Override
    public void onIndexChanged(int index, String tag) {
        // Index 0 scrolls to the top through a post to the list. Other tags are looked up, and a
        // negative position (tag not found) leaves the scroll unchanged.
        if (index == 0) {
            mRecyclerView.post(() -> mLayoutManager.scrollToPositionWithOffset(0, 0));
        } else {
            final int position = mAdapter.getPosition(tag);
            if (position >= 0) {
                mLayoutManager.scrollToPositionWithOffset(position, 0);
            }
        }
    }

    @Override
    public void onItemClick(int position) {
        final MemberItem item = mAdapter.getItem(position);
        // The dialog is built once and reused. Its text and confirm listener are reset on every
        // tap, so confirming always transfers to the member tapped last.
        if (mTransferDialog == null) {
            mTransferDialog = new MessageDialog(this);
            mTransferDialog.setCancelBtn(R.string.cancel);
            mTransferDialog.setConfirmBtn(R.string.confirm);
        }
        mTransferDialog.setContent(StringUtils.format(R.string.transfer_chat_group_hint, item.getName()))
                .setOnDialogConfirmListener(() -> transfer(item.getUid()));
        mTransferDialog.show();
    }

    private void transfer(int uid) {
        // The chosen uid is kept in mOwner so the reply handler can store it.
        mOwner = uid;
        showLoadingDialog(R.string.dispose_now);
        String json = IMGroupDBManager.getInstance().getGroupIcon(AppData.getUid(), mGroupId);
        JSONArray array = JsonUtils.toJsonArr(json);
        // The stored icon JSON for this user and group is parsed, and AvatarCreator.transfer
        // derives the icon array sent with the new owner uid.
        mIcon = AvatarCreator.transfer(array, mOwner);
        CommonGeneralReqData data = new CommonGeneralReqData();
        data.putString("gid", mGroupId);
        data.putInt("muid", mOwner);
        data.put("icon", mIcon);
        // The reply arrives in onReceiveResult as command 58.
        API.msgApi(this, (byte) 58, data);
    }

    @Override
    public void onReceiveResult(int cmd, BaseRespData data) {
        if (cmd == 58) {
            // The loading dialog shown by transfer is closed on both success and failure.
            dismissLoadingDialog();
            if (data.isSuccess()) {
                ChatGroupResultRespData item = (ChatGroupResultRespData) data;
                App.getApp(this).onChannelMessages(false, item.getList());
                IMGroupDBManager.getInstance().setOwner(AppData.getUid(), mGroupId, mOwner);
                // A null icon is stored as an empty string rather than null.
                final String icon = mIcon == null ? "" : mIcon.toString();
                IMGroupDBManager.getInstance().setIcon(AppData.getUid(), mGroupId, icon);
                // Listeners of IMEvent 1424 receive the group id and the new owner uid.
                IMEvent oe = new IMEvent();
                oe.setId(1424);
                oe.put("groupId", mGroupId);
                oe.put("owner", mOwner);
                EventBus.getDefault().post(oe);
                setResult(RESULT_OK);
                silentlyFinish();
            } else {
                showToast(data.getDesc());
            }
        }
    }

    @Override
    protected void onDestroy() {
        // The dialog is dismissed and dropped before destruction so it does not outlive the
        // activity window.
        if (mTransferDialog != null) {
            mTransferDialog.dismiss();
            mTransferDialog = null;
        }
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
