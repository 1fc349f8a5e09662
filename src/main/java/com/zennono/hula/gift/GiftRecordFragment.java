/*
 * Shows the current user's gift records as a paged list that can be pulled to refresh or scrolled
 * to load more. onCreateView builds the views and adapter and sends the first request, and later
 * refresh and load-more gestures reuse getRecordList. The flag mFromStart chooses between a
 * first-page request and a next-page request, and mRequesting stops a second request while one is
 * pending. onReceiveResult replaces or appends rows, moves the page counter and compares the row
 * count with the server total to decide whether more pages exist. Event-bus subscriptions live
 * from onCreate to onDestroy and redraw the rows when cache or user events arrive.
 */
package com.zennono.hula.gift;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zennono.hula.core.AppData;
import com.zennono.hula.core.api2.API;
import com.zennono.hula.core.api2.HttpReceiver;
import com.zennono.hula.core.cache.Cache;
import com.zennono.hula.core.data.BaseRespData;
import com.zennono.hula.core.data.CommonGeneralReqData;
import com.zennono.hula.core.data.GetGiftRecordRespData;
import com.zennono.hula.core.data.GiftRecordData;
import com.zennono.hula.core.event.CacheEvent;
import com.zennono.hula.core.event.UserEvent;
import com.zennono.hula.core.ui.base.BaseFragment;
import com.zennono.hula.core.ui.nav.Navigator;
import com.zennono.hula.core.ui.widgets.EmptyTipView;
import com.zennono.hula.core.ui.widgets.swipe2.XSwipeLayout;
import com.zennono.hula.core.ui.widgets.swipe2.XSwipeLoadMoreListener;
import com.zennono.hula.core.ui.widgets.swipe2.XSwipeRefreshListener;
import com.zennono.hula.ranking.R;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class GiftRecordFragment extends BaseFragment implements HttpReceiver,
        XSwipeRefreshListener, XSwipeLoadMoreListener, View.OnClickListener {

    /**
     * Request state: mFromStart picks page 0 on the next request, mRequesting blocks overlapping
     * requests, mLastFlag marks that every record is loaded, and mStartPage is the next page to
     * ask for.
     */
    private boolean mFromStart = true;
    private boolean mRequesting;
    private boolean mLastFlag;
    private int mStartPage;

    private GiftRecordAdapter mAdapter;

    private EmptyTipView mEmptyTipView;
    private XSwipeLayout mSwipeLayout;
    private RecyclerView mRecyclerView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here and unregistered in onDestroy, so events can arrive before onCreateView
        // has built the adapter; the null checks in the handlers cover that gap.
        EventBus.getDefault().register(this);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        setContentView(inflater, R.layout.fragment_gift_record_layout, container);

        // Views must exist before the adapter is attached to mRecyclerView, and the adapter must
        // exist before the request, because the response writes into it.
        initView();
        initAdapter();
        getRecordList();

        return getContentView();
    }

    private void initView() {
        mEmptyTipView = (EmptyTipView) findView(R.id.common_empty_tip_view);

        mRecyclerView = (RecyclerView) findView(R.id.common_fragment_list_rv);
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getBaseActivity()));

        mSwipeLayout = (XSwipeLayout) findView(R.id.swipe_layout);
        mSwipeLayout.setRefreshListener(this);
        mSwipeLayout.setLoadMoreListener(this);
        mSwipeLayout.setRefreshEnabled(true);
        mSwipeLayout.setLoadMoreEnabled(true);
        mSwipeLayout.setAutoLoadMoreEnabled(true);
        mSwipeLayout.setOverScrollDragEnabled(true);
        mSwipeLayout.setOverScrollEnabled(true);

        mEmptyTipView.setEmptyText(R.string.gift_record_empty_tip);
        // Tapping the empty-state view opens the current user's home page (see onClick).
        mEmptyTipView.setOnClickListener(this);
    }

    private void initAdapter() {
        mAdapter = new GiftRecordAdapter(getActivity());
        mRecyclerView.setAdapter(mAdapter);
    }

    private void getRecordList() {
        mRequesting = true;
        showLoadingDialog(R.string.get_record_data_now);

        CommonGeneralReqData reqData = new CommonGeneralReqData();
        // The start value is a page counter and not an item offset: the first request sends 0, the
        // first load-more sends 1, the next one sends 2, and so on.
        reqData.setStart(mFromStart ? 0 : mStartPage);

        // -23: gift record request key
        API.userApi(this, (byte) -23, reqData);
    }

    private void checkUserList() {
        // Asks the user repository to check the uid of every listed record; onCheckUserList
        // redraws the list only when the repository reports an update.
        Cache.getUserRepository().checkList(this::onCheckUserList, mAdapter.getList(), GiftRecordData::getUid);
    }

    private void onCheckUserList(boolean update) {
        if (update) {
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.common_empty_tip_view) {
            Navigator.gotoHome(getBaseActivity(), AppData.getUid());
        }
    }

    @Override
    public void onSwipeRefresh() {
        if (!mRequesting) {
            mFromStart = true;
            getRecordList();
        }
    }

    @Override
    public void onSwipeLoadMore() {
        if (mLastFlag) {
            // With every record loaded, the spinner is stopped at once and no request is sent.
            mSwipeLayout.stopLoadMore();
        } else {
            if (!mRequesting) {
                mFromStart = false;
                getRecordList();
            }
        }
    }

    @Override
    public void onReceiveResult(int key, BaseRespData respData) {
        switch (key) {
            case -23:
                mRequesting = false;
                dismissLoadingDialog();

                if (respData.isSuccess()) {
                    GetGiftRecordRespData reqData = (GetGiftRecordRespData) respData;

                    // A first page resets the counter to 1 and replaces the rows, and a later page
                    // appends and then advances it; for example, pages 0 and 1 leave mStartPage at
                    // 2.
                    if (mFromStart) {
                        mFromStart = false;
                        mStartPage = 1;

                        mAdapter.updateList(reqData.getList());
                        mAdapter.notifyDataSetChanged();
                    } else {
                        mAdapter.addList(reqData.getList());
                        mAdapter.notifyDataSetChanged();
                        mStartPage += 1;
                    }

                    // The server total ends paging: with 20 rows shown and a count of 20,
                    // mLastFlag becomes true and load-more is turned off until a refresh yields
                    // fewer rows than the total.
                    mLastFlag = mAdapter.getItemCount() >= reqData.getCount();
                    mSwipeLayout.setLoadMoreEnabled(!mLastFlag);

                    mEmptyTipView.checkEmpty(mAdapter.getItemCount());
                    checkUserList();
                } else {
                    showToast(respData.getDesc());
                }

                // Both indicators are stopped on success and on failure, since either gesture may
                // have started this request.
                mSwipeLayout.stopRefresh();
                mSwipeLayout.stopLoadMore();
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCacheEvent(CacheEvent event) {
        switch (event.getId()) {
            case 501:
                // Events can come before onCreateView has created the adapter, so a null adapter
                // is skipped.
                if (mAdapter != null) {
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
                if (mAdapter != null) {
                    mAdapter.notifyDataSetChanged();
                }
                break;
        }
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
