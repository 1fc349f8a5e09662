/*
 * Shows a three-column grid of nearby users, loaded page by page with location request id 96 and
 * driven by pull-to-refresh and pull-up-to-load gestures. When the view is created it checks the
 * device location setting and then the location permission. With permission it queries using the
 * stored coordinates. After a later permission grant it first gets a fresh fix from
 * LocationService. The fields mFromStart, mStartPage, mLastFlag and mRequesting are shared by
 * refresh, load-more and onReceiveResult, and decide which page to ask for, whether the result
 * replaces or extends the list, and whether a new request may start.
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

import com.amap.api.location.AMapLocation;
import com.zennono.hula.area.LocationService;
import com.zennono.hula.contact.adapter.NearbyAdapter;
import com.zennono.hula.core.App;
import com.zennono.hula.core.AppConfig;
import com.zennono.hula.core.AppData;
import com.zennono.hula.core.api2.API;
import com.zennono.hula.core.api2.HttpReceiver;
import com.zennono.hula.core.cache.Cache;
import com.zennono.hula.core.data.BaseRespData;
import com.zennono.hula.core.data.CommonGeneralReqData;
import com.zennono.hula.core.data.GetNearbyPeopleRespData;
import com.zennono.hula.core.data.NearbyUserData;
import com.zennono.hula.core.event.CacheEvent;
import com.zennono.hula.core.event.UserEvent;
import com.zennono.hula.core.tools.Permissions;
import com.zennono.hula.core.ui.base.BaseFragment;
import com.zennono.hula.core.ui.nav.Navigation;
import com.zennono.hula.core.ui.widgets.EmptyTipView;
import com.zennono.hula.core.ui.widgets.MessageDialog;
import com.zennono.hula.core.ui.widgets.swipe2.XSwipeLayout;
import com.zennono.hula.core.ui.widgets.swipe2.XSwipeLoadMoreListener;
import com.zennono.hula.core.ui.widgets.swipe2.XSwipeRefreshListener;
import com.zennono.hula.core.ui.widgets.xview.GridSpaceDecoration;
import com.zennono.hula.core.utils.ApolloUtils;
import com.zennono.hula.core.utils.ScreenUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class NearbyFragment extends BaseFragment implements HttpReceiver, XSwipeRefreshListener,
		XSwipeLoadMoreListener, View.OnClickListener {

	private XSwipeLayout mSwipeLayout;
	private RecyclerView mRecyclerView;
	private NearbyAdapter mAdapter;
	private EmptyTipView mEmptyTipView;
	private MessageDialog mPermissionDialog;

	/**
	 * Set true when a request or location fix starts and cleared when the result or a failed fix
	 * arrives; refresh and load-more start nothing while it is true, so two requests never overlap
	 * from these gestures.
	 */
	private boolean mRequesting;
	/**
	 * True means the next request asks for page 1 and its result replaces the list; it is cleared
	 * once a first-page result has been applied.
	 */
	private boolean mFromStart = true;
	/**
	 * Last-page flag from the most recent successful response; while true, load-more shows a toast
	 * instead of requesting.
	 */
	private boolean mLastFlag;
	/**
	 * Number of the last page loaded, for example 1 after a refresh and 2 after one successful
	 * load-more.
	 */
	private int mStartPage;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Registered in onCreate and removed in onDestroy, so events can arrive before
		// onCreateView; the handlers therefore null-check mAdapter.
		EventBus.getDefault().register(this);
	}

	@Nullable
	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, @Nullable
			ViewGroup container, @Nullable Bundle savedInstanceState) {
		setContentView(inflater, R.layout.fragment_nearby_layout, container);
		initView();
		initAdapter();
		// Must run after initView and initAdapter, because it touches the swipe layout and tip
		// view and may start a request whose result fills mAdapter.
		checkLocation();
		return getContentView();
	}

	private void initView() {
		mSwipeLayout = (XSwipeLayout) findView(R.id.swipe_layout);
		mSwipeLayout.setRefreshListener(this);
		mSwipeLayout.setLoadMoreListener(this);
		mSwipeLayout.setRefreshEnabled(true);
		mSwipeLayout.setLoadMoreEnabled(true);
		// Automatic load-more is off, so further pages load only when the user drags, via
		// onSwipeLoadMore.
		mSwipeLayout.setAutoLoadMoreEnabled(false);
		mSwipeLayout.setOverScrollDragEnabled(true);
		mSwipeLayout.setOverScrollEnabled(true);
		mRecyclerView = (RecyclerView) findView(R.id.swipe_content_view);
		mEmptyTipView = (EmptyTipView) findView(R.id.common_empty_tip_view);

		int spacing = ScreenUtils.dipToPx(getBaseActivity(), 6.0F);
		GridSpaceDecoration decoration = new GridSpaceDecoration(spacing);
		mRecyclerView.addItemDecoration(decoration);

		GridLayoutManager layoutManager = new GridLayoutManager(getBaseActivity(), 3);
		mRecyclerView.setLayoutManager(layoutManager);
		mRecyclerView.setHasFixedSize(true);
		mRecyclerView.setItemAnimator(new DefaultItemAnimator());
		// The empty tip is shown when location services are off; tapping it opens the location
		// source settings through onClick.
		mEmptyTipView.setOnClickListener(this);
	}

	private void initAdapter() {
		mAdapter = new NearbyAdapter(getBaseActivity());
		mRecyclerView.setAdapter(mAdapter);
	}

	/**
	 * Hands the adapter's current users, keyed by getUid, to the user repository; when its
	 * callback reports isNew the whole grid is redrawn.
	 */
	private void checkUserList() {
		Cache.getUserRepository().checkList(isNew -> {
			if (isNew) {
				mAdapter.notifyDataSetChanged();
			}
		}, mAdapter.getList(), NearbyUserData::getUid);
	}

	/**
	 * There are three outcomes. If location services are off, the spinner stops and the tip is
	 * shown. If the permission check passes, a query runs with the stored coordinates. Otherwise
	 * the tip is hidden and the spinner stopped, and any permission answer for code 1011 arrives
	 * in onRequestPermissionsResult.
	 */
	private void checkLocation() {
		boolean isEnabled = ApolloUtils.isLocationEnabled(App.getContext());
		if (!isEnabled) {
			mSwipeLayout.stopRefresh();
			mEmptyTipView.setEmptyText(R.string.nearby_location_service_tip);
			mEmptyTipView.setVisibility(View.VISIBLE);
			return;
		}
		if (Permissions.check(getBaseActivity(), this, 1011, true)) {
			mEmptyTipView.setVisibility(View.GONE);
			getNearbyList(AppData.getLatitude(), AppData.getLongitude());
		} else {
			mEmptyTipView.setVisibility(View.GONE);
			mSwipeLayout.stopRefresh();
		}
	}

	/**
	 * mRequesting is raised before the fix so gestures are blocked while locating; the loading
	 * dialog is closed either by onReceiveResult or by the null-fix branch.
	 */
	private void startLocation() {
		mRequesting = true;
		showLoadingDialog(R.string.update_data_now);
		LocationService.getInstance().startLocation((AMapLocation aMapLocation) -> {
			if (aMapLocation != null) {
				getNearbyList(aMapLocation.getLatitude(), aMapLocation.getLongitude());
			} else {
				mRequesting = false;
				dismissLoadingDialog();
				showToast(R.string.location_error);
			}
		});
	}

	/**
	 * The page asked for is 1 when mFromStart is set, otherwise mStartPage + 1; for example, after
	 * pages 1 and 2 have loaded, mStartPage is 2 and start becomes 3. The result comes back to
	 * onReceiveResult under id 96.
	 */
	private void getNearbyList(double lat, double lon) {
		mRequesting = true;
		CommonGeneralReqData reqData = new CommonGeneralReqData();
		double start = mFromStart ? 1 : mStartPage + 1;
		reqData.setStart(start);
		reqData.put("lat", lat);
		reqData.put("lon", lon);
		reqData.put("coo", AppConfig.COORDINATE);
		API.locationApi(this, (byte) 96, reqData);
	}

	@Override
	public void onClick(View v) {
		Navigation.openLocationSource(getBaseActivity(), this);
	}

	@Override
	public void onSwipeRefresh() {
		// A refresh during a running request is ignored, so the page state is not reset under an
		// in-flight result.
		if (!mRequesting) {
			mFromStart = true;
			checkLocation();
		}
	}

	@Override
	public void onSwipeLoadMore() {
		// The last-page check comes first. If a request is running, the load-more spinner is left
		// for onReceiveResult to stop.
		if (mLastFlag) {
			showToast(R.string.no_next_page);
			mSwipeLayout.stopLoadMore();
		} else if (!mRequesting) {
			mFromStart = false;
			getNearbyList(AppData.getLatitude(), AppData.getLongitude());
		}
	}

	@Override
	public void onReceiveResult(int reqId, BaseRespData result) {
		if (reqId == 96) {
			mRequesting = false;
			dismissLoadingDialog();
			if (!result.isSuccess()) {
				showToast(result.getDesc());
			} else {
				GetNearbyPeopleRespData data = (GetNearbyPeopleRespData) result;
				mLastFlag = data.isLastFlag();
				// A first-page result replaces the list and sets mStartPage to 1. A later page is
				// appended and bumps the counter; for example, mStartPage 2 becomes 3 after page 3
				// arrives.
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
				// Runs after every successful load so that newly added users are checked as well.
				checkUserList();
			}
			mSwipeLayout.stopLoadMore();
			mSwipeLayout.stopRefresh();
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
										   @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Code 1011 matches the check in checkLocation. A grant triggers a fresh location fix
		// instead of reusing the stored coordinates, and a denial shows the settings dialog.
		if (requestCode == 1011) {
			boolean granted = Permissions.granted(grantResults);
			if (granted) {
				mEmptyTipView.setVisibility(View.GONE);
				startLocation();
			} else {
				showPermissionDialog();
			}
		}
	}

	/**
	 * Cache event 501 only redraws, since the adapter reads what it shows at bind time.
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

	/**
	 * The dialog is built once and reused until onDestroy; confirming opens the permission
	 * settings for this fragment.
	 */
	private void showPermissionDialog() {
		if (mPermissionDialog == null) {
			mPermissionDialog = new MessageDialog(getBaseActivity());
			mPermissionDialog.setTitleText(R.string.request_permission);
			mPermissionDialog.setContent(R.string.location_permission_tip);
			mPermissionDialog.setConfirmBtn(R.string.go_to_setting);
			mPermissionDialog.setCancelBtn(R.string.cancel);
			mPermissionDialog.setOnDialogConfirmListener(() ->
					Navigation.openPermission(getBaseActivity(), NearbyFragment.this));
		}
		mPermissionDialog.show();
	}

	private void dismissPermissionDialog() {
		if (mPermissionDialog != null) {
			mPermissionDialog.dismiss();
			mPermissionDialog = null;
		}
	}

	@Override
	public void onDestroy() {
		// The permission dialog is closed and released before unsubscribing from events.
		dismissPermissionDialog();
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}
}
