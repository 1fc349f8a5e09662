/*
 * Searches either local data (contacts, groups, chat records and games, selected by negative
 * search types) or the server (types 1 to 3), and shows the hits in one RecyclerView list.
 * onCreate reads the search type and keyword, builds the Searcher and adapter, fills the search
 * box and sends the first server request. Typing runs local searches through the text watcher,
 * while the keyboard's search action sends server requests, whose replies arrive in
 * onReceiveResult under request code 75. EventBus handlers keep the Searcher's contact and group
 * data current and schedule a delayed list redraw.
 */
package com.zennono.hula.search;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.zennono.hula.core.api2.API;
import com.zennono.hula.core.api2.HttpReceiver;
import com.zennono.hula.core.cache.Cache;
import com.zennono.hula.core.data.BaseRespData;
import com.zennono.hula.core.data.CommonGeneralReqData;
import com.zennono.hula.core.data.SearchRespData;
import com.zennono.hula.core.data.SearchResultData;
import com.zennono.hula.core.event.ApplyEvent;
import com.zennono.hula.core.event.BroadcastEvent;
import com.zennono.hula.core.event.CacheEvent;
import com.zennono.hula.core.event.FriendEvent;
import com.zennono.hula.core.event.UserEvent;
import com.zennono.hula.core.simple.SimpleTextChangedListener;
import com.zennono.hula.core.simple.SimpleViewListener;
import com.zennono.hula.core.tools.KeyboardTools;
import com.zennono.hula.core.tools.Permissions;
import com.zennono.hula.core.tools.Validator;
import com.zennono.hula.core.tools.ViewTools;
import com.zennono.hula.core.ui.base.BaseActivity;
import com.zennono.hula.core.ui.base.ViewData;
import com.zennono.hula.core.ui.nav.Navigation;
import com.zennono.hula.core.ui.nav.RequestCode;
import com.zennono.hula.core.utils.CompatUtils;
import com.zennono.hula.core.utils.StringUtils;
import com.zennono.hula.game.GameManager;
import com.zennono.hula.rtc.RtcManager;
import com.zennono.hula.search.adapter.SearchListAdapter;
import com.zennono.hula.search.result.SearchGameResult;
import com.zennono.hula.search.result.SearchGroupResult;
import com.zennono.hula.search.result.SearchRecordResult;
import com.zennono.hula.search.result.SearchUserResult;
import com.zennono.hula.search.target.Searcher;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class GlobalSearchActivity extends BaseActivity implements HttpReceiver, View.OnClickListener, SimpleViewListener {
    private EditText mEditText;
    private TextView mEmptyTipView;
    private RecyclerView mRecyclerView;

    private SearchListAdapter mAdapter;
    private Searcher mSearcher;

    /**
     * Negative values pick a local source (-1 contacts, -2 groups, -3 chat records, -4 games); 1,
     * 2 and 3 pick server searches whose list titles are following, followers and live room.
     */
    private int mSearchType;
    /**
     * Holds only a submitted keyword (from the Intent or the keyboard search action), not every
     * typed character, so a recreated page restores the last submitted search.
     */
    private String mKeyword;

    /**
     * Kept in a field so enterLiveRoom can still find the room after the permission dialog returns
     * through onRequestPermissionsResult.
     */
    private int mRoomId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The order matters: initData sets the box text, which fires the watcher added in
        // initView, and that watcher uses mAdapter, so initAdapter must run between them.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_layout);
        getBundle(savedInstanceState);
        initView();
        initAdapter();
        initData();
        // For local types refresh=true does nothing here, because the first local search already
        // ran from the text watcher; only server types send a request at this point.
        searchList(true, mKeyword);
        // 注册事件监听
        EventBus.getDefault().register(this);
    }

    /**
     * 从Intent或savedInstanceState中获取数据
     */
    private void getBundle(Bundle savedInstanceState) {
        // A recreated page reads its own saved values instead of the Intent; a missing type
        // defaults to 0, which matches no branch in searchList, so nothing is searched.
        if (savedInstanceState == null) {
            Intent intent = getIntent();
            mSearchType = intent.getIntExtra("search_type", 0);
            mKeyword = intent.getStringExtra("keyword");
        } else {
            mSearchType = savedInstanceState.getInt("search_type", 0);
            mKeyword = savedInstanceState.getString("keyword");
        }
    }

    /**
     * 页面销毁重建，保存数据
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putInt("search_type", mSearchType);
        outState.putString("keyword", mKeyword);
        super.onSaveInstanceState(outState);
    }

    /**
     * 初始化页面布局
     */
    private void initView() {
        // The home icon is the only view given this activity as click listener, which is why
        // onClick simply closes the page.
        ImageView mHomeImageView = findView(R.id.common_search_home_iv);
        mHomeImageView.setOnClickListener(this);
        ViewTools.setViewFlip(mHomeImageView);

        mEditText = findView(R.id.common_search_bar_et);

        mEmptyTipView = findView(R.id.search_result_empty_tv);
        mRecyclerView = findView(R.id.search_result_list_rv);
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));

        // This watcher only exists once initView has run, but mAdapter is created later in
        // initAdapter, so the first text change must not happen before then.
        mEditText.addTextChangedListener(new SimpleTextChangedListener() {
            @Override
            public void afterTextChanged(Editable s) {
                // An empty box hides the empty tip and clears the list; a non-empty box runs a
                // local search, which is a no-op for server types 1 to 3.
                String text = mEditText.getText().toString().trim();
                if (StringUtils.isNullOrEmpty(text)) {
                    showEmptyView(false);
                    mAdapter.clearList();
                    mAdapter.notifyDataSetChanged();
                } else {
                    searchList(false, text);
                }
            }
        });

        // Returning false lets the default editor action handling continue after the search has
        // been started and the keyboard hidden.
        mEditText.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                String keyword = mEditText.getText().toString().trim();
                if (!StringUtils.isEmpty(keyword)) {
                    mKeyword = keyword;
                    searchList(true, keyword);
                }
                KeyboardTools.hideKeyboard(mEditText);
                mEditText.clearFocus();
            }
            return false;
        });
    }

    /**
     * 初始化列表数据适配器
     */
    private void initAdapter() {
        mSearcher = new Searcher();
        // Only the contact and group searches preload their lists here; later EventBus handlers
        // update these same lists.
        if (mSearchType == -1) {
            mSearcher.initContactList();
        } else if (mSearchType == -2) {
            mSearcher.initGroupList();
        }
        // The highlight colour is handed to the Searcher, which uses it for the matched keyword in
        // its results.
        int keywordColor = CompatUtils.getColor(this, R.color.colorLightText);
        mSearcher.setLightColor(keywordColor);
        mAdapter = new SearchListAdapter(this, this);
        mRecyclerView.setAdapter(mAdapter);
    }

    /**
     * 初始化数据
     */
    private void initData() {
        // Setting the text fires the watcher, so for local types this call is what runs the first
        // search; moving the cursor to the end lets the user keep typing after the restored
        // keyword.
        mEditText.setText(mKeyword);
        mEditText.setSelection(mEditText.getText().length());
    }

    /**
     * 搜索列表：本地搜索，或发起网络请求搜索用户/房间
     *
     * @param refresh 是否需要网络请求，刷新数据
     * @param keyword 关键字
     */
    private void searchList(boolean refresh, String keyword) {
        // Each local branch rebuilds the whole list: clear, optional title row, results, then one
        // notifyDataSetChanged. For example, type -1 with keyword "an" passes
        // Validator.isLetter("an") to searchUser, and three hits give four rows.
        if (StringUtils.isEmpty(keyword)) {
            return;
        }
        switch (mSearchType) {
            case -4: {
                // Local sources are searched on each text change (refresh=false) and skipped when
                // refresh is true.
                if (!refresh) {
                    mAdapter.clearList();
                    List<ViewData> result = mSearcher.searchGame(keyword);
                    if (result.size() > 0) {
                        addTitleItem(R.string.title_game);
                        mAdapter.addList(result);
                        showEmptyView(false);
                    } else {
                        setSearchEmptyText(keyword);
                        showEmptyView(true);
                    }
                    mAdapter.notifyDataSetChanged();
                }
                break;
            }
            case -3: {
                if (!refresh) {
                    mAdapter.clearList();
                    List<ViewData> result = mSearcher.searchRecord(keyword);
                    if (result.size() > 0) {
                        addTitleItem(R.string.title_chat_record);
                        mAdapter.addList(result);
                        showEmptyView(false);
                    } else {
                        setSearchEmptyText(keyword);
                        showEmptyView(true);
                    }
                    mAdapter.notifyDataSetChanged();
                }
                break;
            }
            case -2: {
                if (!refresh) {
                    mAdapter.clearList();
                    boolean val = Validator.isLetter(keyword);
                    List<ViewData> result = mSearcher.searchGroup(keyword, val);
                    if (result.size() > 0) {
                        addTitleItem(R.string.title_chat_group);
                        mAdapter.addList(result);
                        showEmptyView(false);
                    } else {
                        setSearchEmptyText(keyword);
                        showEmptyView(true);
                    }
                    mAdapter.notifyDataSetChanged();
                }
                break;
            }
            case -1: {
                if (!refresh) {
                    mAdapter.clearList();
                    boolean val = Validator.isLetter(keyword);
                    List<ViewData> result = mSearcher.searchUser(keyword, val);
                    if (result.size() > 0) {
                        addTitleItem(R.string.title_contacts);
                        mAdapter.addList(result);
                        showEmptyView(false);
                    } else {
                        setSearchEmptyText(keyword);
                        showEmptyView(true);
                    }
                    mAdapter.notifyDataSetChanged();
                }
                break;
            }
            case 1:
            case 2:
            case 3: {
                // Server types do the reverse: they only send a request on refresh, that is on
                // start-up or on the keyboard search action, so typing alone never hits the
                // network.
                if (refresh) {
                    showLoadingDialog(R.string.searching_now);
                    CommonGeneralReqData reqData = CommonGeneralReqData.newInstance();
                    reqData.putInt("type", mSearchType);
                    reqData.putString("keyword", keyword);
                    // Request code 75 must match the filter in onReceiveResult, which also closes
                    // the loading dialog shown above.
                    API.searchApi(this, (byte) 75, reqData);
                }
                break;
            }
        }
    }

    /**
     * 添加标题
     */
    private void addTitleItem(int resId) {
        String title = getString(resId);
        // Title rows use view type 1 with the title string as their data, distinguishing them from
        // result rows.
        mAdapter.addItem(new ViewData(title, 1, ""));
    }

    /**
     * 显示没搜索内容
     */
    private void showEmptyView(boolean isEmpty) {
        if (isEmpty) {
            mEmptyTipView.setVisibility(View.VISIBLE);
            mRecyclerView.setVisibility(View.GONE);
        } else {
            mEmptyTipView.setVisibility(View.GONE);
            mRecyclerView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 设置空页面提示
     */
    private void setSearchEmptyText(String keyword) {
        // The keyword is first wrapped by the highlight format string, and that markup is then
        // placed inside the empty-result message and rendered as HTML.
        String mark = StringUtils.format(R.string.high_light_text, keyword);
        String html = StringUtils.format(R.string.search_text_result_empty, mark);
        CompatUtils.setHtml(mEmptyTipView, html);
    }

    @Override
    public void onAction(int action, int position, View view, Object... args) {
        // The action code tells which result type the row holds, and each branch casts the row
        // data to that type, so codes and data classes must stay paired with the adapter.
        ViewData item = mAdapter.getItem(position);
        switch (action) {
            case 1: {
                SearchUserResult data = (SearchUserResult) item.getData();
                Navigation.startHomePageActivity(this, RequestCode.HOME_PAGE, data.getUid());
                break;
            }
            case 2: {
                SearchGroupResult data = (SearchGroupResult) item.getData();
                Navigation.startChatRoomActivity(this, data.getGid(), 2);
                break;
            }
            case 4: {
                SearchRecordResult data = (SearchRecordResult) item.getData();
                String keyword = mEditText.getText().toString().trim();
                // A chat with more than one matching message opens the per-chat record search; a
                // single match opens the chat itself at that message with the keyword.
                if (data.getCount() > 1) {
                    Navigation.startSearchChatRecordActivity(this, RequestCode.SEARCH_CHAT_RECORD, data.getChatId(), data.getChatType(), keyword);
                } else {
                    Navigation.startChatRoomActivity(this, data.getChatId(), data.getChatType(), data.getMoId(), keyword);
                }
                break;
            }
            case 3: {
                SearchGameResult data = (SearchGameResult) item.getData();
                GameManager.enterGame(this, data.getGameId());
                break;
            }
            case 8:
            case 9: {
                SearchResultData data = (SearchResultData) item.getData();
                Navigation.startHomePageActivity(this, RequestCode.HOME_PAGE, data.getUid());
                break;
            }
            case 10: {
                SearchResultData data = (SearchResultData) item.getData();
                mRoomId = data.getRid();
                // If permission 1013 is already held the room opens at once; otherwise the grant
                // arrives in onRequestPermissionsResult, which calls enterLiveRoom with the saved
                // mRoomId.
                if (Permissions.check(this, 1013, true)) {
                    enterLiveRoom();
                }
                break;
            }
        }
    }

    /**
     * 进入语音直播房间
     */
    private void enterLiveRoom() {
        // A room id of zero or less means no room was picked, so nothing opens.
        if (mRoomId <= 0) {
            return;
        }
        // When the RTC engine reports type 1 or 3, a matching occupied tip is shown instead of
        // opening the voice live page.
        if (RtcManager.getEngineTypo() == 1) {
            showToast(R.string.engine_occupied_tip_call_live);
        } else if (RtcManager.getEngineTypo() == 3) {
            showToast(R.string.engine_occupied_tip_game_live);
        } else {
            Navigation.startVoiceLiveActivity(this, mRoomId);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 1013 && Permissions.granted(grantResults)) {
            enterLiveRoom();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every returned request code is handed to GameManager.exitGame, whatever the result code.
        GameManager.exitGame(this, requestCode);
    }

    @Override
    public void onClick(View v) {
        setResult(RESULT_CANCELED);
        finish();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onApplyEvent(ApplyEvent event) {
        // Only event 305 matters, and only on a contact search; removing and then adding the user
        // replaces the entry with fresh data without redrawing the list here.
        if (event.getId() != 305) {
            return;
        }
        int userId = event.getInt("userId");
        if (userId > 0 && mSearcher != null && mSearchType == -1) {
            mSearcher.removeUserItem(userId);
            mSearcher.addUserItem(userId);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFriendEvent(FriendEvent event) {
        switch (event.getId()) {
            // Event 1102 reloads the whole contact list, 1104 drops one user, and 1105 replaces
            // one user by removing and re-adding it.
            case 1102: {
                if (mSearcher != null && mSearchType == -1) {
                    mSearcher.initContactList();
                }
                break;
            }
            case 1104: {
                int userId = event.getInt("userId");
                if (userId > 0 && mSearcher != null && mSearchType == -1) {
                    mSearcher.removeUserItem(userId);
                }
                break;
            }
            case 1105: {
                int userId = event.getInt("userId");
                if (userId > 0 && mSearcher != null && mSearchType == -1) {
                    mSearcher.removeUserItem(userId);
                    mSearcher.addUserItem(userId);
                }
                break;
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUserEvent(UserEvent event) {
        switch (event.getId()) {
            case 2001:
            case 2002: {
                int userId = event.getInt("userId");
                if (userId > 0 && mSearcher != null && mSearchType == -1) {
                    mSearcher.updateUserItem(userId);
                }
                break;
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCacheEvent(CacheEvent event) {
        switch (event.getId()) {
            // Event 501 first updates the user on a contact search, then falls through to the
            // shared redraw of 502, 506 and 507.
            case 501: {
                int userId = event.getInt("userId");
                if (userId > 0 && mSearcher != null && mSearchType == -1) {
                    mSearcher.updateUserItem(userId);
                }
            }
            // 继续执行，刷新列表
            case 502:
            case 506:
            case 507: {
                refreshAdapter();
                break;
            }
            case 503: {
                String groupId = event.getString("groupId");
                // The group entry is only updated on a group search, but the list is redrawn for
                // any search type.
                if (!StringUtils.isEmpty(groupId) && mSearcher != null && mSearchType == -2) {
                    mSearcher.updateOrAddGroupItem(groupId);
                }
                refreshAdapter();
                break;
            }
        }
    }

    private void refreshAdapter() {
        // Removing the pending runnable before posting merges bursts: five cache events 50 ms
        // apart give one notifyDataSetChanged, 200 ms after the last.
        mRecyclerView.removeCallbacks(mAdapterRunnable);
        mRecyclerView.postDelayed(mAdapterRunnable, 200);
    }

    /**
     * This field is created with the instance; the adapter check guards a run that happens before
     * initAdapter has set mAdapter.
     */
    private Runnable mAdapterRunnable = () -> {
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    };

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBroadcastEvent(BroadcastEvent event) {
        // After event 401 reports a connection, the contact list is rechecked, only on a contact
        // search.
        if (event.getId() == 401) {
            boolean isConnected = event.getBoolean("connected");
            if (isConnected && mSearcher != null && mSearchType == -1) {
                mSearcher.checkUserList();
            }
        }
    }


    @Override
    public void onReceiveResult(int type, BaseRespData respData) {
        // Replies for other request codes are ignored, and the loading dialog stays up until the
        // type 75 reply arrives.
        if (type != 75) {
            return;
        }
        dismissLoadingDialog();
        if (respData.isSuccess()) {
            // The cast assumes every type 75 reply is a SearchRespData.
            SearchRespData data = (SearchRespData) respData;
            List<SearchResultData> list = data.getList();
            // A non-empty reply replaces the list with a title row plus one row per result, using
            // the view type for the current search type. For example, type 3 with two rooms gives
            // a live room title and two rows of type 13.
            if (list != null && !list.isEmpty()) {
                mAdapter.clearList();
                addTitleItem(getListTitle());
                for (SearchResultData d : list) {
                    mAdapter.addItem(new ViewData(d, getViewType(), ""));
                }
                mAdapter.notifyDataSetChanged();
                checkDataList(list);
            } else {
                // An empty or null result list only clears the rows and does not show the empty
                // tip.
                mAdapter.clearList();
                mAdapter.notifyDataSetChanged();
            }
        } else {
            // On failure the server's description is shown and the previous rows stay in place.
            showToast(respData.getDesc());
        }
    }

    /**
     * 根据搜索类型校验缓存中的数据
     */
    private void checkDataList(List<SearchResultData> list) {
        // Types 1 and 2 hand the results to the user cache keyed by uid, and type 3 hands them to
        // the room cache keyed by rid; other types do nothing.
        switch (mSearchType) {
            case 1:
            case 2: {
                Cache.getUserRepository().checkList(list, SearchResultData::getUid);
                break;
            }
            case 3: {
                Cache.getRoomRepository().checkList(list, SearchResultData::getRid);
                break;
            }
        }
    }

    /**
     * 根据请求类型 获取界面列表标题
     */
    private int getListTitle() {
        // The hula_label fallback applies to types other than 1 to 3, which the server path never
        // uses.
        int titleId = R.string.hula_label;
        switch (mSearchType) {
            case 1: {
                titleId = R.string.following;
                break;
            }
            case 2: {
                titleId = R.string.followers;
                break;
            }
            case 3: {
                titleId = R.string.live_room;
                break;
            }
        }
        return titleId;
    }

    /**
     * 根据请求类型 获取界面选项类型
     */
    private int getViewType() {
        // Falls back to -1 for any type other than 1 to 3.
        int viewType = -1;
        switch (mSearchType) {
            case 1: {
                viewType = 11;
                break;
            }
            case 2: {
                viewType = 12;
                break;
            }
            case 3: {
                viewType = 13;
                break;
            }
        }
        return viewType;
    }

    @Override
    protected void onDestroy() {
        // The EventBus handlers all check mSearcher for null, and unregistering before
        // super.onDestroy stops further events from reaching this page.
        mSearcher = null;
        // 注销事件监听
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
