/*
 * Live row whose item view is itself a horizontal RecyclerView with a RoomListAdapter inside. The
 * outer listener is passed down, so room taps reach the same handler as the other lobby rows. Each
 * bind hands over the row's room list by reference, refreshes the whole inner list and scrolls
 * back to the first room.
 */
package com.zennono.hula.lobby.core;

import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.zennono.hula.core.cache.RoomObject;
import com.zennono.hula.core.simple.SimpleViewListener;
import com.zennono.hula.core.ui.base.BaseViewHolder;
import com.zennono.hula.core.ui.base.ViewData;
import com.zennono.hula.core.ui.widgets.xview.SpacingDecoration;
import com.zennono.hula.core.utils.ScreenUtils;
import com.zennono.hula.lobby.adapter.RoomListAdapter;

import java.util.List;

public class LobbyLiveViewHolder extends BaseViewHolder<ViewData<List<RoomObject>>> {

    private RecyclerView mRecyclerView;

    private LinearLayoutManager mLayoutManager;

    private RoomListAdapter mRoomAdapter;

    //横向的直播房间列表
    LobbyLiveViewHolder(View itemView, SimpleViewListener listener) {
        super(itemView, listener);
        // The layout's root view must be a RecyclerView for this cast.
        mRecyclerView = (RecyclerView) itemView;
        mRecyclerView.setHasFixedSize(true);

        mLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        // The 6 dp gap is converted to pixels for the spacing decoration.
        int space = ScreenUtils.dipToPx(getContext(), 6);
        mRecyclerView.addItemDecoration(new SpacingDecoration(space, 0));

        mRoomAdapter = new RoomListAdapter(getContext(), listener);
        mRecyclerView.setAdapter(mRoomAdapter);
    }

    @Override
    public void bind(ViewData<List<RoomObject>> data, int position) {
        mRoomAdapter.updateList(data.getData());
        mRoomAdapter.notifyDataSetChanged();
        // Resets the scroll, so a rebound row with new rooms starts at the first one.
        mLayoutManager.scrollToPositionWithOffset(0, 0);
    }
}
