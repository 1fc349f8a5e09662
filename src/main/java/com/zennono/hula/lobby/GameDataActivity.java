/*
 * Shows the per-game detail list for one user and game pair. onCreate reads the two ids from saved
 * state or the launching intent and builds the RecyclerView with its GameDataAdapter. It then
 * sends request 92 through API.gameApi with this activity as the receiver, and onReceiveResult
 * fills the adapter on success. A failed reply marks the screen for refresh, so a later
 * BroadcastEvent 401 reporting a connection sends the request again.
 */
package com.zennono.hula.lobby;

import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.zennono.hula.core.api2.API;
import com.zennono.hula.core.api2.HttpReceiver;
import com.zennono.hula.core.data.BaseRespData;
import com.zennono.hula.core.data.CommonGeneralReqData;
import com.zennono.hula.core.data.GetUserGameByIdRespData;
import com.zennono.hula.core.data.UserGameData;
import com.zennono.hula.core.event.BroadcastEvent;
import com.zennono.hula.core.ui.base.BaseActivity;
import com.zennono.hula.lobby.adapter.GameDataAdapter;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class GameDataActivity extends BaseActivity implements HttpReceiver {
    private int  mUserId;
    private int  mGameId;
    private boolean mRefresh;

    private RecyclerView mRecyclerView;
    private GameDataAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        EventBus.getDefault().register(this);

        setContentView(R.layout.activity_game_data_layout);

        // Must run before initAdapter, because initAdapter passes mGameId into the adapter
        // constructor.
        getBundle(savedInstanceState);
        initView();
        initAdapter();
        initActionBar(true, com.zennono.hula.game.R.string.game_data);

        getData();
    }

    /**
     * Saved state takes priority over intent extras, so the ids survive recreation. Intent extras
     * that are missing default to 0.
     */
    private void getBundle(Bundle bundle) {
        if (bundle != null) {
            mUserId = bundle.getInt("uid");
            mGameId = bundle.getInt("game_id");
        } else {
            mUserId = getIntent().getIntExtra("uid", 0);
            mGameId = getIntent().getIntExtra("game_id", 0);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putInt("uid", mUserId);
        outState.putInt("game_id", mGameId);
        super.onSaveInstanceState(outState);
    }

    private void initView() {
        mRecyclerView = findView(R.id.game_data_content_rv);
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
    }

    private void initAdapter() {
        mAdapter = new GameDataAdapter(this, mGameId);
        mRecyclerView.setAdapter(mAdapter);
    }

    private void getData() {
        showLoadingDialog(com.zennono.hula.game.R.string.get_data_now);

        CommonGeneralReqData reqData = CommonGeneralReqData.newInstance();
        reqData.putInt("uid", mUserId);
        reqData.putInt("gameId", mGameId);

        // The byte 92 is the id that onReceiveResult matches, so the two values must change
        // together.
        API.gameApi(this, (byte) 92, reqData);
    }

    @Override
    public void onReceiveResult(int id, BaseRespData data) {
        // Replies with any other id are ignored. The loading dialog is dismissed on success and on
        // failure.
        if (id == 92) {
            dismissLoadingDialog();
            if (data.isSuccess()) {
                GetUserGameByIdRespData respData = (GetUserGameByIdRespData) data;
                UserGameData userGame = respData.getData();
                // A successful reply that carries no data leaves the current list as it is.
                if (userGame != null) {
                    mAdapter.updateList(userGame.getDetails());
                    mAdapter.notifyDataSetChanged();
                }
            } else {
                // Makes the next connected broadcast call getData again.
                mRefresh = true;
                showToast(data.getDesc());
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBroadcastEvent(BroadcastEvent event) {
        // retry loading once the network comes back
        if (event.getId() == 401) {
            boolean connected = event.getBoolean("connected");
            if (connected && mRefresh) {
                getData();
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Balances the register call in onCreate, so the bus stops delivering events to this
        // destroyed activity.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
