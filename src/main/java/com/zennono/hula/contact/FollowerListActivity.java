/*
 * Lists the people who follow the user, loaded in pages through the user API with request type 40,
 * with a keyword search through the search API (type 75) whose results fill a second list. The
 * swipe layout's refresh and load-more callbacks set mFromStart and mHaveMore before calling
 * getData, and onReceiveResult reads those flags to decide whether to replace or append the page
 * and whether paging continues. The title shows the total count from each response, and loaded ids
 * are checked against the user repository so rows redraw when cached users change. The search list
 * is shown on a result and hidden again once the search box is emptied. Cache events and a return
 * from a home page rebind both lists.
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

import com.zennono.hula.contact.adapter.FollowerListAdapter;
import com.zennono.hula.contact.adapter.FollowerResultAdapter;
import com.zennono.hula.core.api2.API;
import com.zennono.hula.core.api2.HttpReceiver;
import com.zennono.hula.core.cache.Cache;
import com.zennono.hula.core.data.BaseRespData;
import com.zennono.hula.core.data.CommonGeneralReqData;
import com.zennono.hula.core.data.GeneralReqData;
import com.zennono.hula.core.data.GetFansListRespData;
import com.zennono.hula.core.data.SearchRespData;
import com.zennono.hula.core.event.CacheEvent;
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

public class FollowerListActivity extends BaseActivity implements HttpReceiver, XSwipeRefreshListener, XSwipeLoadMoreListener {

    private int mUserId;
    private XSwipeLayout mSwipeLayout;
    private RecyclerView mListView;
    private FollowerListAdapter mListAdapter;
    private RecyclerView mResultView;
    private EditText mEditText;
    private EmptyTipView mEmptyView;
    private FollowerResultAdapter mSearchAdapter;
    /**
     * Cleared once the loaded rows reach the server's total count; while false, a load-more
     * gesture just stops its indicator without a request.
     */
    private boolean mHaveMore = true;
    /**
     * True means the next response replaces the list; it is set by refresh and by the first load,
     * and reset to false once a page has been applied.
     */
    private boolean mFromStart = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
        setContentView(R.layout.activity_follower_list_layout);
        // Must run before getData so the user id is in place before the first request.
        getBundle(savedInstanceState);
        initView();
        initAdapter();
        initTitle(true, 0);
        getData();
    }

    private void initView(){
        // 刷新布局
        mSwipeLayout = (XSwipeLayout) findView(R.id.swipe_layout);
        // 列表
        mListView = (RecyclerView) findView(R.id.swipe_content_view);
        // 列表布局管理器
        mListView.setHasFixedSize(true);
        mListView.setLayoutManager(new LinearLayoutManager(this));
        mListView.setItemAnimator(new DefaultItemAnimator());
        // 搜索结果列表
        mResultView = (RecyclerView) findView(R.id.follower_search_result_rv);
        mResultView.setHasFixedSize(true);
        mResultView.setLayoutManager(new LinearLayoutManager(this));
        mResultView.setItemAnimator(new DefaultItemAnimator());
        // 搜索栏
        mEditText = (EditText) findView(R.id.common_search_bar_et);
        mEmptyView = (EmptyTipView) findView(R.id.common_empty_tip_view);
        mEmptyView.setEmptyText(R.string.empty_follower_list_tip);
        // 刷新布局设置
        mSwipeLayout.setRefreshEnabled(true);
        mSwipeLayout.setLoadMoreEnabled(true);
        mSwipeLayout.setRefreshListener(this);
        mSwipeLayout.setLoadMoreListener(this);
        mSwipeLayout.setAutoLoadMoreEnabled(true);
        mSwipeLayout.setOverScrollDragEnabled(true);
        mSwipeLayout.setOverScrollEnabled(true);
        // 搜索
        mEditText.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_SEARCH){
                String content = mEditText.getText().toString().trim();
                if (!StringUtils.isEmpty(content)){
                    searchList(content);
                }
                KeyboardTools.hideKeyboard(mEditText);
                mEditText.clearFocus();
            }
            // Returning false leaves the editor action unconsumed, so the default handling still
            // runs after the search starts.
            return false;
        });
        mEditText.addTextChangedListener(new SimpleTextChangedListener(){
            @Override
            public void afterTextChanged(Editable editable) {
                String content = mEditText.getText().toString().trim();
                // Only an empty box is handled here; typing does not search, the search key does.
                // Emptying the box drops the results and shows the main list's empty state again.
                if (StringUtils.isEmpty(content)){
                    mSearchAdapter.clearData();
                    mSearchAdapter.notifyDataSetChanged();
                    mResultView.setVisibility(View.GONE);
                    mEmptyView.checkEmpty(mListAdapter.getItemCount());
                }
            }
        });
    }

    private void getBundle(Bundle savedInstanceState){
        if (savedInstanceState == null){
            // Saved state takes priority over the intent extra; if neither holds "uid", mUserId
            // keeps its default of 0.
            mUserId = getIntent().getIntExtra("uid", mUserId);
        }else {
            mUserId = savedInstanceState.getInt("uid", mUserId);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putInt("uid", mUserId);
        super.onSaveInstanceState(outState);
    }

    private void initAdapter() {
        mListAdapter = new FollowerListAdapter(this);
        mListView.setAdapter(mListAdapter);
        mSearchAdapter = new FollowerResultAdapter(this);
        mResultView.setAdapter(mSearchAdapter);
    }

    /**
     * The first call builds the action bar, later calls only change its text; a total of 12 shows
     * the title followed by "（12）" in full-width brackets.
     */
    private void initTitle(boolean init, int count){
        String title = getString(R.string.my_fans);
        if (init){
            initActionBar(true, new StringBuilder(title)
                    .append("（")
                    .append(count)
                    .append("）").toString());
        }else {
            setActionbarTitle(new StringBuilder(title).append("（")
                    .append(count)
                    .append("）").toString());
        }
    }

    private void getData(){
        GeneralReqData reqData = GeneralReqData.newInstance();
        // The offset is the number of rows already shown: after a first page of 20, a load-more
        // sends start 20, and a refresh always sends 0.
        reqData.setStart(mFromStart ? 0 : mListAdapter.getItemCount());
        API.userApi(this, (byte) 40, reqData);
    }

    private void checkList(List<Integer> listData){
        // The callback redraws both lists only when the repository reports that something changed.
        Cache.getUserRepository().checkList(isUpdated -> {
            if (isUpdated){
                mListAdapter.notifyDataSetChanged();
                mSearchAdapter.notifyDataSetChanged();
            }
        }, listData);
    }

    public void searchList(String keyword){
        CommonGeneralReqData reqData = new CommonGeneralReqData();
        reqData.putInt("type", 2);
        reqData.putString("keyword", keyword);
        API.searchApi(this, (byte) 75, reqData);
    }

    @Override
    public void onSwipeRefresh() {
        mFromStart = true;
        mHaveMore = true;
        getData();
    }

    @Override
    public void onSwipeLoadMore() {
        // With nothing left to load, the indicator is stopped at once so it doesn't keep spinning.
        if (!mHaveMore){
            mSwipeLayout.stopLoadMore();
        }else {
            mFromStart = false;
            getData();
        }
    }

    @Override
    public void onReceiveResult(int requestType, BaseRespData resp) {
        switch (requestType){
            case 40:
                // Success for this request is code 1000; any other code shows the server's
                // description as a toast and leaves the list as it was.
                if (resp.getCode() == 1000){
                    GetFansListRespData respData = (GetFansListRespData) resp;
                    initTitle(false, respData.getCount());
                    if (respData.getList() != null){
                        checkList(respData.getList());
                        if (mFromStart){
                            mFromStart = false;
                            // A refresh replaces all rows; after that mFromStart is false, so the
                            // next page is appended.
                            mListAdapter.updateData(respData.getList());
                        }else {
                            mListAdapter.addData(respData.getList());
                        }
                    }
                    mListAdapter.notifyDataSetChanged();
                    mEmptyView.checkEmpty(mListAdapter.getItemCount());
                    // Paging goes on while fewer rows are shown than the total: with 20 of 35
                    // loaded, load-more stays on; at 35 of 35 it is turned off.
                    if (mListAdapter.getItemCount() < respData.getCount()){
                        mHaveMore = true;
                        mSwipeLayout.setLoadMoreEnabled(true);
                    }else {
                        mHaveMore = false;
                        mSwipeLayout.setLoadMoreEnabled(false);
                    }
                }else {
                    showToast(resp.getDesc());
                }
                // Both indicators are stopped on every outcome, since either gesture may have
                // started this request.
                mSwipeLayout.stopRefresh();
                mSwipeLayout.stopLoadMore();
                break;

            case 75:
                // This response is judged by isSuccess rather than by a code, unlike the list
                // request above.
                if (resp.isSuccess()){
                    SearchRespData respData = (SearchRespData) resp;
                    mSearchAdapter.updateData(respData.getList());
                    mSearchAdapter.notifyDataSetChanged();
                    mResultView.setVisibility(View.VISIBLE);
                    checkSearchResult();
                }else {
                    showToast(resp.getDesc());
                }
                break;
        }
    }

    private void checkSearchResult(){
        int count = mSearchAdapter.getItemCount();
        String keyword = mEditText.getText().toString().trim();
        // 无匹配数据
        mEmptyView.checkResult(count, R.string.search_text_result_empty, keyword);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 更新数据
        if (requestCode == RequestCode.HOME_PAGE){
            mListAdapter.notifyDataSetChanged();
            mSearchAdapter.notifyDataSetChanged();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCacheEvent(CacheEvent event){
        if (event.getId() == 501){
            int userId = event.getInt("userId");
            // A non-positive user id is ignored; otherwise both lists are redrawn, since the
            // changed user may be in either.
            if (userId > 0){
                mListAdapter.notifyDataSetChanged();
                mSearchAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
