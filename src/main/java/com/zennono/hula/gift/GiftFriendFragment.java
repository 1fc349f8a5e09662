/*
 * Loads the current user's friend gift ranking page by page into a swipe layout that supports
 * pull-to-refresh and automatic load-more. Every request goes through getFriendList, which sets
 * mRequesting and picks the start offset from mFromStart. The reply arrives in onReceiveResult,
 * which replaces or appends rows, records whether the last page was reached, and asks the user
 * cache to fill in missing users. EventBus cache and user events, registered in onCreate and
 * unregistered in onDestroy, redraw the list. Tapping a row opens that user's home page.
 */
package com.zennono.hula.gift;

import android.os.Bundle;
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
import com.zennono.hula.core.data.BaseRespData;
import com.zennono.hula.core.data.CommonGeneralReqData;
import com.zennono.hula.core.data.GetRankingListRespData;
import com.zennono.hula.core.data.RankingData;
import com.zennono.hula.core.event.CacheEvent;
import com.zennono.hula.core.event.UserEvent;
import com.zennono.hula.core.ui.base.BaseFragment;
import com.zennono.hula.core.ui.nav.Navigation;
import com.zennono.hula.core.ui.nav.Navigator;
import com.zennono.hula.core.ui.nav.RequestCode;
import com.zennono.hula.core.ui.widgets.EmptyTipView;
import com.zennono.hula.core.ui.widgets.swipe2.XSwipeLayout;
import com.zennono.hula.core.ui.widgets.swipe2.XSwipeLoadMoreListener;
import com.zennono.hula.core.ui.widgets.swipe2.XSwipeRefreshListener;
import com.zennono.hula.ranking.R;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class GiftFriendFragment extends BaseFragment
        implements HttpReceiver, XSwipeRefreshListener,
        XSwipeLoadMoreListener, View.OnClickListener {

    private EmptyTipView mEmptyTipView;
    private XSwipeLayout mSwipeLayout;
    private RecyclerView mRecyclerView;
    private GiftFriendAdapter mAdapter;

    /**
     * Blocks overlapping requests. It is set when a request is sent and cleared only when the -35
     * reply arrives, whether that reply succeeds or fails.
     */
    private boolean mRequesting = false;
    /**
     * True means the next reply replaces the list starting from offset 0. It starts true so the
     * first load from onCreateView is a full load.
     */
    private boolean mFromStart = true;
    /**
     * The last-page flag from the latest successful reply. While it is true, load-more stays
     * disabled and only stops the spinner.
     */
    private boolean mLastFlag;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        setContentView(inflater, R.layout.fragment_gift_record_layout, container);
        initView();
        initAdapter();
        getFriendList();
        return getContentView();
    }

    private void initView() {
        mEmptyTipView = findView(R.id.common_empty_tip_view);
        mRecyclerView = findView(R.id.common_fragment_list_rv);
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getBaseActivity()));

        mSwipeLayout = findView(R.id.swipe_layout);
        mSwipeLayout.setRefreshListener(this);
        mSwipeLayout.setLoadMoreListener(this);
        mSwipeLayout.setRefreshEnabled(true);
        mSwipeLayout.setLoadMoreEnabled(true);
        mSwipeLayout.setAutoLoadMoreEnabled(true);
        mSwipeLayout.setOverScrollDragEnabled(true);
        mSwipeLayout.setOverScrollEnabled(true);

        mEmptyTipView.setEmptyText(R.string.gift_ranking_empty_tip);
        mEmptyTipView.setOnClickListener(this);
    }

    private void initAdapter() {
        // The position >= 0 check filters out NO_POSITION before getItem, which would throw on -1.
        mAdapter = new GiftFriendAdapter(getActivity(), position -> {
            if (position >= 0) {
                RankingData data = mAdapter.getItem(position);
                Navigation.startHomePageActivity(getBaseActivity(), RequestCode.HOME_PAGE, data.getUid());
            }
        });
        mRecyclerView.setAdapter(mAdapter);
    }

    private void getFriendList() {
        mRequesting = true;
        // The dialog is dismissed in onReceiveResult for every -35 reply.
        showLoadingDialog(R.string.get_ranking_data_now);

        CommonGeneralReqData reqData = new CommonGeneralReqData();
        reqData.putInt("uid", AppData.getUid());
        reqData.put("type", 0);
        // Offset paging: a load-more starts at the number of rows already shown, so with 20 rows
        // the request asks from start 20.
        reqData.setStart(mFromStart ? 0 : mAdapter.getItemCount());
        // onReceiveResult matches this same function id, -35, to recognise the reply.
        API.userApi(this, (byte) -35, reqData);
    }

    private void checkUserList() {
        // Hands the cache the current rows and a uid extractor. The list is redrawn only when the
        // cache reports a change, so rows bound before their user was cached get filled in.
        Cache.getUserRepository().checkList(changed -> {
            if (changed) {
                mAdapter.notifyDataSetChanged();
            }
        }, mAdapter.getList(), RankingData::getUid);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.common_empty_tip_view) {
            Navigator.gotoSquare(getBaseActivity(), 1);
        }
    }

    @Override
    public void onSwipeRefresh() {
        // A refresh that arrives while a request is in flight is dropped, not queued.
        if (!mRequesting) {
            mFromStart = true;
            getFriendList();
        }
    }

    @Override
    public void onSwipeLoadMore() {
        // Once the last page is known, no request is sent; stopping load-more keeps the layout
        // from staying in its loading state.
        if (mLastFlag) {
            mSwipeLayout.stopLoadMore();
        } else {
            if (!mRequesting) {
                mFromStart = false;
                getFriendList();
            }
        }
    }

    @Override
    public void onReceiveResult(int funcId, BaseRespData respData) {
        if (funcId == -35) {
            mRequesting = false;
            dismissLoadingDialog();
            if (respData.isSuccess()) {
                GetRankingListRespData payload = (GetRankingListRespData) respData;
                // Consumes the full-load flag once the rows have been replaced.
                if (mFromStart) {
                    mFromStart = false;
                    mAdapter.updateList(payload.getList());
                    mAdapter.notifyDataSetChanged();
                } else {
                    mAdapter.addList(payload.getList());
                    mAdapter.notifyDataSetChanged();
                }
                mLastFlag = payload.isLastFlag();
                mSwipeLayout.setLoadMoreEnabled(!mLastFlag);
                // Shows the empty tip when there are no rows; tapping it opens the square through
                // onClick.
                mEmptyTipView.checkEmpty(mAdapter.getItemCount());
                checkUserList();
            } else {
                showToast(respData.getDesc());
            }
            // Both stops run on success and on failure, because the reply may answer either a
            // refresh or a load-more.
            mSwipeLayout.stopRefresh();
            mSwipeLayout.stopLoadMore();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCacheEvent(CacheEvent event) {
        switch (event.getId()) {
            case 501: {
                // The null check covers events that arrive after registration in onCreate but
                // before onCreateView creates the adapter.
                if (mAdapter != null) {
                    mAdapter.notifyDataSetChanged();
                }
            }
            break;
            default:
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUserEvent(UserEvent event) {
        switch (event.getId()) {
            // Both ids lead to the same full redraw; any other id is ignored.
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

    @Override
    public void onDestroy() {
        // Unregisters before super.onDestroy so that EventBus stops delivering events to this
        // fragment.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
