/*
 * Shows a three-column grid of recommended users, fetched page by page through the location API
 * with request id 79 and no location or permission step. getList runs on view creation, on refresh
 * and on load-more, and onReceiveResult either replaces or extends the adapter list using the
 * shared fields mFromStart, mStartPage, mLastFlag and mRequesting. The EventBus subscription, held
 * from onCreate to onDestroy, redraws the grid on cache event 501 and on user events 2001 and
 * 2002.
 */
package com.zennono.hula.contact;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zennono.hula.contact.adapter.RecommandAdapter;
import com.zennono.hula.core.api2.API;
import com.zennono.hula.core.api2.HttpReceiver;
import com.zennono.hula.core.cache.Cache;
import com.zennono.hula.core.data.BaseRespData;
import com.zennono.hula.core.data.CommonGeneralReqData;
import com.zennono.hula.core.data.GetNearbyPeopleRespData;
import com.zennono.hula.core.data.NearbyUserData;
import com.zennono.hula.core.event.CacheEvent;
import com.zennono.hula.core.event.UserEvent;
import com.zennono.hula.core.ui.base.BaseFragment;
import com.zennono.hula.core.ui.widgets.swipe2.XSwipeLayout;
import com.zennono.hula.core.ui.widgets.swipe2.XSwipeLoadMoreListener;
import com.zennono.hula.core.ui.widgets.swipe2.XSwipeRefreshListener;
import com.zennono.hula.core.ui.widgets.xview.GridSpaceDecoration;
import com.zennono.hula.core.utils.ScreenUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class RecommandFragment extends BaseFragment implements HttpReceiver, XSwipeRefreshListener,
		XSwipeLoadMoreListener {

	private XSwipeLayout mSwipeLayout;
	private RecyclerView mRecyclerView;
	private RecommandAdapter mAdapter;

	/**
	 * True while a request is in flight; refresh and load-more start nothing until onReceiveResult
	 * clears it.
	 */
	private boolean mRequesting;
	/**
	 * When true, the next request asks for page 1 and its result replaces the list.
	 */
	private boolean mFromStart = true;
	/**
	 * Server flag from the last successful response, telling load-more that no further page
	 * exists.
	 */
	private boolean mLastFlag;
	/**
	 * Last page loaded: 1 after a first-page result, then incremented with each appended page.
	 */
	private int mStartPage;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		EventBus.getDefault().register(this);
	}

	@Nullable
	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, @Nullable
			ViewGroup container, @Nullable Bundle savedInstanceState) {
		setContentView(inflater, R.layout.fragment_recommand_layout, container);
		initView();
		initAdapter();
		// The first request uses the default state, with mFromStart true, so it asks for page 1.
		getList();
		return getContentView();
	}

	private void initView() {
		mSwipeLayout = (XSwipeLayout) findView(R.id.swipe_layout);
		mSwipeLayout.setRefreshListener(this);
		mSwipeLayout.setLoadMoreListener(this);
		mSwipeLayout.setRefreshEnabled(true);
		mSwipeLayout.setLoadMoreEnabled(true);
		mSwipeLayout.setAutoLoadMoreEnabled(false);
		mSwipeLayout.setOverScrollDragEnabled(true);
		mSwipeLayout.setOverScrollEnabled(true);
		mRecyclerView = (RecyclerView) findView(R.id.swipe_content_view);

		int spacing = ScreenUtils.dipToPx(getBaseActivity(), 6.0F);
		GridSpaceDecoration decoration = new GridSpaceDecoration(spacing);
		mRecyclerView.addItemDecoration(decoration);

		GridLayoutManager layoutManager = new GridLayoutManager(getBaseActivity(), 3);
		mRecyclerView.setLayoutManager(layoutManager);
		mRecyclerView.setHasFixedSize(true);
		mRecyclerView.setItemAnimator(new DefaultItemAnimator());
	}

	private void initAdapter() {
		mAdapter = new RecommandAdapter(getBaseActivity());
		mRecyclerView.setAdapter(mAdapter);
	}

	private void checkUserList() {
		Cache.getUserRepository().checkList(isNew -> {
			if (isNew) {
				mAdapter.notifyDataSetChanged();
			}
		}, mAdapter.getList(), NearbyUserData::getUid);
	}

	/**
	 * The page asked for is 1 on a refresh, otherwise mStartPage + 1; for example, with pages 1 to
	 * 3 loaded, start is 4. The result arrives under id 79.
	 */
	private void getList() {
		mRequesting = true;
		CommonGeneralReqData reqData = new CommonGeneralReqData();
		double start = mFromStart ? 1 : mStartPage + 1;
		reqData.setStart(start);
		API.locationApi(this, (byte) 79, reqData);
	}

	@Override
	public void onSwipeLoadMore() {
		// Once the last page is reached, the load-more spinner is stopped here because no request
		// will stop it.
		if (mLastFlag) {
			showToast(R.string.no_next_page);
			mSwipeLayout.stopLoadMore();
		} else if (!mRequesting) {
			mFromStart = false;
			getList();
		}
	}

	@Override
	public void onSwipeRefresh() {
		// A refresh during a request is skipped, leaving the running request's paging state
		// intact.
		if (!mRequesting) {
			mFromStart = true;
			getList();
		}
	}

	/**
	 * mRequesting is cleared on failure too, so gestures work again; a failed page leaves
	 * mStartPage unchanged, so a retry asks for the same page.
	 */
	@Override
	public void onReceiveResult(int reqId, BaseRespData result) {
		if (reqId == 79) {
			mRequesting = false;
			dismissLoadingDialog();
			if (!result.isSuccess()) {
				showToast(result.getDesc());
			} else {
				GetNearbyPeopleRespData data = (GetNearbyPeopleRespData) result;
				mLastFlag = data.isLastFlag();
				// A first-page result replaces the list and resets mStartPage to 1. A later page
				// is appended and bumps mStartPage, for example from 1 to 2.
				if (mFromStart) {
					mFromStart = false;
					mAdapter.updateList(data.getList());
					mAdapter.notifyDataSetChanged();
					mStartPage = 1;
				} else {
					mAdapter.addList(data.getList());
					mAdapter.notifyDataSetChanged();
					mStartPage += 1;
				}
				// Each successful load checks the shown users against the user repository, keyed
				// by uid, and redraws if it reports new ones.
				checkUserList();
			}
			mSwipeLayout.stopLoadMore();
			mSwipeLayout.stopRefresh();
		}
	}

	/**
	 * Registration happens in onCreate, before the adapter exists, so both handlers null-check
	 * mAdapter.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onCacheEvent(CacheEvent event) {
		switch (event.getId()) {
			case 501:
				if (mAdapter != null) {
					mAdapter.notifyDataSetChanged();
				}
				break;
			default:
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
			default:
				break;
		}
	}

	@Override
	public void onDestroy() {
		// Removes the subscription made in onCreate.
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}
}
