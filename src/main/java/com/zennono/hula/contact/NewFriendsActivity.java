/*
 * Shows the new-friends screen, combining friend applications kept in ApplyDBManager with a
 * selected-people list fetched under request id -27, and routes row actions from the adapter to
 * other screens. onCreate marks applications as read, announces this with ApplyEvent 303, checks
 * cached users, requests the server list and then subscribes to EventBus. The adapter's
 * application list is reloaded from the database after a deletion, a state change, event 301, or a
 * return from the application list screen; the other events only redraw.
 */
package com.zennono.hula.contact;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.zennono.hula.contact.adapter.NewFriendsAdapter2;
import com.zennono.hula.core.AppData;
import com.zennono.hula.core.api2.API;
import com.zennono.hula.core.api2.HttpReceiver;
import com.zennono.hula.core.cache.Cache;
import com.zennono.hula.core.data.BaseRespData;
import com.zennono.hula.core.data.GeneralReqData;
import com.zennono.hula.core.data.GetSelectedPeopleRespData;
import com.zennono.hula.core.db.mgt.ApplyDBManager;
import com.zennono.hula.core.db.model.Apply;
import com.zennono.hula.core.event.ApplyEvent;
import com.zennono.hula.core.event.BroadcastEvent;
import com.zennono.hula.core.event.CacheEvent;
import com.zennono.hula.core.event.UserEvent;
import com.zennono.hula.core.simple.SimpleViewListener;
import com.zennono.hula.core.ui.base.BaseActivity;
import com.zennono.hula.core.ui.nav.Navigation;
import com.zennono.hula.core.ui.nav.RequestCode;
import com.zennono.hula.core.ui.widgets.menu.CenterMenuDialog;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class NewFriendsActivity extends BaseActivity implements HttpReceiver, View.OnClickListener, SimpleViewListener {

	private RecyclerView mRecyclerView;
	private NewFriendsAdapter2 mAdapter;
	private CenterMenuDialog mMenuDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_new_friends_layout);
		initActionBar(true, R.string.new_friends);
		createTextMenu(R.string.add_friends);
		setMenuVisible(true);
		initView();
		initAdapter();
		// Marks the current user's applications as read and posts ApplyEvent 303, so other
		// subscribers learn of the change.
		readApply();
		// This first check covers the temp list built from stored applications; it runs again once
		// the server list arrives.
		checkList();
		getList();
		EventBus.getDefault().register(this);
	}

	private void initView() {
		View searchView = findView(R.id.new_friend_search_view);
		mRecyclerView = (RecyclerView) findView(R.id.new_friend_list_rv);
		mRecyclerView.setHasFixedSize(true);
		mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
		mRecyclerView.setItemAnimator(new DefaultItemAnimator());
		searchView.setOnClickListener(this);
	}

	private void initAdapter() {
		mAdapter = new NewFriendsAdapter2(this, this);
		// Stored applications are loaded before the adapter is attached, so the first layout
		// already shows them.
		mAdapter.updateApplyList();
		mRecyclerView.setAdapter(mAdapter);
	}

	private void readApply() {
		ApplyDBManager.getInstance().setRead(AppData.getUid(), true);

		ApplyEvent applyEvent = new ApplyEvent();
		applyEvent.setId(303);
		EventBus.getDefault().post(applyEvent);
	}

	private void getList() {
		// The byte -27 widens to the int -27, which is the value onReceiveResult matches.
		API.userApi(this, (byte) -27, GeneralReqData.newInstance());
	}

	/**
	 * Passes the adapter's temp list to the user repository and redraws when the callback reports
	 * new users.
	 */
	private void checkList() {
		Cache.getUserRepository().checkList(isNew -> {
			if (isNew && mAdapter != null) {
				mAdapter.notifyDataSetChanged();
			}
		}, mAdapter.getTempList());
	}

	@Override
	public void onMenuItemClick() {
		Navigation.startAddFriendActivity(this, RequestCode.ADD_FRIENDS);
	}

	@Override
	public void onClick(View v) {
		int vId = v.getId();
		if (vId == R.id.new_friend_search_view) {
			Navigation.startSearchFriendActivity(this, RequestCode.SEARCH_FRIEND);
		}
	}

	@Override
	public void onReceiveResult(int reqId, BaseRespData result) {
		// On success the selected list is replaced, redrawn and rechecked for cached users; on
		// failure only the server's description is shown.
		if (reqId == -27) {
			if (result.isSuccess()) {
				GetSelectedPeopleRespData data = (GetSelectedPeopleRespData) result;
				if (mAdapter != null) {
					mAdapter.updateSelectedList(data.getList());
					mAdapter.notifyDataSetChanged();
					checkList();
				}
			} else {
				showToast(result.getDesc());
			}
		}
	}

	@Override
	public void onAction(int action, int position, View view, Object... args) {
		switch (action) {
			case 1:
				int uid = (int) args[0];
				Navigation.startHomePageActivity(this, RequestCode.HOME_PAGE, uid);
				break;
			case 4:
				Navigation.startApplyListActivity(this, RequestCode.NEW_FRIEND_LIST);
				break;
			case 2:
				Apply apply = (Apply) args[0];
				// The application's time is compared with the current epoch seconds; for example,
				// time 1000 and now 1001 means it has expired, so a toast is shown instead of the
				// validation screen.
				long time = Math.round(apply.getTime());
				long current = System.currentTimeMillis() / 1000;
				if (current > time) {
					showToast(R.string.overdue);
				} else {
					Navigation.startFriendValidationActivity(this, RequestCode.FRIEND_VALIDATION,
							apply.getFid(), apply.getContent());
				}
				break;
			case 3:
				int userId = (int) args[0];
				showMenuDialog(userId);
				break;
			case 5:
				int fid = (int) args[0];
				String extra = (String) args[1];
				Navigation.startFriendApplyActivity(this, RequestCode.FRIEND_APPLY, fid, extra);
				break;
		}
	}

	/**
	 * The single-item delete dialog is built once, but the listener is replaced on every call so
	 * it uses the latest userId. Choosing delete removes the record, reloads and redraws the list,
	 * and posts ApplyEvent 302 with that userId.
	 */
	private void showMenuDialog(final int userId) {
		if (mMenuDialog == null) {
			mMenuDialog = new CenterMenuDialog(this).setData(getString(R.string.delete)).refreshItem();
		}
		mMenuDialog.setListener((position, text) -> {
			ApplyDBManager.getInstance().deleteItem(AppData.getUid(), userId);
			mAdapter.updateApplyList();
			mAdapter.notifyDataSetChanged();
			ApplyEvent applyEvent = new ApplyEvent();
			applyEvent.setId(302);
			applyEvent.put("userId", userId);
			EventBus.getDefault().post(applyEvent);
		}).show();
	}

	/**
	 * Closes the dialog and drops it, so a later call would build a new one.
	 */
	private void dismissMenuDialog() {
		if (mMenuDialog != null) {
			mMenuDialog.dismiss();
			mMenuDialog = null;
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
	 * Event 301 reloads the applications. Events 304 and 305 set the stored state of the given
	 * userId to 2 before reloading. mAdapter is assigned before registration in onCreate, so the
	 * null checks always pass here.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onApplyEvent(ApplyEvent event) {
		switch (event.getId()) {
			case 301:
				if (mAdapter != null) {
					mAdapter.updateApplyList();
					mAdapter.notifyDataSetChanged();
				}
				break;
			case 304:
			case 305:
				int fid = event.getInt("userId");
				if (mAdapter != null) {
					ApplyDBManager.getInstance().updateState(AppData.getUid(), fid, 2);
					mAdapter.updateApplyList();
					mAdapter.notifyDataSetChanged();
				}
				break;
			default:
				break;
		}
	}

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
	public void onBroadcastEvent(BroadcastEvent event) {
		switch (event.getId()) {
			// When event 401 reports a connection, the cached-user check is run again over the
			// temp list.
			case 401:
				boolean connected = event.getBoolean("connected");
				if (connected) {
					checkList();
				}
				break;
			default:
				break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Reloads after returning from the application list screen, whatever the result code,
		// since applications may have changed there.
		if (requestCode == RequestCode.NEW_FRIEND_LIST && mAdapter != null) {
			mAdapter.updateApplyList();
			mAdapter.notifyDataSetChanged();
		}
	}

	@Override
	protected void onDestroy() {
		// The menu dialog is dismissed before unsubscribing from events.
		dismissMenuDialog();
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}
}
