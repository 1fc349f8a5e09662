/*
 * Builds the lobby page: a pull-to-refresh RecyclerView whose LobbyAdapter shows banner, game,
 * live room, ranking and header blocks. onCreateView sends several API requests, and
 * onReceiveResult routes each reply by its byte id to the matching block, storing banners and
 * games in their DB managers first. Taps on adapter items come back through onAction to open
 * screens, enter a game, or enter a voice room after a permission check. EventBus events trigger a
 * currency reload or a block refresh. A successful game list load leads to a room state request
 * that may offer a dialog to rejoin a game.
 */
package com.zennono.hula.lobby;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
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
import com.zennono.hula.core.cache.RoomObject;
import com.zennono.hula.core.common.Language;
import com.zennono.hula.core.common.LanguageManager;
import com.zennono.hula.core.data.BaseRespData;
import com.zennono.hula.core.data.CommonGeneralReqData;
import com.zennono.hula.core.data.GeneralReqData;
import com.zennono.hula.core.data.GetAdListRespData;
import com.zennono.hula.core.data.GetCharmRankListRespData;
import com.zennono.hula.core.data.GetGameListRespData;
import com.zennono.hula.core.data.GetPlayingGameRespData;
import com.zennono.hula.core.data.GetUserCurrencyRespData;
import com.zennono.hula.core.data.GetVoiceRoomListRespData;
import com.zennono.hula.core.data.RankingItemData;
import com.zennono.hula.core.data.RoomInfoData;
import com.zennono.hula.core.db.mgt.BannerDBManager;
import com.zennono.hula.core.db.mgt.GameDBManager;
import com.zennono.hula.core.db.model.Game;
import com.zennono.hula.core.event.AdEvent;
import com.zennono.hula.core.event.CacheEvent;
import com.zennono.hula.core.event.GameEvent;
import com.zennono.hula.core.event.PayEvent;
import com.zennono.hula.core.event.UserEvent;
import com.zennono.hula.core.event.VoiceEvent;
import com.zennono.hula.core.simple.SimpleViewListener;
import com.zennono.hula.core.tools.Permissions;
import com.zennono.hula.core.tools.Prefs;
import com.zennono.hula.core.ui.base.BaseActivity;
import com.zennono.hula.core.ui.base.BaseFragment;
import com.zennono.hula.core.ui.nav.Navigation;
import com.zennono.hula.core.ui.nav.RequestCode;
import com.zennono.hula.core.ui.widgets.swipe2.XSwipeLayout;
import com.zennono.hula.core.ui.widgets.swipe2.XSwipeRefreshListener;
import com.zennono.hula.core.ui.widgets.xview.SpacingDecoration;
import com.zennono.hula.core.utils.NetworkUtils;
import com.zennono.hula.core.utils.ScreenUtils;
import com.zennono.hula.core.utils.StringUtils;
import com.zennono.hula.game.GameManager;
import com.zennono.hula.lobby.core.LobbyAdapter;
import com.zennono.hula.lobby.widgets.GameRoomDialog;
import com.zennono.hula.rtc.RtcManager;

import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class GamePageFragment2 extends BaseFragment implements
        XSwipeRefreshListener, SimpleViewListener, HttpReceiver {
    /**
     * Request code for the permission check made before entering a voice room;
     * onRequestPermissionsResult matches it to resume entry.
     */
    private static final int REQ_CODE_LIVE_ROOM_ASK_PWD = 1013;

    private RecyclerView mRecyclerView;
    private XSwipeLayout mSwipeLayout;
    private LobbyAdapter mLobbyAdapter;
    private Handler      mPlayerHandler;

    /**
     * Room id picked in onAction, kept so that enterLiveRoom can still run when the permission
     * result arrives later.
     */
    private int mTempRid;

    /**
     * Created on first use and reused for later prompts; it is dismissed and dropped in onDestroy.
     */
    private GameRoomDialog mRoomDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mPlayerHandler = new Handler();

        // Registered here and unregistered in onDestroy, so subscriber methods can run before
        // onCreateView builds the adapter. Several of them check mLobbyAdapter for null.
        EventBus.getDefault().register(this);
    }

    /**
     * The view and adapter are built before any request is sent, because replies go to
     * onReceiveResult, which needs mLobbyAdapter. getAdvertising reads Prefs.isFirstGamePage
     * before Prefs.setFirstGamePage is called below, so moving that call earlier changes whether
     * banners are requested.
     */
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        setContentView(inflater, R.layout.fragment_game_page_layout_v2, container);

        initView();
        initAdapter();

        getAdvertising();
        getGameList();
        getVoiceRoomList();
        getRankingList();

        Prefs.setFirstGamePage();

        return getContentView();
    }

    private void initView() {
        // init recycler view
        mRecyclerView = findView(R.id.swipe_content_view);
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getBaseActivity()));
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        mRecyclerView.addItemDecoration(new SpacingDecoration(
                ScreenUtils.dipToPx(getBaseActivity(), 8), LinearLayoutManager.VERTICAL));

        // init swipe layout
        mSwipeLayout = findView(R.id.swipe_layout);
        mSwipeLayout.setRefreshEnabled(true);
        // Only pull-to-refresh is used; both indicators are stopped when the game list reply
        // arrives.
        mSwipeLayout.setLoadMoreEnabled(false);
        mSwipeLayout.setRefreshListener(this);
        mSwipeLayout.setAutoLoadMoreEnabled(false);
        mSwipeLayout.setOverScrollDragEnabled(true);
        mSwipeLayout.setOverScrollEnabled(true);
    }

    private void initAdapter() {
        mLobbyAdapter = new LobbyAdapter(getBaseActivity(), this);
        mLobbyAdapter.initData();
        mRecyclerView.setAdapter(mLobbyAdapter);
    }

    /**
     * Requests games, live rooms, rankings and currency again, but not banners. The spinner stops
     * only when the game list reply (id 90) arrives, whether it succeeded or not.
     */
    @Override
    public void onSwipeRefresh() {
        getGameList();
        getVoiceRoomList();
        getRankingList();
        updateCurrency();
    }

    private void getAdvertising() {
        // Banners are fetched only when isFirstGamePage is false; the request carries type 1 and
        // the current language code.
        if (!Prefs.isFirstGamePage()) {
            CommonGeneralReqData data = CommonGeneralReqData.newInstance();
            data.putInt("type", 1);
            data.putString("code", Language.getLanguage());

            API.gameApi(this, (byte) 91, data);
        }
    }

    private void getGameList() {
        API.gameApi(this, (byte) 90, GeneralReqData.newInstance());
    }

    /**
     * Sent only after a successful game list reply, because the -47 handler looks the game up in
     * GameDBManager.
     */
    private void getRoomState() {
        API.locationApi(this, (byte) -47, CommonGeneralReqData.newInstance());
    }

    private void getRankingList() {
        API.userApi(this, (byte) -87, CommonGeneralReqData.newInstance());
    }

    private void getVoiceRoomList() {
        API.liveApi(this, (byte) -49, CommonGeneralReqData.newInstance());
    }

    private void updateCurrency() {
        API.userApi(this, (byte) 18, GeneralReqData.newInstance());
    }

    /**
     * params is untyped, and each case casts the arguments it expects: params[0] as an int user id
     * for type 1, two Strings for type 3. A caller that passes other shapes gets a
     * ClassCastException or an index error.
     */
    @Override
    public void onAction(int type, int state, View view, Object... params) {
        switch (type) {
            case 1:// user home page
                Navigation.startHomePageActivity(getBaseActivity(), RequestCode.HOME_PAGE, (int) params[0]);
                break;
            case 2:// coins & diamond store
                Navigation.startStoreActivity(getBaseActivity());
                break;
            case 3:// browser
                Navigation.startBrowserActivity(getBaseActivity(),
                        (String) params[0], (String) params[1]);
                break;
            case 4:// show all live room
                Navigation.startVoiceRoomListActivity(getBaseActivity());
                break;
            case 5:// game action
                int gameId = (int) params[0];
                enterGame(gameId);
                break;
            case 6:// user live
                RoomObject roomObject = (RoomObject) params[0];
                // rid -1 marks the extra entry appended to the live list in onReceiveResult, so
                // tapping it opens the full room list instead of a room.
                if (roomObject.getRid() == -1) {
                    Navigation.startVoiceRoomListActivity(getBaseActivity());
                } else {
                    mTempRid = roomObject.getRid();
                    // If Permissions.check returns true, the room opens now; otherwise entry can
                    // resume in onRequestPermissionsResult using the stored mTempRid.
                    if (Permissions.check(getBaseActivity(), this,
                            REQ_CODE_LIVE_ROOM_ASK_PWD, true)) {
                        enterLiveRoom();
                    }
                }
                break;
            case 7:// ranking action
                Navigation.startRankingListActivity(getBaseActivity(), (int) params[0]);
                break;
        }
    }

    private void enterLiveRoom() {
        // A non-positive id, including the initial 0, means no room was picked, so nothing
        // happens.
        if (mTempRid <= 0) return;

        // Engine type 1 or 3 from RtcManager blocks entry, each with its own toast; any other
        // value lets the voice room open.
        if (RtcManager.getEngineTypo() == 1) {
            showToast(R.string.engine_occupied_tip_call_live);
            return;
        }

        if (RtcManager.getEngineTypo() == 3) {
            showToast(R.string.engine_occupied_tip_game_live);
            return;
        }

        Navigation.startVoiceLiveActivity(getBaseActivity(), mTempRid);
    }

    private void enterGame(int gameId) {
        // Without a connection, only a toast is shown and GameManager is not called.
        if (!NetworkUtils.isConnected(getBaseActivity())) {
            showToast(R.string.check_network_tip);
            return;
        }

        GameManager.enterGame(getBaseActivity(), this, gameId);
    }

    @Override
    public void onReceiveResult(int id, BaseRespData data) {
        // Replies that arrive before onCreateView has built the adapter are dropped.
        if (mLobbyAdapter == null) return;

        switch (id) {
            // Banner reply: the stored banners are cleared and replaced with the new list before
            // the banner block is updated.
            case 91:
                if (data.isSuccess()) {
                    GetAdListRespData respData = (GetAdListRespData) data;
                    BannerDBManager.getInstance().clearAll();
                    BannerDBManager.getInstance().insertList(respData.getList());
                    mLobbyAdapter.updateBannerBlock();
                }
                break;
            // Game list reply: the game table is replaced in full, the game block is updated,
            // GameEvent 1205 is posted and the room state request is sent, in that order. The -47
            // handler therefore finds the new games.
            case 90:
                if (data.isSuccess()) {
                    GetGameListRespData respData = (GetGameListRespData) data;
                    GameDBManager.getInstance().clearAll();
                    GameDBManager.getInstance().insertList(respData.getList());
                    mLobbyAdapter.updateGameBlock();

                    // 游戏列表获取成功则发送广播
                    GameEvent gameEvent = new GameEvent();
                    gameEvent.setId(1205);
                    EventBus.getDefault().post(gameEvent);

                    // get game state
                    getRoomState();
                }
                // Runs on failure too, so the refresh spinner never stays on after a game list
                // reply.
                mSwipeLayout.stopRefresh();
                mSwipeLayout.stopLoadMore();
                break;
            // Ranking reply: the map goes to the adapter at once, while checkRankingList may
            // trigger further refreshes after the cached entries are checked.
            case -87:
                if (data.isSuccess()) {
                    GetCharmRankListRespData respData = (GetCharmRankListRespData) data;
                    Map<Integer, List<RankingItemData>> rankMap = respData.getRankMap();
                    checkRankingList(rankMap);
                    mLobbyAdapter.updateRankBlock(rankMap);
                } else {
                    showToast(data.getDesc());
                }
                break;
            case -49:
                if (data.isSuccess()) {
                    GetVoiceRoomListRespData respData = (GetVoiceRoomListRespData) data;
                    List<RoomObject> list = respData.getList();
                    if (list != null) {
                        // A sentinel room with rid -1 is appended at the end, and onAction type 6
                        // treats it as the show-all entry. A null list is passed on without it.
                        RoomObject dataObj = new RoomObject();
                        dataObj.setRid(-1);
                        list.add(dataObj);
                    }
                    mLobbyAdapter.updateLiveBlock(list);
                } else {
                    showToast(data.getDesc());
                }
                break;
            case -47:
                dismissLoadingDialog();
                if (data.isSuccess()) {
                    GetPlayingGameRespData respData = (GetPlayingGameRespData) data;
                    // Offers to rejoin only when the reply names a positive game id that is
                    // present in its map and stored locally with a non-empty name.
                    RoomInfoData roomInfo = findPlayingGame(respData.getGameId(), respData.getMap());
                    if (roomInfo != null) {
                        Game gameDB = GameDBManager.getInstance().getItem(roomInfo.getGameId());
                        if (gameDB != null && !StringUtils.isEmpty(gameDB.getName())) {
                            showGameRoomDialog(gameDB);
                        }
                    }
                }
                break;
            // Currency reply: AppData is updated and UserEvent 2004 is posted, which this
            // fragment's own onUserEvent receives to refresh the header block.
            case 18:
                dismissLoadingDialog();
                if (data.isSuccess()) {
                    GetUserCurrencyRespData respData = (GetUserCurrencyRespData) data;
                    AppData.updateCurrency(respData.getDiamond(), respData.getGold());

                    UserEvent event = new UserEvent();
                    event.setId(2004);
                    EventBus.getDefault().post(event);
                }
                break;
        }
    }

    /**
     * Only keys 0, 1 and 2 are handled. Key 0 is checked against the room repository by rid, and
     * keys 1 and 2 against the user repository by uid. Each key present starts its own check, so a
     * map holding keys 0 and 2 makes two checkList calls and up to two rank block refreshes.
     */
    private void checkRankingList(Map<Integer, List<RankingItemData>> rankMap) {
        // room ranking
        if (rankMap.containsKey(0)) {
            Cache.getRoomRepository().checkList(isSuccess -> {
                if (isSuccess) {
                    mLobbyAdapter.refreshRankBlock();
                }
            }, rankMap.get(0), RankingItemData::getRid);
        }

        // user rankings
        if (rankMap.containsKey(1)) {
            Cache.getUserRepository().checkList((isSuccess -> {
                if (isSuccess) {
                    mLobbyAdapter.refreshRankBlock();
                }
            }), rankMap.get(1), RankingItemData::getUid);
        }

        if (rankMap.containsKey(2)) {
            Cache.getUserRepository().checkList((isSuccess -> {
                if (isSuccess) {
                    mLobbyAdapter.refreshRankBlock();
                }
            }), rankMap.get(2), RankingItemData::getUid);
        }
    }

    /**
     * Returns the room info for gameId only when gameId is positive and present in a non-empty
     * map; for example, gameId 0 or a null map gives null.
     */
    private RoomInfoData findPlayingGame(int gameId, Map<Integer, RoomInfoData> roomMap) {
        if (gameId > 0 && roomMap != null && !roomMap.isEmpty() && roomMap.containsKey(gameId)) {
            return roomMap.get(gameId);
        }

        return null;
    }

    private void showGameRoomDialog(final Game gameDB) {
        BaseActivity mActivity = getBaseActivity();
        if (mActivity != null) {
            // One dialog instance is kept, and its text and listener are reset on each call, so
            // the listener uses the game from the latest reply.
            if (mRoomDialog == null) {
                mRoomDialog = new GameRoomDialog(mActivity);
            }

            // The stored name is looked up through LanguageManager's game config before it is
            // formatted into the message.
            String gameName = LanguageManager.getValue(LanguageManager.CONFIG_GAME, gameDB.getName());
            mRoomDialog.setContent(StringUtils.format(R.string.game_state_content, gameName));
            // The listener calls GameManager.enterGame directly, so the connectivity check in
            // enterGame does not run here.
            mRoomDialog.setListener(() -> GameManager.enterGame(getBaseActivity(),
                    GamePageFragment2.this, gameDB.getGameId()));
            mRoomDialog.show();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every request code is passed to GameManager.exitGame, and then the whole list is
        // redrawn.
        GameManager.exitGame(getBaseActivity(), requestCode);

        if (mLobbyAdapter != null) {
            mLobbyAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (requestCode == REQ_CODE_LIVE_ROOM_ASK_PWD) {
            // Only a grant resumes entry; a denial does nothing further.
            if (Permissions.granted(grantResults)) {
                enterLiveRoom();
            }
        }
    }

    @SuppressWarnings("unused")
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUserEvent(UserEvent event) {
        // Event 2001 refreshes the header only when it concerns the signed-in user. Events 2004
        // (also posted by the currency reply here) and 2007 always refresh it.
        switch (event.getId()) {
            case 2001:
                if (event.getInt("userId") == AppData.getUid()) {
                    mLobbyAdapter.refreshHeaderBlock();
                }
                break;
            case 2004:
                mLobbyAdapter.refreshHeaderBlock();
                break;
            case 2007:
                mLobbyAdapter.refreshHeaderBlock();
                break;
        }
    }

    /**
     * Game event 1203, a pay event 1601 with result 1, and ad event 203 all reload currency. The
     * reload ends in UserEvent 2004 and a header refresh.
     */
    @SuppressWarnings("unused")
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGameEvent(GameEvent event) {
        switch (event.getId()) {
            case 1203: updateCurrency(); break;
        }
    }

    @SuppressWarnings("unused")
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPayEvent(PayEvent event) {
        switch (event.getId()) {
            case 1601:
                // Only result 1 triggers a reload; any other result is ignored.
                if (event.getInt("result") == 1) {
                    updateCurrency();
                }
                break;
        }
    }

    @SuppressWarnings("unused")
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAdEvent(AdEvent event) {
        switch (event.getId()) {
            case 203: updateCurrency(); break;
        }
    }

    /**
     * Voice events 2103 and 2104 redraw the live block without requesting a new room list.
     */
    @SuppressWarnings("unused")
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onVoiceEvent(VoiceEvent event) {
        switch (event.getId()) {
            case 2103:
            case 2104:
                // refresh live block
                if (mLobbyAdapter != null) {
                    mLobbyAdapter.refreshLiveBlock();
                }
                break;
        }
    }

    /**
     * Cache events 502 and 507 redraw the ranking block, the same refresh that checkRankingList
     * triggers from its callbacks.
     */
    @SuppressWarnings("unused")
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCacheEvent(CacheEvent event) {
        int id = event.getId();
        if (id == 502 || id == 507) {
            if (mLobbyAdapter != null) {
                mLobbyAdapter.refreshRankBlock();
            }
        }
    }

    @Override
    public void onDestroy() {
        if (mPlayerHandler != null) {
            // Passing null removes every pending callback and message on this handler.
            mPlayerHandler.removeCallbacksAndMessages(null);
            mPlayerHandler = null;
        }

        if (mRoomDialog != null) {
            mRoomDialog.dismiss();
            mRoomDialog = null;
        }

        // Balances the register call in onCreate; after this, the subscriber methods no longer
        // run.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
