/*
 * Lists recommended voice rooms, lets the user select several, and submits them as favorites.
 * Creation shows a loader and sends the -57 request; its reply fills the adapter, asks the user
 * repository to check each room owner, and sets the confirm button. Row taps mark rooms by id in
 * the adapter, and each tap re-evaluates the button. Confirm sends the selected ids as a
 * "favorite" JSON array; on success it posts VoiceEvent 2102 and closes. The activity is
 * registered with EventBus from creation until onDestroy, so cache events 501 and 502 can redraw
 * the list.
 */
package com.zennono.hula.live.voiceLive.ui;

import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;

import com.zennono.hula.core.api2.API;
import com.zennono.hula.core.api2.HttpReceiver;
import com.zennono.hula.core.cache.Cache;
import com.zennono.hula.core.cache.RoomObject;
import com.zennono.hula.core.data.BaseRespData;
import com.zennono.hula.core.data.CommonGeneralReqData;
import com.zennono.hula.core.data.GetUserVoiceRoomListRespData;
import com.zennono.hula.core.event.CacheEvent;
import com.zennono.hula.core.event.VoiceEvent;
import com.zennono.hula.core.simple.SimpleOnItemClickListener;
import com.zennono.hula.core.ui.base.BaseActivity;
import com.zennono.hula.core.ui.widgets.xview.SpacingDecoration;
import com.zennono.hula.core.utils.ScreenUtils;
import com.zennono.hula.live.R;
import com.zennono.hula.live.voiceLive.adapter.VoiceRoomRecommendListAdapter;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;

public class VoiceRoomRecommendListActivity extends BaseActivity
        implements
        HttpReceiver,
        SimpleOnItemClickListener,
        View.OnClickListener
{
    private RecyclerView mRecyclerView;
    private VoiceRoomRecommendListAdapter mAdapter;
    private Button mButton;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_voice_room_recommend_list_layout);
        initView();
        initAdapter();
        getRoomList();
        EventBus.getDefault().register(this);
    }

    private void initView()
    {
        findView(R.id.voice_room_recommend_close_btn).setOnClickListener(this);
        mButton = findView(R.id.voice_room_recommend_confirm_btn);
        mButton.setOnClickListener(this);
        mRecyclerView = findView(R.id.voice_room_recommend_list_view);
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        int spacing = ScreenUtils.dipToPx(this, 6F);
        mRecyclerView.addItemDecoration(new SpacingDecoration(spacing, 1));
    }

    private void initAdapter()
    {
        mAdapter = new VoiceRoomRecommendListAdapter(this, this);
        mRecyclerView.setAdapter(mAdapter);
    }

    private void getRoomList()
    {
        showLoadingDialog(R.string.get_data_now);
        // -57: request for the recommended room list
        API.liveApi(this, (byte) -57,
                CommonGeneralReqData.newInstance());
    }

    private void addRoomList()
    {
        // Reuses the loading dialog with a different message; onReceiveResult dismisses it for
        // both requests.
        showLoadingDialog(R.string.dispose_now);
        SparseIntArray array = mAdapter.getSelectedArray();
        JSONArray array2 = new JSONArray();
        // Only the keys of the selection array are sent, and its values are ignored.
        // SparseIntArray keeps keys in ascending order, so keys 40 and 12 go out as [12,40].
        for (int i = 0, size = array.size(); i < size; i++)
        {
            array2.put(array.keyAt(i));
        }
        CommonGeneralReqData reqData = CommonGeneralReqData.newInstance();
        reqData.put("favorite", array2);
        // -58: request that adds the selected rooms to the favorites
        API.liveApi(this, (byte) -58, reqData);
    }

    @Override
    public void onItemClick(int position)
    {
        if (position >= 0)
        {
            RoomObject room = mAdapter.getItem(position);
            // Passes the room id, the same id that addRoomList reads back as a selection key.
            mAdapter.setSelected(room.getRid());
            mAdapter.notifyDataSetChanged();
            setButtonState();
        }
    }

    private void setButtonState()
    {
        // The confirm button is enabled only while at least one room is selected. It is re-checked
        // after the list loads and after each tap.
        if (mAdapter.getSelectedCount() > 0)
        {
            mButton.setEnabled(true);
        }
        else
        {
            mButton.setEnabled(false);
        }
    }

    @Override
    public void onClick(View v)
    {
        if (v.getId() == R.id.voice_room_recommend_close_btn)
        {
            smoothFinish();
        }
        else if (v.getId() == R.id.voice_room_recommend_confirm_btn)
        {
            addRoomList();
        }
    }

    @Override
    public void onReceiveResult(int header, BaseRespData data)
    {
        switch (header)
        {
        case -57:
        {
            // The loader is dismissed whether or not the request succeeded; on failure the
            // server's description is shown as a toast.
            dismissLoadingDialog();
            if (data.isSuccess())
            {
                // A successful -57 reply is cast to the room-list response type.
                GetUserVoiceRoomListRespData data0 = (GetUserVoiceRoomListRespData) data;
                mAdapter.updateList(data0.getList());
                mAdapter.notifyDataSetChanged();
                // No callback is passed here; the list is redrawn through onCacheEvent instead.
                Cache.getUserRepository().checkList(data0.getList(), RoomObject::getOwner);
                setButtonState();
            }
            else
            {
                showToast(data.getDesc());
            }
            break;
        }

        case -58:
        {
            dismissLoadingDialog();
            if (data.isSuccess())
            {
                // A successful -58 reply posts this event before closing, so subscribers hear of
                // the change.
                VoiceEvent event = new VoiceEvent();
                event.setId(2102);
                EventBus.getDefault().post(event);
                smoothFinish();
            }
            else
            {
                showToast(data.getDesc());
            }
            break;
        }

        default:
            break;
        }
    }

    /**
     * Delivered on the main thread, so the adapter can be redrawn directly. Event ids other than
     * 501 and 502 are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCacheEvent(CacheEvent event)
    {
        switch (event.getId())
        {
        case 501:
        case 502:
            if (mAdapter != null)
            {
                mAdapter.notifyDataSetChanged();
            }
            break;

        default:
            break;
        }
    }

    @Override
    protected void onDestroy()
    {
        // Pairs with the registration in onCreate, so events stop reaching this activity after it
        // is destroyed.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
