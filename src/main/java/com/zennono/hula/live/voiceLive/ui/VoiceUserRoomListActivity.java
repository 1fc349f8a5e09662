/*
 * Shows the current user's voice rooms in one list built from three server requests chained one
 * after another. mRoomType is the stage cursor that getRoomList switches on. Each successful
 * response in onReceiveResult saves the rooms to the room cache, posts a CacheEvent and appends to
 * the adapter, then either advances the cursor and requests the next stage at once, or stops and
 * waits for a swipe load-more. mRequesting blocks swipe callbacks from starting a second chain
 * while one is running. Tapping a room passes a permission check before the room is entered, and
 * EventBus events either rebind the rows or reload the whole list.
 */
package com.zennono.hula.live.voiceLive.ui;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.zennono.hula.core.AppData;
import com.zennono.hula.core.api2.API;
import com.zennono.hula.core.api2.HttpReceiver;
import com.zennono.hula.core.cache.Cache;
import com.zennono.hula.core.cache.RoomObject;
import com.zennono.hula.core.data.BaseRespData;
import com.zennono.hula.core.data.CommonGeneralReqData;
import com.zennono.hula.core.data.GetUserVoiceRoomListRespData;
import com.zennono.hula.core.data.GetUserVoiceRoomRespData;
import com.zennono.hula.core.event.CacheEvent;
import com.zennono.hula.core.event.UserEvent;
import com.zennono.hula.core.event.VoiceEvent;
import com.zennono.hula.core.simple.SimpleViewListener;
import com.zennono.hula.core.tools.Permissions;
import com.zennono.hula.core.ui.base.BaseActivity;
import com.zennono.hula.core.ui.nav.Navigation;
import com.zennono.hula.core.ui.widgets.swipe2.XSwipeLayout;
import com.zennono.hula.core.ui.widgets.swipe2.XSwipeLoadMoreListener;
import com.zennono.hula.core.ui.widgets.swipe2.XSwipeRefreshListener;
import com.zennono.hula.core.ui.widgets.xview.SpacingDecoration;
import com.zennono.hula.core.utils.ScreenUtils;
import com.zennono.hula.live.R;
import com.zennono.hula.live.voiceLive.adapter.UserVoiceRoomListAdapter;
import com.zennono.hula.rtc.RtcManager;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class VoiceUserRoomListActivity extends BaseActivity implements HttpReceiver, XSwipeRefreshListener, XSwipeLoadMoreListener, SimpleViewListener, View.OnClickListener {

    /**
     * Values of mRoomType, the stage the next getRoomList call requests; at ROOM_END getRoomList
     * only stops the swipe indicators and sends nothing.
     */
    private static final int ROOM_START = 1;
    private static final int ROOM_JOINED = 2;
    private static final int ROOM_FOLLOWED = 3;
    private static final int ROOM_END = 5;
    private RecyclerView mRecyclerView;
    private XSwipeLayout mSwipeLayout;
    private UserVoiceRoomListAdapter mAdapter;
    /**
     * Set by getRoomList when a request goes out and cleared only when a response pauses or ends
     * the chain or reports failure.
     */
    private boolean mRequesting;
    private int mRoomType = ROOM_START;
    /**
     * Count of joined rooms received so far; it is both the start offset of the next joined page
     * and the value compared with the server's total count.
     */
    private int mRoomList1;
    /**
     * Same as mRoomList1, for followed rooms.
     */
    private int mRoomList2;
    private View mEmptyView;
    /**
     * Room id picked in onAction, kept so enterLiveRoom can run again from
     * onRequestPermissionsResult after the permission dialog returns.
     */
    private int mTempRid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_voice_room_layout);
        initActionBar(true, R.string.user_voice_room_list_title);
        initView();
        initAdapter();
        getList();
        EventBus.getDefault().register(this);
    }

    private void initView() {
        mSwipeLayout = findView(R.id.swipe_layout);
        mSwipeLayout.setRefreshListener(this);
        mSwipeLayout.setLoadMoreListener(this);
        mSwipeLayout.setScrollContentOnLoaded(true);
        mSwipeLayout.setAutoLoadMoreEnabled(true);
        mSwipeLayout.setOverScrollEnabled(true);
        mSwipeLayout.setOverScrollDragEnabled(false);
        // Both gestures start off; the owner-room response turns load-more on and checkEmptyView
        // sets both once data is known.
        mSwipeLayout.setRefreshEnabled(false);
        mSwipeLayout.setLoadMoreEnabled(false);
        mRecyclerView = findView(R.id.swipe_content_view);
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        // Six dp converted to pixels for the gap SpacingDecoration puts between rows.
        int between = ScreenUtils.dipToPx(this, 6);
        mRecyclerView.addItemDecoration(new SpacingDecoration(between, 1));
        mEmptyView = findView(R.id.voice_room_empty_view);
        findView(R.id.voice_room_recommand_button).setOnClickListener(this);
    }

    private void initAdapter() {
        mAdapter = new UserVoiceRoomListAdapter(this, this);
        mRecyclerView.setAdapter(mAdapter);
    }

    private void getList() {
        // The dialog stays up across the whole chain and is dismissed only where a response
        // pauses, ends or fails.
        showLoadingDialog(R.string.get_data_now);
        getRoomList(true);
    }

    // Owner rooms, then joined rooms, then followed rooms are loaded in sequence.
    private void getRoomList(boolean first) {
        switch (mRoomType) {
            case ROOM_START:
                mRequesting = true;
                getUserRoomList();
                break;
            case ROOM_JOINED:
                mRequesting = true;
                getJoinedRoomList(first);
                break;
            case ROOM_FOLLOWED:
                mRequesting = true;
                getFollowedRoomList(first);
                break;
            default:
                mSwipeLayout.stopRefresh();
                mSwipeLayout.stopLoadMore();
                break;
        }
    }

    private void getUserRoomList() {
        CommonGeneralReqData data = CommonGeneralReqData.newInstance();
        data.put("uid", AppData.getUid());
        API.liveApi(this, (byte) -53, data);
    }

    private void getJoinedRoomList(boolean first) {
        CommonGeneralReqData data = CommonGeneralReqData.newInstance();
        // A first request restarts paging at 0; a load-more continues from the rows already
        // received, e.g. after pages of 20 and 20 the next start is 40.
        data.setStart(first ? 0 : mRoomList1);
        API.liveApi(this, (byte) -56, data);
    }

    private void getFollowedRoomList(boolean first) {
        CommonGeneralReqData data = CommonGeneralReqData.newInstance();
        data.setStart(first ? 0 : mRoomList2);
        API.liveApi(this, (byte) -55, data);
    }

    @Override
    public void onSwipeRefresh() {
        // A refresh while a chain is running is dropped; otherwise the cursor goes back to the
        // first stage so the whole list is rebuilt.
        if (mRequesting) {
            return;
        }
        mRoomType = ROOM_START;
        getRoomList(true);
    }

    @Override
    public void onSwipeLoadMore() {
        if (mRequesting) {
            return;
        }
        // Continues the current stage from its saved offset; at ROOM_END this only stops the swipe
        // indicators.
        getRoomList(false);
    }

    @Override
    public void onReceiveResult(int action, BaseRespData resp) {
        switch (action) {
            // Answer to getUserRoomList, which has no paging; the adapter is cleared here so a
            // refresh replaces every row, both offsets reset, and the joined stage starts at once
            // without clearing mRequesting or the dialog.
            case -53:
                if (resp.isSuccess()) {
                    GetUserVoiceRoomRespData data = (GetUserVoiceRoomRespData) resp;
                    // Rooms go into the room repository before the CacheEvent is posted, so
                    // listeners of that event can read the new data.
                    Cache.getRoomRepository().save(data.getList());
                    CacheEvent event = new CacheEvent();
                    event.setId(507);
                    EventBus.getDefault().post(event);
                    mAdapter.clearList();
                    mAdapter.addOwnerRoomList(data.getList());
                    mAdapter.notifyDataSetChanged();
                    mSwipeLayout.setLoadMoreEnabled(true);
                    mRoomType = ROOM_JOINED;
                    mRoomList1 = 0;
                    mRoomList2 = 0;
                    getRoomList(true);
                } else {
                    mRequesting = false;
                    mSwipeLayout.stopRefresh();
                    mSwipeLayout.stopLoadMore();
                    dismissLoadingDialog();
                    showToast(resp.getDesc());
                }
                break;
            case -56:
                if (resp.isSuccess()) {
                    GetUserVoiceRoomListRespData data = (GetUserVoiceRoomListRespData) resp;
                    Cache.getRoomRepository().save(data.getList());
                    CacheEvent event = new CacheEvent();
                    event.setId(507);
                    EventBus.getDefault().post(event);
                    List<RoomObject> tempList = data.getList();
                    // A null or empty page adds no rows, but the count check below still runs.
                    if (tempList != null && !tempList.isEmpty()) {
                        mRoomList1 += tempList.size();
                        mAdapter.addJoinedRoomList(tempList);
                        mAdapter.notifyDataSetChanged();
                    }
                    // Once every joined room is in, the followed stage starts at offset 0 in the
                    // same chain; otherwise the chain pauses until load-more. Example: count 25,
                    // first page 20 pauses with mRoomList1 at 20; a later page of 5 makes it 25,
                    // so followed rooms are requested.
                    if (mRoomList1 >= data.getCount()) {
                        mRoomType = ROOM_FOLLOWED;
                        getRoomList(true);
                    } else {
                        mRequesting = false;
                        mSwipeLayout.stopRefresh();
                        mSwipeLayout.stopLoadMore();
                        dismissLoadingDialog();
                        checkEmptyView();
                    }
                } else {
                    mRequesting = false;
                    mSwipeLayout.stopRefresh();
                    mSwipeLayout.stopLoadMore();
                    dismissLoadingDialog();
                    showToast(resp.getDesc());
                }
                break;
            case -55:
                if (resp.isSuccess()) {
                    GetUserVoiceRoomListRespData data = (GetUserVoiceRoomListRespData) resp;
                    Cache.getRoomRepository().save(data.getList());
                    CacheEvent event = new CacheEvent();
                    event.setId(507);
                    EventBus.getDefault().post(event);
                    List<RoomObject> tempList = data.getList();
                    if (tempList != null && !tempList.isEmpty()) {
                        mRoomList2 += tempList.size();
                        mAdapter.addFollowedRoomList(tempList);
                        mAdapter.notifyDataSetChanged();
                    }
                    // Receiving the full followed count ends the chain, so further load-more calls
                    // reach the ROOM_END branch.
                    if (mRoomList2 >= data.getCount()) {
                        mRoomType = ROOM_END;
                        mSwipeLayout.setLoadMoreEnabled(false);
                    }
                    checkEmptyView();
                    mRequesting = false;
                    mSwipeLayout.stopRefresh();
                    mSwipeLayout.stopLoadMore();
                    dismissLoadingDialog();
                } else {
                    mRequesting = false;
                    mSwipeLayout.stopRefresh();
                    mSwipeLayout.stopLoadMore();
                    dismissLoadingDialog();
                    showToast(resp.getDesc());
                }
                break;
            default:
                break;
        }
    }

    /**
     * Emptiness is judged by adapter.contains on groups "group_3" and "group_2" with argument 1,
     * not by item count; when neither matches, the empty view shows and both swipe gestures are
     * turned off.
     */
    private void checkEmptyView() {
        boolean hasRoom = mAdapter.contains("group_3", 1);
        boolean hasHistory = mAdapter.contains("group_2", 1);
        if (hasRoom || hasHistory) {
            mEmptyView.setVisibility(View.GONE);
            mSwipeLayout.setRefreshEnabled(true);
            mSwipeLayout.setLoadMoreEnabled(true);
        } else {
            mEmptyView.setVisibility(View.VISIBLE);
            mSwipeLayout.setRefreshEnabled(false);
            mSwipeLayout.setLoadMoreEnabled(false);
        }
    }

    @Override
    public void onClick(View v) {
        // Button on the empty view, so it is reachable only when the list has nothing to show.
        if (v.getId() == R.id.voice_room_recommand_button) {
            Navigation.startVoiceRecommendRoomListActivity(this);
        }
    }

    @Override
    public void onAction(int id, int position, View view, Object... extra) {
        switch (id) {
            case 2:
                // Negative positions are ignored; the tapped row's data is read as a RoomObject.
                if (position >= 0) {
                    mTempRid = ((RoomObject) mAdapter.getItem(position).getData()).getRid();
                    // When the check does not pass at once, entry happens later in
                    // onRequestPermissionsResult using the stored mTempRid.
                    if (Permissions.check(this, 1013, true)) {
                        enterLiveRoom();
                    }
                }
                break;
            case 1:
                // Action 1 opens the room-creation screen; it carries no position.
                Navigation.startCreateVoiceRoomActivity(this);
                break;
            default:
                break;
        }
    }

    private void enterLiveRoom() {
        // Returns when no room was chosen or the id is not positive.
        if (mTempRid <= 0) {
            return;
        }
        // The RTC engine type is read on each check; types 1 and 3 each show their own toast and
        // block entry, any other type opens the room.
        if (RtcManager.getEngineTypo() == 1) {
            showToast(R.string.engine_occupied_tip_call_live);
        } else if (RtcManager.getEngineTypo() == 3) {
            showToast(R.string.engine_occupied_tip_game_live);
        } else {
            Navigation.startVoiceLiveActivity(this, mTempRid);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Same request code that onAction passes to Permissions.check.
        if (requestCode == 1013) {
            if (Permissions.granted(grantResults)) {
                enterLiveRoom();
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCacheEvent(CacheEvent event) {
        // Ids 501 and 502 only rebind the visible rows from data already held, with no new
        // request.
        switch (event.getId()) {
            case 501:
            case 502:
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
        if (event.getId() == 2001) {
            if (mAdapter != null) {
                mAdapter.notifyDataSetChanged();
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onVoiceEvent(VoiceEvent event) {
        // Ids 2101, 2102 and 2104 reload the whole list through onSwipeRefresh, which is dropped
        // if a chain is still running; 2103 only rebinds rows.
        switch (event.getId()) {
            case 2101:
            case 2102:
            case 2104:
                onSwipeRefresh();
                break;
            case 2103:
                mAdapter.notifyDataSetChanged();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // Unregistered before super.onDestroy so no subscriber method runs on a destroyed
        // activity.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
