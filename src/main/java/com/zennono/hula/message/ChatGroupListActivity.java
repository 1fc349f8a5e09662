/*
 * Shows a list of saved groups with pull-to-refresh and automatic load-more; each page is fetched
 * with action 59. Three flags run the paging: mRequesting allows one request at a time, mFromStart
 * decides whether the next reply replaces or extends the list, and mHaveMore stops further
 * load-more requests. Each onStart reloads from the first page, while EventBus events 501, 2001
 * and 2002 only redraw the rows already held.
 */
package com.zennono.hula.message;

import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.zennono.hula.core.api2.API;
import com.zennono.hula.core.api2.HttpReceiver;
import com.zennono.hula.core.data.BaseRespData;
import com.zennono.hula.core.data.GeneralReqData;
import com.zennono.hula.core.data.GetGroupListRespData;
import com.zennono.hula.core.db.model.SavedGroup;
import com.zennono.hula.core.event.CacheEvent;
import com.zennono.hula.core.event.UserEvent;
import com.zennono.hula.core.ui.base.BaseActivity;
import com.zennono.hula.core.ui.widgets.EmptyTipView;
import com.zennono.hula.core.ui.widgets.swipe2.XSwipeLayout;
import com.zennono.hula.core.ui.widgets.swipe2.XSwipeLoadMoreListener;
import com.zennono.hula.core.ui.widgets.swipe2.XSwipeRefreshListener;
import com.zennono.hula.message.adapter.ChatGroupListAdapter;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 我的群列表
 */
public class ChatGroupListActivity extends BaseActivity implements HttpReceiver, XSwipeRefreshListener, XSwipeLoadMoreListener {

    private EmptyTipView mTipView;
    private XSwipeLayout mSwipeLayout;
    private RecyclerView mRecyclerView;
    private ChatGroupListAdapter mAdapter;

    /**
     * True from getData until the action 59 reply, whether it succeeds or fails; every entry point
     * checks it before requesting.
     */
    private boolean mRequesting;
    /**
     * Cleared by an empty page or when the list grows past the server's count; every reload from
     * the start sets it again.
     */
    private boolean mHaveMore = true;
    /**
     * Set before a reload and cleared once the reply has emptied the adapter, so the next reply
     * appends.
     */
    private boolean mFromStart = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
        setContentView(R.layout.activity_saved_group_list_layout);
        initView();
        initList();
        initActionBar(true, R.string.chat_group);
    }

    private void initView() {
        mTipView = findView(R.id.common_empty_tip_view);
        mTipView.setEmptyText(R.string.empty_saved_group_list_tip);
        mSwipeLayout = findView(R.id.swipe_layout);
        mRecyclerView = findView(R.id.swipe_content_view);
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        mSwipeLayout.setRefreshEnabled(true);
        mSwipeLayout.setLoadMoreEnabled(true);
        mSwipeLayout.setRefreshListener(this);
        mSwipeLayout.setLoadMoreListener(this);
        // Reaching the end of the list calls onSwipeLoadMore, which the paging flags then gate.
        mSwipeLayout.setAutoLoadMoreEnabled(true);
        mSwipeLayout.setOverScrollDragEnabled(true);
        mSwipeLayout.setOverScrollEnabled(true);
    }

    private void initList() {
        mAdapter = new ChatGroupListAdapter(this);
        mRecyclerView.setAdapter(mAdapter);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Reloads from the first page on every return to the screen, unless a request is in flight.
        if (!mRequesting) {
            mFromStart = true;
            mHaveMore = true;
            getData();
        }
    }

    private void getData() {
        mRequesting = true;
        GeneralReqData data = GeneralReqData.newInstance();
        // The offset is 0 for a reload and otherwise the number of rows held: with 20 rows loaded,
        // the next page starts at 20.
        data.setStart(mFromStart ? 0 : mAdapter.getItemCount());
        API.msgApi(this, (byte) 59, data);
    }

    @Override
    public void onSwipeRefresh() {
        if (!mRequesting) {
            mFromStart = true;
            mHaveMore = true;
            getData();
        }
    }

    @Override
    public void onSwipeLoadMore() {
        if (!mRequesting) {
            if (mHaveMore) {
                mFromStart = false;
                getData();
            } else {
                showToast(R.string.no_next_page);
                mSwipeLayout.stopLoadMore();
            }
        }
    }

    @Override
    public void onReceiveResult(int action, BaseRespData data) {
        switch (action) {
            case 59 :
                // The guard and both spinners are released before the code check, so a failed
                // request can be retried.
                mRequesting = false;
                mSwipeLayout.stopRefresh();
                mSwipeLayout.stopLoadMore();
                // Success is judged by code 1000 here; any other code leaves the list untouched
                // and shows the server's description.
                if (data.getCode() == 1000) {
                    GetGroupListRespData respData = (GetGroupListRespData) data;
                    List<SavedGroup> list = respData.getList();
                    // The list is cleared only when the reply arrives, so the old rows stay
                    // visible during a refresh.
                    if (mFromStart) {
                        mFromStart = false;
                        mAdapter.clearList();
                    }
                    if (!list.isEmpty()) mAdapter.addList(list);
                    else mHaveMore = false;
                    // Only a strictly larger total ends paging: with a count of 20 and 20 rows
                    // held, mHaveMore stays true until the next page comes back empty.
                    if (mAdapter.getItemCount() > respData.getCount()) mHaveMore = false;
                    mAdapter.notifyDataSetChanged();
                    // Shows the empty tip when the adapter has no rows after the update.
                    mTipView.checkEmpty(mAdapter.getItemCount());
                } else showToast(data.getDesc());
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCacheEvent(CacheEvent event) {
        switch (event.getId()) {
            case 501 :
                // Only redraws; no new page is requested.
                mAdapter.notifyDataSetChanged();
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUserEvent(UserEvent event) {
        switch (event.getId()) {
            case 2001 :
            case 2002 :
                mAdapter.notifyDataSetChanged();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

}
