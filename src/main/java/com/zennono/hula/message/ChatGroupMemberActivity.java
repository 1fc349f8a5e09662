/*
 * Shows the members of one chat group in a five-column grid with a search box that filters it. The
 * group id comes from the "group_id" extra or saved state, and the group is loaded from the local
 * database for the current user; it supplies the owner flag for the adapter and the member count
 * in the title. After setup, checkList asks the user cache about every listed user and reloads the
 * list when its callback gets true. EventBus event 501 and events 2001/2002 refresh a single row,
 * and event 401 reruns the check.
 */
package com.zennono.hula.message;

import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.zennono.hula.core.AppData;
import com.zennono.hula.core.cache.Cache;
import com.zennono.hula.core.db.mgt.IMGroupDBManager;
import com.zennono.hula.core.db.model.ChatGroup;
import com.zennono.hula.core.event.BroadcastEvent;
import com.zennono.hula.core.event.CacheEvent;
import com.zennono.hula.core.event.UserEvent;
import com.zennono.hula.core.simple.SimpleTextChangedListener;
import com.zennono.hula.core.ui.base.BaseActivity;
import com.zennono.hula.core.ui.widgets.xview.GridSpaceDecoration;
import com.zennono.hula.core.utils.CompatUtils;
import com.zennono.hula.core.utils.ScreenUtils;
import com.zennono.hula.core.utils.StringUtils;
import com.zennono.hula.message.adapter.ChatGroupMemberAdapter;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 聊天群成员
 */
public class ChatGroupMemberActivity extends BaseActivity {

    private TextView mEmptyView;
    private EditText mSearchEditText;
    private RecyclerView mRecyclerView;

    private ChatGroup mGroup;
    private String mGroupId;
    private ChatGroupMemberAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
        setContentView(R.layout.activity_chat_group_more_member_layout);
        initActionBar(true, R.string.chat_group_member);
        // Runs before initAdapter and setTitle, which both read mGroupId and mGroup.
        getBundle(savedInstanceState);
        initView();
        initAdapter();
        // Needs the adapter from initAdapter, because it passes the adapter's user list to the
        // cache.
        checkList();
        setTitle();
    }

    private void getBundle(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            mGroupId = savedInstanceState.getString("group_id");
        } else {
            mGroupId = getIntent().getStringExtra("group_id");
        }

        IMGroupDBManager dbManager = IMGroupDBManager.getInstance();
        // Null when the database has no such group for this user; initAdapter then treats the user
        // as a non-owner, and setTitle uses a count of 0.
        mGroup = dbManager.getGroup(AppData.getUid(), mGroupId);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putString("group_id", mGroupId);
        super.onSaveInstanceState(outState);
    }

    private void initView() {
        mSearchEditText = findView(R.id.common_search_bar_et);
        mRecyclerView = findView(R.id.chat_group_more_member_gv);
        mEmptyView = findView(R.id.chat_group_more_member_empty_tv);
        // Five members per row.
        GridLayoutManager mManager = new GridLayoutManager(this, 5);
        mRecyclerView.setLayoutManager(mManager);
        mRecyclerView.setHasFixedSize(true);
        // An 8 dp gap, converted to pixels for the grid decoration.
        int space = ScreenUtils.dipToPx(this, 8);
        GridSpaceDecoration itemDecoration = new GridSpaceDecoration(space);
        mRecyclerView.addItemDecoration(itemDecoration);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());

        mSearchEditText.addTextChangedListener(new SimpleTextChangedListener() {
            @Override
            public void afterTextChanged(Editable s) {
                String text = mSearchEditText.getText().toString();
                // Empty text clears the filter and hides the empty view; otherwise search reports
                // whether anything matched, and no match shows the empty view with the query.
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

    private void setEmptyText(String searchText) {
        // The query is first wrapped by high_light_text, then placed in the result message, and
        // the whole text is rendered as HTML so the highlight appears.
        searchText = getString(R.string.high_light_text, searchText);
        String desc = StringUtils.format(R.string.search_text_result_empty, searchText);
        CompatUtils.setHtml(mEmptyView, desc);
    }

    private void initAdapter() {
        mAdapter = new ChatGroupMemberAdapter(this);
        // The owner flag is true only when the group loaded and its owner equals the current uid.
        mAdapter.initData(mGroupId, mGroup != null && mGroup.getOwner() == AppData.getUid());
        mRecyclerView.setAdapter(mAdapter);
    }

    private void setTitle() {
        int count = mGroup == null ? 0 : mGroup.getMemberCount();
        String title = getString(R.string.chat_group_member);
        // The count is shown only above 1: 5 members give the title plus "(5)", while 0 or 1 give
        // the bare title.
        setActionbarTitle(title + (count > 1 ? "(" + count + ")" : ""));
    }

    private void checkList() {
        final ChatGroupMemberActivity activity = this;
        // Only a true result reloads every row for mGroupId; false leaves the grid as it is.
        Cache.getUserRepository().checkList(result -> {
            if (result) {
                activity.mAdapter.refreshList(mGroupId);
                activity.mAdapter.notifyDataSetChanged();
            }
        }, mAdapter.getUserList());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCacheEvent(CacheEvent event) {
        switch (event.getId()) {
            case 501 :
                if (mAdapter != null) {
                    // Refreshes only the row of the user named in the event.
                    int userId = event.getInt("userId");
                    mAdapter.refreshItem(mGroupId, userId);
                    mAdapter.notifyDataSetChanged();
                }
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUserEvent(UserEvent event) {
        switch (event.getId()) {
            case 2001 :
            case 2002 :
                int userId = event.getInt("userId");
                // Events without a positive userId are ignored.
                if (userId > 0) {
                    mAdapter.updateItem(mGroupId, userId);
                    mAdapter.notifyDataSetChanged();
                }
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBroadcastEvent(BroadcastEvent event) {
        switch (event.getId()) {
            case 401 :
                // The cache check runs again only when the event's connected flag is true.
                if (event.getBoolean("connected")) checkList();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // Paired with the register in onCreate, so no events reach this activity after it is
        // destroyed.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

}
