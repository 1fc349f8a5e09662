/*
 * Shows the current user's dynamic-message list, with paged loading at the bottom, tap to open the
 * related moment, long-press delete and a clear-all menu. onCreate registers with EventBus, and
 * onDestroy unregisters it. While open, the page reacts to new-message events 1002/1003 and cache
 * events 501/502. Opening the page and some list changes mark messages read and post event 1004 so
 * other screens can refresh their red dot. showEmptyView computes mMenuVisible, and setMenuVisible
 * then applies it, so the first call must come before the second.
 */
package com.zennono.hula.discover.moments;

import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.zennono.hula.core.AppData;
import com.zennono.hula.core.db.mgt.DMessageDBManager;
import com.zennono.hula.core.db.model.DMExtend;
import com.zennono.hula.core.db.model.DMessage;
import com.zennono.hula.core.event.CacheEvent;
import com.zennono.hula.core.event.DynamicEvent;
import com.zennono.hula.core.simple.SimpleOnItemClickListener;
import com.zennono.hula.core.simple.SimpleOnItemLongClickListener;
import com.zennono.hula.core.ui.base.BaseActivity;
import com.zennono.hula.core.ui.nav.Navigation;
import com.zennono.hula.core.ui.widgets.MessageDialog;
import com.zennono.hula.core.ui.widgets.menu.CenterMenuDialog;
import com.zennono.hula.core.ui.widgets.swipe2.XSwipeLayout;
import com.zennono.hula.core.ui.widgets.swipe2.XSwipeLoadMoreListener;
import com.zennono.hula.discover.R;
import com.zennono.hula.discover.core.adapter.DMessageAdapter;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 动态的消息列表页面
 */
public class DynamicMessageActivity extends BaseActivity implements XSwipeLoadMoreListener,
        SimpleOnItemClickListener, SimpleOnItemLongClickListener {

    private XSwipeLayout mSwipeLayout;
    private RecyclerView mRecyclerView;
    private View mEmptyView;
    private DMessageAdapter mAdapter;

    //菜单
    private boolean mMenuVisible;

    private MessageDialog mClearDialog;
    private CenterMenuDialog mMenuDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
        setContentView(R.layout.activity_dynamic_message_layout);
        initView();
        initAdapter();
        // Opening the page counts as reading every message, so the unread badge is cleared
        // straight away.
        refreshRedPoint();
        // Must run after initAdapter, since it reads the item count, and before setMenuVisible,
        // which uses the flag it sets.
        showEmptyView();

        initActionBar(true, R.string.message);
        createTextMenu(R.string.clean);
        setMenuVisible(mMenuVisible);
    }

    private void initView() {
        mSwipeLayout = (XSwipeLayout) findView(R.id.swipe_layout);
        mRecyclerView = (RecyclerView) findView(R.id.dynamic_message_list_rv);
        mEmptyView = findView(R.id.dynamic_message_empty_view);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setLayoutManager(linearLayoutManager);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());

        mSwipeLayout.setOverScrollEnabled(false);
        mSwipeLayout.setOverScrollDragEnabled(false);
        mSwipeLayout.setScrollContentOnLoaded(false);
        mSwipeLayout.setFollowContentOnFinished(false);
        mSwipeLayout.setLockContentOnSwiping(true);
        mSwipeLayout.setAutoLoadMoreEnabled(true);
        // Pull-to-refresh is off; new items arrive only through events and older ones through
        // load-more.
        mSwipeLayout.setRefreshEnabled(false);
        mSwipeLayout.setLoadMoreEnabled(true);
        mSwipeLayout.setLoadMoreListener(this);
        mSwipeLayout.setIXFooter();
    }

    private void initAdapter() {
        mAdapter = new DMessageAdapter(this, this, this);
        mRecyclerView.setAdapter(mAdapter);

        mAdapter.initData();
        mAdapter.notifyDataSetChanged();
    }

    /**
     * 显示空视图
     */
    private void showEmptyView() {
        // With 0 items the empty view shows and mMenuVisible becomes false, so the clean menu
        // stays hidden; with 3 items the reverse.
        if (mAdapter.getItemCount() > 0) {
            mMenuVisible = true;
            mEmptyView.setVisibility(View.GONE);
        } else {
            mMenuVisible = false;
            mEmptyView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 加载更多
     */
    @Override
    public void onSwipeLoadMore() {
        // Runs on the next UI loop pass. When nextPage returns false, load-more is switched off,
        // and nothing in this class turns it back on.
        mRecyclerView.post(() -> {
            if (mAdapter.nextPage()) {
                mAdapter.notifyDataSetChanged();
                mSwipeLayout.stopLoadMore();
            } else {
                mSwipeLayout.stopLoadMore();
                mSwipeLayout.setLoadMoreEnabled(false);
            }
        });
    }

    /**
     * 跳转动态详情
     */
    @Override
    public void onItemClick(int position) {
        DMessage msg = mAdapter.getItem(position);
        // A message without extended data opens the moment with a null cid.
        DMExtend extend = msg.getDMExtend();
        Navigation.startMomentActivity(this, msg.getDid(),
                extend == null ? null : extend.getCid());
    }

    /**
     * 删除item
     */
    @Override
    public void onItemLongClick(int position) {
        if (mMenuDialog == null) {
            mMenuDialog = new CenterMenuDialog(this);
            mMenuDialog.setData(getString(R.string.delete));
            mMenuDialog.refreshItem();
        }
        // The listener is reset on every long-press so the lambda captures the current position,
        // while the dialog itself is built once and reused.
        mMenuDialog.setListener((ret, content) -> {
            DMessage msg = mAdapter.getItem(position);
            // The row is removed from the database for the current uid before it is removed from
            // the adapter, using the same position.
            DMessageDBManager.getInstance().deleteItem(AppData.getUid(), msg.getMid());
            mAdapter.remove(position);
            mAdapter.notifyItemRemoved(position);
            mAdapter.notifyDataSetChanged();
        }).show();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDynamicEvent(DynamicEvent event) {
        switch (event.getId()) {
            // 收到新的动态消息
            case 1002:
            case 1003:
                DMessageDBManager.getInstance().setRead(AppData.getUid());
                String moId = event.getString("moId");
                if (mAdapter != null) {
                    mAdapter.addItem(moId);
                    mAdapter.notifyDataSetChanged();
                }
                showEmptyView();
                refreshRedPoint();
                // Applies the visibility just recomputed by showEmptyView, so the clean menu
                // appears when the first message arrives.
                setMenuVisible(mMenuVisible);
                break;
        }
    }

    /**
     * 缓存数据更新时刷新列表
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCacheEvent(CacheEvent event) {
        switch (event.getId()) {
            case 501:
            case 502:
                if (mAdapter != null) {
                    // Only redraws the existing rows; no items are added or removed.
                    mAdapter.notifyDataSetChanged();
                }
                break;
        }
    }

    private void refreshRedPoint() {
        DMessageDBManager.getInstance().setRead(AppData.getUid());
        DynamicEvent dynamicEvent = new DynamicEvent();
        // 通知已读，刷新红点
        dynamicEvent.setId(1004);
        EventBus.getDefault().post(dynamicEvent);
    }

    /**
     * 清空动态消息列表数据
     */
    @Override
    public void onMenuItemClick() {
        showClearDialog();
    }

    private void showClearDialog() {
        // Built lazily once; later clicks reuse the same dialog and confirm listener.
        if (mClearDialog == null) {
            mClearDialog = new MessageDialog(this);
            mClearDialog.setTitleText(R.string.clean);
            mClearDialog.setContent(R.string.clear_all_dynamic_tip)
                    .setCancelBtn(R.string.cancel)
                    .setConfirmBtn(R.string.clean)
                    .setOnDialogConfirmListener(() -> {
                        // Clears the current user's stored messages, empties the adapter, and
                        // shows the empty view.
                        DMessageDBManager.getInstance().clearAll(AppData.getUid());
                        mAdapter.clearData();
                        mAdapter.notifyDataSetChanged();
                        showEmptyView();
                        refreshRedPoint();
                    });
        }
        mClearDialog.show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dialogs still open are dismissed so they do not outlive the activity's window.
        if (mClearDialog != null) {
            mClearDialog.dismiss();
            mClearDialog = null;
        }
        if (mMenuDialog != null) {
            mMenuDialog.dismiss();
            mMenuDialog = null;
        }
        // After this, no more events reach the handlers, which would otherwise touch views of a
        // destroyed activity.
        EventBus.getDefault().unregister(this);
    }
}
