/*
 * Shows a paged list of followed users with the total in the title, plus a keyword search whose
 * results appear in a second list over it. List pages go out through API.userApi as action 35 and
 * searches through API.searchApi as action 75, and both answers come back through onReceiveResult,
 * which fills the matching adapter. Paging is driven by three shared flags, mFromStart, mHaveMore
 * and mRequesting. A refresh restarts at 0, load-more asks from the current row count, and each
 * answer decides whether more pages remain. Cache events and returns from a home page only redraw
 * rows, while user event 2006 reloads the list from the start.
 */
package com.zennono.hula.contact;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.zennono.hula.contact.adapter.FollowingListAdapter;
import com.zennono.hula.contact.adapter.FollowingResultAdapter;
import com.zennono.hula.core.api2.API;
import com.zennono.hula.core.api2.HttpReceiver;
import com.zennono.hula.core.cache.Cache;
import com.zennono.hula.core.data.BaseRespData;
import com.zennono.hula.core.data.CommonGeneralReqData;
import com.zennono.hula.core.data.GeneralReqData;
import com.zennono.hula.core.data.GetFollowListRespData;
import com.zennono.hula.core.data.SearchRespData;
import com.zennono.hula.core.event.CacheEvent;
import com.zennono.hula.core.event.UserEvent;
import com.zennono.hula.core.simple.SimpleTextChangedListener;
import com.zennono.hula.core.tools.KeyboardTools;
import com.zennono.hula.core.ui.base.BaseActivity;
import com.zennono.hula.core.ui.nav.RequestCode;
import com.zennono.hula.core.ui.widgets.EmptyTipView;
import com.zennono.hula.core.ui.widgets.swipe2.XSwipeLayout;
import com.zennono.hula.core.ui.widgets.swipe2.XSwipeLoadMoreListener;
import com.zennono.hula.core.ui.widgets.swipe2.XSwipeRefreshListener;
import com.zennono.hula.core.utils.StringUtils;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 我的关注。
 */
public class FollowingListActivity extends BaseActivity implements HttpReceiver, XSwipeRefreshListener, XSwipeLoadMoreListener {
    /**
     * Taken from the "uid" extra or from saved state and written back on save; it stays 0 when
     * neither holds it.
     */
    private int mUserId;
    private XSwipeLayout mSwipeLayout;
    private RecyclerView mListView;
    private RecyclerView mResultView;
    private EditText mEditText;
    private EmptyTipView mEmptyTipView;
    /**
     * Set by each successful list answer by comparing the loaded rows with the server total; when
     * false, load-more sends nothing.
     */
    private boolean mHaveMore = true;
    /**
     * True makes the next list request start at 0 and replace the rows; false starts at the
     * current row count and appends. It is cleared once a from-start page arrives.
     */
    private boolean mFromStart = true;
    /**
     * Set only by a pull-to-refresh and cleared by any action 35 answer; while it is set,
     * onUserEvent does not start a reload.
     */
    private boolean mRequesting = false;

    private FollowingListAdapter mListAdapter;
    private FollowingResultAdapter mSearchAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with the unregister in onDestroy; the @Subscribe handlers below run only while
        // the activity is registered.
        EventBus.getDefault().register(this);

        setContentView(R.layout.activity_following_list_layout);
        getBundle(savedInstanceState);

        // initView must come before initAdapter, which attaches the adapters to the RecyclerViews
        // it looks up, and both must come before getData, whose answer fills mListAdapter.
        initView();
        initAdapter();
        // Shows a count of 0 until the first list answer replaces the title through
        // setActionbarTitle.
        initTitle(true, 0);

        getData();
    }

    private void initView() {
        mSwipeLayout = findView(R.id.swipe_layout);
        mListView = findView(R.id.swipe_content_view);
        mListView.setHasFixedSize(true);
        mListView.setLayoutManager(new LinearLayoutManager(this));
        DefaultItemAnimator itemAnimator = new DefaultItemAnimator();
        mListView.setItemAnimator(itemAnimator);

        mResultView = findView(R.id.following_search_result_rv);
        mResultView.setHasFixedSize(true);
        mResultView.setLayoutManager(new LinearLayoutManager(this));
        DefaultItemAnimator itemAnimator1 = new DefaultItemAnimator();
        mResultView.setItemAnimator(itemAnimator1);

        mEditText = findView(R.id.common_search_bar_et);

        mEmptyTipView = findView(R.id.common_empty_tip_view);
        mEmptyTipView.setEmptyText(R.string.empty_following_list_tip);

        // Refresh reloads the first page, and load-more, including the automatic load near the
        // end, appends the next page through the listener methods below.
        mSwipeLayout.setRefreshEnabled(true);
        mSwipeLayout.setLoadMoreEnabled(true);
        mSwipeLayout.setRefreshListener(this);
        mSwipeLayout.setLoadMoreListener(this);
        mSwipeLayout.setAutoLoadMoreEnabled(true);
        mSwipeLayout.setOverScrollDragEnabled(true);
        mSwipeLayout.setOverScrollEnabled(true);

        // On the keyboard's search action, a non-blank key starts a search and the keyboard is
        // hidden either way; returning false leaves the action to default handling as well.
        mEditText.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                String key = mEditText.getText().toString().trim();
                if (!StringUtils.isEmpty(key))
                    searchList(key);
                KeyboardTools.hideKeyboard(mEditText);
                mEditText.clearFocus();
            }
            return false;
        });

        // Clearing the field back to blank empties and hides the result list and rechecks the
        // empty tip against the followed list alone; non-blank text waits for the search action.
        mEditText.addTextChangedListener(new SimpleTextChangedListener() {
            @Override
            public void afterTextChanged(Editable s) {
                String key = mEditText.getText().toString().trim();
                if (StringUtils.isEmpty(key)) {
                    mSearchAdapter.clearData();
                    mSearchAdapter.notifyDataSetChanged();
                    mResultView.setVisibility(View.GONE);
                    mEmptyTipView.checkEmpty(mListAdapter.getItemCount());
                }
            }
        });
    }

    private void getBundle(Bundle savedInstanceState) {
        if (savedInstanceState == null) {
            // With no saved state the id comes from the launching intent, and the fallback is the
            // field's current value.
            mUserId = getIntent().getIntExtra("uid", mUserId);
        } else {
            mUserId = savedInstanceState.getInt("uid", mUserId);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putInt("uid", mUserId);
        super.onSaveInstanceState(outState);
    }

    private void initAdapter() {
        mListAdapter = new FollowingListAdapter(this);
        mListView.setAdapter(mListAdapter);

        mSearchAdapter = new FollowingResultAdapter(this);
        mResultView.setAdapter(mSearchAdapter);
    }

    /**
     * With back true the action bar is built with a back button; otherwise only the title text is
     * replaced. For follows 12 the title is the my_follow string followed by （12） in full-width
     * brackets.
     */
    private void initTitle(boolean back, int follows) {
        String title = getString(R.string.my_follow);
        if (back) initActionBar(true, title + "（" + follows + "）");
        else setActionbarTitle(title + "（" + follows + "）");
    }

    private void getData() {
        GeneralReqData data = GeneralReqData.newInstance();
        // When appending, the offset is the number of rows already loaded: with 20 rows shown,
        // load-more asks from start 20, while a refresh or the first load asks from 0.
        int start = mFromStart ? 0 : mListAdapter.getItemCount();
        data.setStart(start);
        API.userApi(this, (byte) 35, data);
    }

    private void checkList(List<Integer> list) {
        // Asks the user cache to check this page's ids; on success both lists are redrawn,
        // including the search results.
        Cache.getUserRepository().checkList(success -> {
            if (success) {
                mListAdapter.notifyDataSetChanged();
                mSearchAdapter.notifyDataSetChanged();
            }
        }, list);
    }

    private void searchList(String key) {
        CommonGeneralReqData data = CommonGeneralReqData.newInstance();
        // Sends type 1 with the keyword as action 75; the answer lands in the search branch of
        // onReceiveResult.
        data.putInt("type", 1);
        data.putString("keyword", key);
        API.searchApi(this, (byte) 75, data);
    }

    @Override
    public void onSwipeRefresh() {
        // Resets paging so the answer replaces every row and load-more is allowed again.
        mRequesting = true;
        mFromStart = true;
        mHaveMore = true;
        getData();
    }

    @Override
    public void onSwipeLoadMore() {
        // When the last answer showed every row loaded, no request is made; the spinner stops and
        // a no-next-page toast is shown.
        if (!mHaveMore) {
            mSwipeLayout.stopLoadMore();
            showToast(R.string.no_next_page);
        } else {
            mFromStart = false;
            getData();
        }
    }

    @Override
    public void onReceiveResult(int action, BaseRespData resultData) {
        switch (action) {
            // 关注列表
            case 35:
                // Cleared on both success and failure, so a later user event 2006 can reload
                // again.
                mRequesting = false;
                if (resultData.isSuccess()) {
                    GetFollowListRespData respData = (GetFollowListRespData) resultData;
                    // The title count comes from the server total, not from the number of rows
                    // loaded.
                    initTitle(false, respData.getCount());

                    // A null list leaves the rows unchanged, and the total check below still runs
                    // against the current row count.
                    if (respData.getList() != null) {
                        checkList(respData.getList());
                        // A from-start page replaces the rows and switches mFromStart off, so
                        // later load-mores append.
                        if (mFromStart) {
                            mFromStart = false;
                            mListAdapter.updateData(respData.getList());
                        } else {
                            mListAdapter.addData(respData.getList());
                        }
                    }
                    mListAdapter.notifyDataSetChanged();
                    mEmptyTipView.checkEmpty(mListAdapter.getItemCount());
                    // With a total of 45 and 40 rows loaded, load-more stays on; once the rows
                    // reach 45 it is turned off, and after a refresh only its own answer can turn
                    // it back on.
                    if (mListAdapter.getItemCount() < respData.getCount()) {
                        mSwipeLayout.setLoadMoreEnabled(true);
                        mHaveMore = true;
                    } else {
                        mHaveMore = false;
                        mSwipeLayout.setLoadMoreEnabled(false);
                    }
                } else {
                    // On failure the server's description is shown and the paging flags are left
                    // as they were.
                    showToast(resultData.getDesc());
                }
                // Both indicators are stopped whatever the outcome, since this action answers
                // refresh and load-more alike.
                mSwipeLayout.stopRefresh();
                mSwipeLayout.stopLoadMore();
                break;

            // 搜索
            case 75:
                if (resultData.isSuccess()) {
                    SearchRespData respData = (SearchRespData) resultData;
                    // Replaces any earlier results with this search's list and shows the result
                    // view over the followed list.
                    mSearchAdapter.updateData(respData.getList());
                    mSearchAdapter.notifyDataSetChanged();
                    mResultView.setVisibility(View.VISIBLE);
                    checkSearchResult();
                } else {
                    showToast(resultData.getDesc());
                }
                break;
        }
    }

    /**
     * Passes the result count and the field's current text to the empty tip, so an empty search
     * shows the search_text_result_empty message with that key.
     */
    private void checkSearchResult() {
        int count = mSearchAdapter.getItemCount();
        String key = mEditText.getText().toString().trim();
        mEmptyTipView.checkResult(count, R.string.search_text_result_empty, key);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a return from a home page redraws both lists; other results are ignored here.
        if (requestCode == RequestCode.HOME_PAGE) {
            mListAdapter.notifyDataSetChanged();
            mSearchAdapter.notifyDataSetChanged();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCacheEvent(CacheEvent event) {
        switch (event.getId()) {
            case 501:
                // Only a positive user id triggers a redraw; 0 or negative ids are ignored.
                int user = event.getInt("userId");
                if (user > 0) {
                    mListAdapter.notifyDataSetChanged();
                    mSearchAdapter.notifyDataSetChanged();
                }
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUserEvent(UserEvent event) {
        switch (event.getId()) {
            case 2006:
                // Skipped while a pull-to-refresh is in flight, whose own answer replaces the
                // rows.
                if (!mRequesting) {
                    // Reloads the list from the start so the changed follows replace the old rows.
                    mFromStart = true;
                    getData();
                }
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // Matches the register in onCreate, so no event handler runs after the activity is
        // destroyed.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
