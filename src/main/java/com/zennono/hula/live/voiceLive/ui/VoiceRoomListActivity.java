/*
 * Shows a paged, pull-to-refresh list of voice rooms and lets the user open one. The first page is
 * requested in onCreate. getRoomList sends an asynchronous live API request, and its answer comes
 * back in onReceiveResult. That callback caches the rooms, then either replaces or appends them in
 * the adapter depending on mFromStart, and keeps the last row's score as the cursor for the next
 * page. A tap stores the room id, and entry happens either at once or after the permission result
 * arrives. EventBus handlers, registered in onCreate and removed in onDestroy, redraw the list on
 * certain cache, user and voice events.
 */
package com.zennono.hula.live.voiceLive.ui;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.zennono.hula.core.api2.API;
import com.zennono.hula.core.api2.HttpReceiver;
import com.zennono.hula.core.cache.Cache;
import com.zennono.hula.core.cache.RoomObject;
import com.zennono.hula.core.data.BaseRespData;
import com.zennono.hula.core.data.CommonGeneralReqData;
import com.zennono.hula.core.data.GetVoiceRoomListRespData;
import com.zennono.hula.core.event.CacheEvent;
import com.zennono.hula.core.event.UserEvent;
import com.zennono.hula.core.event.VoiceEvent;
import com.zennono.hula.core.simple.SimpleOnItemClickListener;
import com.zennono.hula.core.tools.Permissions;
import com.zennono.hula.core.ui.base.BaseActivity;
import com.zennono.hula.core.ui.nav.Navigation;
import com.zennono.hula.core.ui.nav.RequestCode;
import com.zennono.hula.core.ui.widgets.swipe2.XSwipeLayout;
import com.zennono.hula.core.ui.widgets.swipe2.XSwipeLoadMoreListener;
import com.zennono.hula.core.ui.widgets.swipe2.XSwipeRefreshListener;
import com.zennono.hula.core.ui.widgets.xview.SpacingDecoration;
import com.zennono.hula.core.utils.ScreenUtils;
import com.zennono.hula.live.R;
import com.zennono.hula.live.voiceLive.adapter.VoiceRoomListAdapter;
import com.zennono.hula.rtc.RtcManager;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Voice room list ui view
 *
 */
public class VoiceRoomListActivity extends BaseActivity
        implements HttpReceiver, XSwipeRefreshListener, XSwipeLoadMoreListener, SimpleOnItemClickListener {
    private RecyclerView mRecyclerView;
    private VoiceRoomListAdapter mAdapter;
    private XSwipeLayout mSwipeLayout;

    /**
     * True while a list request is in flight, so refresh and load-more gestures can't start a
     * second one. It is cleared whenever the task -49 result arrives, on success or failure.
     */
    private boolean mRequesting;
    /**
     * Records whether the pending request was a refresh, because the response callback doesn't say
     * so. True means replace the list and false means append to it.
     */
    private boolean mFromStart;
    /**
     * Paging cursor: the score of the last adapter row after the latest successful response.
     */
    private double mStartScore;
    /**
     * The chosen room id is kept in a field so enterLiveRoom can still read it later, inside the
     * asynchronous permission callback.
     */
    private int mTempRid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_voice_room_list_layout);
        initActionBar(true, R.string.voice_room_list_title);

        createImageMenu(R.drawable.icon_menu_search);
        setMenuEnabled(true);
        setMenuVisible(true);

        initView();
        initAdapter();
        getList();
        EventBus.getDefault().register(this);
    }

    private void initView() {
        mSwipeLayout = (XSwipeLayout) findView(R.id.swipe_layout);
        mSwipeLayout.setRefreshListener(this);
        mSwipeLayout.setLoadMoreListener(this);
        mSwipeLayout.setRefreshEnabled(true);
        mSwipeLayout.setLoadMoreEnabled(true);
        mSwipeLayout.setScrollContentOnLoaded(true);
        mSwipeLayout.setAutoLoadMoreEnabled(true);
        mSwipeLayout.setOverScrollEnabled(true);
        mSwipeLayout.setOverScrollDragEnabled(true);

        mRecyclerView = (RecyclerView) findView(R.id.swipe_content_view);
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        int space = ScreenUtils.dipToPx(this, 6.0F);
        mRecyclerView.addItemDecoration(new SpacingDecoration(space, 1));
    }

    private void initAdapter() {
        mAdapter = new VoiceRoomListAdapter(this, this);
        mRecyclerView.setAdapter(mAdapter);
    }

    @Override
    public void onItemClick(int position) {
        // Position 0 is not a room row; it opens the user room list instead, so getItem is only
        // reached for later positions.
        if (position == 0) {
            Navigation.startVoiceUserRoomListActivity(this);
            return;
        }
        RoomObject room = mAdapter.getItem(position);
        mTempRid = room.getRid();
        // If the check for request code 1013 passes, the room is entered now; otherwise
        // onRequestPermissionsResult enters it once the permission is granted.
        if (Permissions.check(this, 1013, true))
            enterLiveRoom();
    }

    private void enterLiveRoom() {
        // A non-positive id, including the default 0 before any tap, means there is no room to
        // enter.
        if (mTempRid <= 0)
            return;
        // Entry is refused with a distinct toast when the engine type is 1 or 3; any other value
        // goes on to open the room.
        int engineTypo = RtcManager.getEngineTypo();
        if (engineTypo == 1) {
            showToast(R.string.engine_occupied_tip_call_live);
            return;
        }
        if (engineTypo == 3) {
            showToast(R.string.engine_occupied_tip_game_live);
            return;
        }
        Navigation.startVoiceLiveActivity(this, mTempRid);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
            @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only request code 1013 with granted results proceeds, and it uses the id stored by the
        // last tap. A denial leaves the user on the list.
        if (requestCode == 1013 && Permissions.granted(grantResults))
            enterLiveRoom();
    }

    @Override
    public void onMenuItemClick() {
        Navigation.startGlobalSearchActivity(this, RequestCode.GLOBAL_SEARCH, 3, "");
    }

    @Override
    public void onSwipeRefresh() {
        if (!mRequesting)
            getRoomList(true);
    }

    @Override
    public void onSwipeLoadMore() {
        if (!mRequesting)
            getRoomList(false);
    }

    private void getList() {
        // The loading dialog shown here is dismissed in onReceiveResult.
        showLoadingDialog(R.string.get_data_now);
        getRoomList(true);
    }

    private void getRoomList(boolean isRefresh) {
        mRequesting = true;
        mFromStart = isRefresh;

        CommonGeneralReqData reqData = CommonGeneralReqData.newInstance();
        // A refresh starts from 0.0, while load-more resumes from the saved cursor. For example,
        // if the last row had score 120.5, the next page is requested from 120.5.
        reqData.setStart(mFromStart ? 0.0 : mStartScore);
        API.liveApi(this, (byte) -49, reqData);
    }

    @Override
    public void onReceiveResult(int taskId, BaseRespData respData) {
        // Matches the byte -49 sent in getRoomList. Both swipe indicators are stopped because the
        // callback doesn't know which gesture started the request.
        if (taskId == -49) {
            dismissLoadingDialog();
            mRequesting = false;
            mSwipeLayout.stopRefresh();
            mSwipeLayout.stopLoadMore();

            if (respData.isSuccess()) {
                GetVoiceRoomListRespData resp = (GetVoiceRoomListRespData) respData;
                // The rooms are saved to the room repository, and a CacheEvent with id 507 is
                // posted before the adapter changes. onCacheEvent here ignores 507, so that event
                // doesn't redraw this screen.
                Cache.getRoomRepository().save(resp.getList());

                CacheEvent event = new CacheEvent();
                event.setId(507);
                EventBus.getDefault().post(event);

                if (mFromStart)
                    mAdapter.updateList(resp.getList());
                else
                    mAdapter.addList(resp.getList());
                mAdapter.notifyDataSetChanged();
                // Load-more is turned off once the server flags the last page; a later response
                // without the flag turns it back on.
                mSwipeLayout.setLoadMoreEnabled(!resp.isLastFlag());
                // Passes each room's owner, via getOwner, to the user repository's checkList.
                Cache.getUserRepository().checkList(resp.getList(), RoomObject::getOwner);

                // Update score
                updateScore();
            } else {
                showToast(respData.getDesc());
            }
        }
    }

    private void updateScore() {
        int count = mAdapter.getItemCount();
        // Reads the last row of the whole adapter, so after an append the cursor moves to the end
        // of the combined list.
        RoomObject room = mAdapter.getItem(count - 1);
        mStartScore = room.getScore();
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCacheEvent(CacheEvent event) {
        // Only ids 501 and 502 redraw the list; every other cache id falls through and is ignored.
        switch (event.getId()) {
            case 501:
            case 502:
                if (mAdapter != null)
                    mAdapter.notifyDataSetChanged();
                break;
        }
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUserEvent(UserEvent event) {
        // Only user event 2001 redraws the list.
        switch (event.getId()) {
            case 2001:
                if (mAdapter != null)
                    mAdapter.notifyDataSetChanged();
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onVoiceEvent(VoiceEvent event) {
        // Voice events 2101, 2103 and 2104 redraw the list; other ids are ignored.
        switch (event.getId()) {
            case 2101:
            case 2103:
            case 2104:
                if (mAdapter != null)
                    mAdapter.notifyDataSetChanged();
                break;
        }
    }


    @Override
    protected void onDestroy() {
        // Unregistering stops EventBus from delivering events to this activity once it is being
        // destroyed.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
