/*
 * Lists a group's members so the user can pick some and remove them from the group. The search box
 * filters the adapter, and tapping a row toggles its selection. The text menu is shown only while
 * at least one row is selected. The menu click sends command 53 with the picked ids and a
 * recomputed group icon, and stores both in fields. When the server confirms, onReceiveResult
 * applies the same change to the local member, icon and count records, then posts an IMEvent and
 * finishes with RESULT_OK. Event subscriptions are registered in onCreate and dropped in
 * onDestroy; while registered, they refresh rows when users or the connection change.
 */
package com.zennono.hula.message;

import android.os.Bundle;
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
import com.zennono.hula.core.db.mgt.IMMemberDBManager;
import com.zennono.hula.core.event.BroadcastEvent;
import com.zennono.hula.core.event.CacheEvent;
import com.zennono.hula.core.event.IMEvent;
import com.zennono.hula.core.event.UserEvent;
import com.zennono.hula.core.simple.SimpleOnItemClickListener;
import com.zennono.hula.core.simple.SimpleTextChangedListener;
import com.zennono.hula.core.tools.AvatarCreator;
import com.zennono.hula.core.ui.base.BaseActivity;
import com.zennono.hula.core.utils.CompatUtils;
import com.zennono.hula.core.utils.JsonUtils;
import com.zennono.hula.core.utils.StringUtils;
import com.zennono.hula.message.adapter.ChatMemberListAdapter;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;

public class ChatGroupMemberListActivity extends BaseActivity implements HttpReceiver, SimpleOnItemClickListener {

	/**
	 * Every database and adapter call is keyed on this group id, taken from the "group_id" extra
	 * or restored from saved state.
	 */
	private String mGroupId;

	private EditText mSearchView;
	private LinearLayoutManager mLayoutManager;
	private RecyclerView mRecyclerView;
	private ChatMemberListAdapter mAdapter;
	private TextView mEmptyView;
	/**
	 * mIcon and mMembers are filled in onMenuItemClick before the request and read again in
	 * onReceiveResult, so the local update matches exactly what was sent.
	 */
	private JSONArray mIcon;
	private List<Integer> mMembers;

	@Override
	protected void onCreate(Bundle state) {
		super.onCreate(state);
		EventBus.getDefault().register(this);
		setContentView(R.layout.activity_chat_group_remove_member_layout);
		initActionBar(true, R.string.chat_member);
		createTextMenu(R.string.delete);
		// Must run before initAdapter and checkList, which both read mGroupId.
		getBundle(state);
		initView();
		initAdapter();
		// Runs after initAdapter because the callback and its argument use mAdapter.
		checkList();
	}

    private void getBundle(Bundle state) {
        // A null state means a fresh launch, so the id comes from the intent rather than the saved
        // bundle.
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
		mSearchView = findView(R.id.common_search_bar_et);
		mRecyclerView = findView(R.id.chat_group_remove_member_list_rv);
		mEmptyView = findView(R.id.chat_group_remove_member_empty_tv);
		mLayoutManager = new LinearLayoutManager(this);
		mRecyclerView.setLayoutManager(mLayoutManager);
		mRecyclerView.setHasFixedSize(true);
		mSearchView.addTextChangedListener(new SimpleTextChangedListener() {

			@Override
			public void afterTextChanged(Editable s) {
				// Trimmed, so a query of only spaces counts as empty and clears the search instead
				// of filtering.
				String text = mSearchView.getText().toString().trim();
				if (StringUtils.isNullOrEmpty(text)) {
					mAdapter.clearSearch();
					mAdapter.notifyDataSetChanged();
					mEmptyView.setVisibility(View.GONE);
				} else if (mAdapter.search(text)) {
					mEmptyView.setVisibility(View.GONE);
					mAdapter.notifyDataSetChanged();
				} else {
					mAdapter.notifyDataSetChanged();
					mEmptyView.setVisibility(View.VISIBLE);
					setEmptyText(text);
				}
			}
		});
	}
	
	private void initAdapter() {
		mAdapter = new ChatMemberListAdapter(this, this);
		mAdapter.initData(mGroupId);
		mRecyclerView.setAdapter(mAdapter);
	}
	
	private void checkList() {
		// The adapter's temp list is checked, and the list is rebuilt from the group only when the
		// callback reports a change.
		Cache.getUserRepository().checkList(changed -> {
            if (changed) {
                mAdapter.refreshList(mGroupId);
                mAdapter.notifyDataSetChanged();
            }
        }, mAdapter.getTempList());
	}

	private void setEmptyText(String text) {
		// The query is wrapped in the highlight string, placed in the empty-result text and
		// rendered as HTML.
		String key = getString(R.string.high_light_text, text);
		String result = StringUtils.format(R.string.search_text_result_empty, key);
		CompatUtils.setHtml(mEmptyView, result);
	}
	
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onCacheEvent(CacheEvent event) {
		switch (event.getId()) {
		case 501:
			// Registration happens first in onCreate, so this guards an event that arrives before
			// initAdapter has set the adapter.
			if (mAdapter != null) {
				int uid = event.getInt("userId");
				mAdapter.refreshItem(mGroupId, uid);
				mAdapter.notifyDataSetChanged();
			}
			break;
		}
	}
	
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onUserEvent(UserEvent event) {
		switch (event.getId()) {
		case 2001:
		case 2002:
			int uid = event.getInt("userId");
			// Only positive user ids update a row, so an event without a usable id is ignored.
			if (uid > 0) {
				mAdapter.updateItem(mGroupId, uid);
				mAdapter.notifyDataSetChanged();
			}
			break;
		}
	}
	
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onBroadcastEvent(BroadcastEvent event) {
		switch (event.getId()) {
		case 401:
			// The list is checked again only when the broadcast reports a connection, not on
			// disconnect.
			if (event.getBoolean("connected")) {
				checkList();
			}
			break;
		}
	}

	@Override
	public void onItemClick(int position) {
		mAdapter.toggle(position);
		mAdapter.notifyDataSetChanged();
		if (mAdapter.getSelectedCount() > 0) {
			setMenuVisible(true);
		} else {
			setMenuVisible(false);
		}
	}
	
	@Override
    public void onMenuItemClick() {
        mMembers = mAdapter.getSelectedList();
        // The member ids stored for this group, the stored icon and the ids being removed go to
        // AvatarCreator.remove to build the icon sent with the request.
        ArrayList<Integer> tempList = IMMemberDBManager.getInstance().getArrayList(AppData.getUid(), mGroupId);
        JSONArray icon = JsonUtils.toJsonArr(IMGroupDBManager.getInstance().getGroupIcon(AppData.getUid(), mGroupId));
        mIcon = AvatarCreator.remove(icon, mMembers, tempList);

        showLoadingDialog(R.string.delete_now);
        CommonGeneralReqData buildData = new CommonGeneralReqData();
        buildData.putString("gid", mGroupId);
        buildData.put("member", new JSONArray(mMembers));
        buildData.put("icon", mIcon);
        // The reply arrives in onReceiveResult under cid 53.
        API.msgApi(this, (byte) 53, buildData);
    }

	@Override
	public void onReceiveResult(int cid, BaseRespData response) {
		switch (cid) {
		case 53:
			dismissLoadingDialog();
			// Any code other than 1000 shows the server's description; only 1000 leads to the cast
			// and the isResult check.
			if (response.getCode() != 1000) {
			    showToast(response.getDesc());
			} else {
                ChatGroupResultRespData data = (ChatGroupResultRespData) response;
                if (data.isResult()) {
                    if (mMembers != null) {
                        IMMemberDBManager.getInstance().deleteList(AppData.getUid(), mGroupId, mMembers);
                    }
                    if (mIcon != null) {
                        IMGroupDBManager.getInstance().updateGroupIcon(AppData.getUid(), mGroupId, mIcon.toString());
                    }
                    // 群成员更新时人数也要相应做变化
                    int memberCount = IMGroupDBManager.getInstance().getMemberCount(AppData.getUid(), mGroupId);
                    // Clamped at zero, so for example 10 stored minus 3 removed gives 7, while 2
                    // stored minus 3 removed gives 0 instead of -1.
                    memberCount = Math.max(0, memberCount - mMembers.size());
                    IMGroupDBManager.getInstance().updateMemberCount(AppData.getUid(), mGroupId, memberCount);
                    IMEvent event = new IMEvent();
                    event.setId(1426);
                    event.put("groupId", mGroupId);
                    EventBus.getDefault().post(event);
                    
                    App app = App.getApp(this);
                    // The list returned by the server goes to the app's channel-message handler
                    // before the screen closes.
                    app.onChannelMessages(false, data.getList());
                    setResult(RESULT_OK);
                    finish();
                } else {
                    showToast(R.string.operation_failed);
                }
            }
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
