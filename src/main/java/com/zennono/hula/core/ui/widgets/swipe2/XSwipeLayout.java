/*
 * Wraps SmartRefreshLayout so callers work through plain listeners and simpler setters. At
 * construction the layout registers itself as its own refresh and load-more listener. It then
 * forwards each event to the XSwipeRefreshListener or XSwipeLoadMoreListener stored through the
 * setters, and drops the event while that listener is null. Callers end the spinners with
 * stopRefresh and stopLoadMore once their work completes. setIXFooter swaps in the blank
 * IXFooterView.
 */
package com.zennono.hula.core.ui.widgets.swipe2;

import android.content.Context;
import android.support.annotation.NonNull;
import android.util.AttributeSet;

import com.zennono.hula.core.R;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

public class XSwipeLayout extends SmartRefreshLayout implements OnRefreshListener, OnLoadMoreListener {
    /**
     * Receives onRefresh events; it may be null, and then refreshes are not reported to anyone.
     */
    private XSwipeRefreshListener mRefreshListener;
    /**
     * Receives onLoadMore events; it may be null, and then load-more triggers are not reported.
     */
    private XSwipeLoadMoreListener mLoadMoreListener;

    public XSwipeLayout(Context context) {
        super(context);
        init();
    }

    public XSwipeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public XSwipeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * 初始化XSwipeLayout
     */
    private void init() {
        // Registering this object is what routes the library's events into onRefresh and
        // onLoadMore below.
        super.setOnRefreshListener(this);
        super.setOnLoadMoreListener(this);
        // This default colour holds until setIXFooter replaces it with transparent.
        super.setPrimaryColorsId(R.color.colorDark);
    }

    public void setRefreshListener(XSwipeRefreshListener refreshListener) {
        this.mRefreshListener = refreshListener;
    }

    public void setLoadMoreListener(XSwipeLoadMoreListener loadMoreListener) {
        this.mLoadMoreListener = loadMoreListener;
    }

    /**
     * 是否启用(关闭)刷新
     *
     * @param enabled true：启用刷新；false：禁用刷新
     */
    public void setRefreshEnabled(boolean enabled) {
        super.setEnableRefresh(enabled);
    }

    /**
     * 是否启用(关闭)加载更多
     *
     * @param enabled true：启用加载更多；false：禁用加载更多
     */
    public void setLoadMoreEnabled(boolean enabled) {
        super.setEnableLoadMore(enabled);
    }

    /**
     * 是否启用(关闭)越界回弹
     *
     * @param enabled true：启用越界回弹；false：禁止越界回弹
     */
    public void setOverScrollEnabled(boolean enabled) {
        super.setEnableOverScrollBounce(enabled);
    }

    /**
     * 是否启用(关闭)越界拖动（仿苹果效果）
     *
     * @param enabled true：启动越界效果；false：禁止越界效果
     */
    public void setOverScrollDragEnabled(boolean enabled) {
        super.setEnableOverScrollDrag(enabled);
    }

    /**
     * 是否启用(关闭)纯滚动模式
     *
     * @param enabled true：启用纯滚动模式；false：禁止纯滚动模式
     */
    public void setPureModeEnabled(boolean enabled) {
        super.setEnablePureScrollMode(enabled);
    }

    /**
     * 是否启用(关闭)自动加载更多
     *
     * @param enabled true：启用自动加载；false：禁用自动加载
     */
    public void setAutoLoadMoreEnabled(boolean enabled) {
        super.setEnableAutoLoadMore(enabled);
    }

    /**
     * 加载完成时是否滚动内容视图
     *
     * @param enabled true：滚动；false：不滚动；
     */
    public void setScrollContentOnLoaded(boolean enabled) {
        super.setEnableScrollContentWhenLoaded(enabled);
    }

    /**
     * 加载结束时Footer是否跟随内容
     *
     * @param enabled true：跟随；false：不跟随；
     */
    public void setFollowContentOnFinished(boolean enabled) {
        super.setEnableFooterFollowWhenLoadFinished(enabled);
    }


    /**
     * 刷新或加载时是否禁止内容操作
     *
     * @param disable true：锁住内容；false：不锁住内容；
     */
    public void setLockContentOnSwiping(boolean disable) {
        // One flag drives both phases, so content is locked or unlocked for refresh and load-more
        // together.
        super.setDisableContentWhenLoading(disable);
        super.setDisableContentWhenRefresh(disable);
    }

    public void setLastFlag(boolean flag) {
        // Passing true marks that there is no more data, through SmartRefreshLayout.setNoMoreData.
        super.setNoMoreData(flag);
    }

    public void setIXFooter() {
        // This replaces any earlier footer with a blank IXFooterView.
        super.setRefreshFooter(new IXFooterView(getContext()));
        // The footer height is set to 1 so the blank footer takes up almost no space.
        super.setFooterHeight(1f);
        // The transparent colour overrides the colorDark set in init for the whole layout.
        super.setPrimaryColorsId(R.color.transparent);
    }

    public void stopRefresh() {
        // Call this when the refresh work ends, or the header spinner stays shown.
        super.finishRefresh();
    }

    public void stopLoadMore() {
        // Call this when the loading work ends, or the footer spinner stays shown.
        super.finishLoadMore();
    }


    @Override
    public void onRefresh(@NonNull RefreshLayout refreshlayout) {
        // With no listener set, a pull still shows the spinner; the caller must still call
        // stopRefresh.
        if (mRefreshListener != null) {
            mRefreshListener.onSwipeRefresh();
        }
    }

    @Override
    public void onLoadMore(@NonNull RefreshLayout refreshlayout) {
        // With no listener set, the event is dropped and loading is not ended here.
        if (mLoadMoreListener != null) {
            mLoadMoreListener.onSwipeLoadMore();
        }
    }
}
