/*
 * Shows a pull-to-refresh list of Subject items, fetched page by page through API.dynamicApi with
 * request code 111. getSubjectList sends a request starting at the mLastTime cursor.
 * onReceiveResult stores each page through SubjectDBManager, then replaces or extends the adapter
 * list, moves the cursor to the page's last item and requests the next page until the response
 * says it is the last. A swipe refresh resets the cursor to 0 and starts over, unless a request is
 * already out. Tapping an item opens the topic list for its tid.
 */
package com.zennono.hula.discover.plaza;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zennono.hula.core.api2.API;
import com.zennono.hula.core.api2.HttpReceiver;
import com.zennono.hula.core.common.Language;
import com.zennono.hula.core.data.BaseRespData;
import com.zennono.hula.core.data.CommonGeneralReqData;
import com.zennono.hula.core.data.GetSubjectListRespData;
import com.zennono.hula.core.db.mgt.SubjectDBManager;
import com.zennono.hula.core.db.model.Subject;
import com.zennono.hula.core.simple.SimpleOnItemClickListener;
import com.zennono.hula.core.ui.base.BaseFragment;
import com.zennono.hula.core.ui.nav.Navigation;
import com.zennono.hula.core.ui.widgets.swipe2.XSwipeLayout;
import com.zennono.hula.core.ui.widgets.swipe2.XSwipeRefreshListener;
import com.zennono.hula.discover.R;
import com.zennono.hula.discover.core.adapter.SubjectListAdapter;

import java.util.List;

/**
 * 更多话题
 */
public class MoreTopicFragment extends BaseFragment implements HttpReceiver, SimpleOnItemClickListener,
        XSwipeRefreshListener {
    private SubjectListAdapter mAdapter;
    private XSwipeLayout swipe_layout;
    private RecyclerView swipe_content_view;

    /**
     * Set when a request is sent and cleared when a result with code 111 arrives. onSwipeRefresh
     * reads it so a refresh cannot start a second request chain.
     */
    private boolean mRequesting;
    /**
     * Paging cursor: 0 means the first page, whose result replaces the list. Any other value is
     * the time of the previous page's last item.
     */
    private long mLastTime;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        this.setContentView(inflater, R.layout.fragment_subject_list_layout, container);
        initView();
        initAdapter();
        getSubjectList();
        return getContentView();
    }

    private void initView() {
        swipe_layout = (XSwipeLayout) findView(R.id.swipe_layout);
        swipe_layout.setRefreshEnabled(true);
        // Manual load-more is off because further pages are requested automatically from
        // onReceiveResult.
        swipe_layout.setLoadMoreEnabled(false);
        swipe_layout.setRefreshListener(this);
        swipe_layout.setAutoLoadMoreEnabled(false);
        swipe_layout.setOverScrollDragEnabled(true);
        swipe_layout.setOverScrollEnabled(true);
        swipe_content_view = (RecyclerView) findView(R.id.swipe_content_view);
        swipe_content_view.setLayoutManager(new LinearLayoutManager(getActivity()));
        swipe_content_view.setHasFixedSize(true);
        swipe_content_view.setItemAnimator(new DefaultItemAnimator());
    }

    private void initAdapter() {
        mAdapter = new SubjectListAdapter(getActivity(), this);
        // The adapter is prepared before it is attached, so the list starts from its initial data.
        mAdapter.initData();
        swipe_content_view.setAdapter(mAdapter);
    }

    private void getSubjectList() {
        mRequesting = true;
        CommonGeneralReqData data = new CommonGeneralReqData();
        data.setStart(mLastTime);
        // The current language code goes with every request, including follow-up pages.
        data.putString("code", Language.getLanguage());
        // The byte 111 is the request code that onReceiveResult matches; results with other codes
        // are ignored.
        API.dynamicApi(this, (byte) 111, data);
    }

    private void setStartTime(List<Subject> list) {
        // A null or empty page leaves the cursor where it was.
        if (list == null || list.isEmpty()) {
            return;
        }
        // Takes the time of the last element of the given list. For example, times 500, 420 and
        // 300 set mLastTime to 300.
        mLastTime = list.get(list.size() - 1).getTime();
    }

    @Override
    public void onReceiveResult(int requestCode, BaseRespData data) {
        if (requestCode == 111) {
            // The refresh indicator and mRequesting are reset on success and on failure alike.
            swipe_layout.stopRefresh();
            mRequesting = false;
            if (data.isSuccess()) {
                GetSubjectListRespData d = (GetSubjectListRespData) data;
                // The page is written to the database before it is shown.
                SubjectDBManager.getInstance().insertList(d.getList());
                // With the cursor at 0, as on the first load or after a refresh, the page replaces
                // the list; later pages are appended.
                if (mLastTime == 0) {
                    mAdapter.updateList(d.getList());
                } else {
                    mAdapter.addList(d.getList());
                }
                // The whole list is re-sorted after each page, and a full data-set change is
                // signalled rather than per-item updates.
                mAdapter.sortList();
                mAdapter.notifyDataSetChanged();
                setStartTime(d.getList());
                // Chains the next request at once with the updated cursor. mRequesting is set
                // again, so loading continues until a page has the last flag or a request fails.
                if (!d.isLastFlag()) {
                    getSubjectList();
                }
            } else {
                // On failure the server's description is shown and no further page is requested;
                // the cursor keeps its value.
                showToast(data.getDesc());
            }
        }
    }

    @Override
    public void onItemClick(int position) {
        Subject subject = mAdapter.getItem(position);
        // Opens the topic list for the tapped subject's tid.
        Navigation.startTopicListActivity(getBaseActivity(), subject.getTid());
    }

    @Override
    public void onSwipeRefresh() {
        // While a request is in flight, the refresh gesture is only stopped, so the running chain
        // is not interrupted.
        if (mRequesting) {
            swipe_layout.stopRefresh();
        } else {
            // Resetting the cursor makes the next result replace the list instead of appending to
            // it.
            mLastTime = 0;
            getSubjectList();
        }
    }
}
