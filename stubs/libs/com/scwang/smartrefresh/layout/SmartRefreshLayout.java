/*
 * Stands in for com.scwang.smartrefresh.layout.SmartRefreshLayout of SmartRefreshLayout
 * (not served by any registry): a small working pull-to-refresh layout, called members only.
 * It holds one content view and an optional footer; pulling the content down past the header
 * height refreshes, pulling it up past the footer height (or, with auto load-more, reaching its
 * end) loads more. It draws no header and no bounce animation.
 */
package com.scwang.smartrefresh.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AbsListView;

import com.scwang.smartrefresh.layout.api.RefreshFooter;
import com.scwang.smartrefresh.layout.api.RefreshKernel;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.constant.RefreshState;
import com.scwang.smartrefresh.layout.constant.SpinnerStyle;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

public class SmartRefreshLayout extends ViewGroup implements RefreshLayout, RefreshKernel {
    private static final float DRAG_RATE = 0.5f;
    private static final int MAX_DRAG_RATE = 3;

    private final int mTouchSlop;
    private int mHeaderHeight;
    private int mFooterHeight;
    private RefreshFooter mFooter;
    private Integer mPrimaryColor;
    private OnRefreshListener mRefreshListener;
    private OnLoadMoreListener mLoadMoreListener;
    private boolean mEnableRefresh = true;
    private boolean mEnableLoadMore = true;
    private boolean mEnableOverScrollDrag;
    private boolean mEnablePureScrollMode;
    private boolean mEnableAutoLoadMore = true;
    private boolean mEnableScrollContentWhenLoaded = true;
    private boolean mDisableContentWhenRefresh;
    private boolean mDisableContentWhenLoading;
    private boolean mNoMoreData;
    private RefreshState mState = RefreshState.None;
    private float mDownY;
    private boolean mDragging;
    private boolean mPullingDown;
    private int mSpinner;

    public SmartRefreshLayout(Context context) {
        this(context, null);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mHeaderHeight = dp(100);
        mFooterHeight = dp(60);
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        mRefreshListener = listener;
    }

    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        mLoadMoreListener = listener;
    }

    /**
     * The first colour is the footer's background.
     */
    public void setPrimaryColorsId(int... colorIds) {
        // Later colours are ignored here; the library also passes them to its header and footer.
        mPrimaryColor = colorIds.length > 0 ? getContext().getColor(colorIds[0]) : null;
        applyPrimaryColor();
    }

    public void setEnableRefresh(boolean enabled) {
        mEnableRefresh = enabled;
    }

    public void setEnableLoadMore(boolean enabled) {
        mEnableLoadMore = enabled;
    }

    /**
     * The bounce after a fling is an animation this layout does not draw.
     */
    public void setEnableOverScrollBounce(boolean enabled) {
    }

    /**
     * Lets the content be pulled past its ends even where refresh or load-more is off.
     */
    public void setEnableOverScrollDrag(boolean enabled) {
        mEnableOverScrollDrag = enabled;
    }

    /**
     * The content may be pulled both ways but never refreshes or loads more.
     */
    public void setEnablePureScrollMode(boolean enabled) {
        mEnablePureScrollMode = enabled;
    }

    public void setEnableAutoLoadMore(boolean enabled) {
        mEnableAutoLoadMore = enabled;
    }

    /**
     * Whether the content scrolls on by the footer height once loading finishes.
     */
    public void setEnableScrollContentWhenLoaded(boolean enabled) {
        mEnableScrollContentWhenLoaded = enabled;
    }

    /**
     * The footer following the content after the last page is an animation this layout does not
     * draw.
     */
    public void setEnableFooterFollowWhenLoadFinished(boolean enabled) {
    }

    public void setDisableContentWhenRefresh(boolean disable) {
        mDisableContentWhenRefresh = disable;
    }

    public void setDisableContentWhenLoading(boolean disable) {
        mDisableContentWhenLoading = disable;
    }

    /**
     * While set, load-more is not started.
     */
    public void setNoMoreData(boolean noMoreData) {
        mNoMoreData = noMoreData;
        if (mFooter != null) {
            mFooter.setNoMoreData(noMoreData);
        }
    }

    public void setRefreshFooter(RefreshFooter footer) {
        if (mFooter != null) {
            removeView(mFooter.getView());
        }
        mFooter = footer;
        // A footer fixed behind the content is drawn first, so the content covers it.
        int index = footer.getSpinnerStyle() == SpinnerStyle.FixedBehind ? 0 : -1;
        addView(footer.getView(), index, new LayoutParams(LayoutParams.MATCH_PARENT, mFooterHeight));
        footer.onInitialized(this, mFooterHeight, mFooterHeight * MAX_DRAG_RATE);
        applyPrimaryColor();
    }

    public void setFooterHeight(float heightDp) {
        mFooterHeight = dp(heightDp);
        if (mFooter != null) {
            mFooter.onInitialized(this, mFooterHeight, mFooterHeight * MAX_DRAG_RATE);
        }
        requestLayout();
    }

    @Override
    public void finishRefresh() {
        if (mState == RefreshState.Refreshing) {
            finish(RefreshState.RefreshFinish);
        }
    }

    @Override
    public void finishLoadMore() {
        if (mState == RefreshState.Loading) {
            View content = getContent();
            if (mEnableScrollContentWhenLoaded && content instanceof AbsListView) {
                ((AbsListView) content).scrollListBy(-mSpinner);
            } else if (mEnableScrollContentWhenLoaded && content != null) {
                content.scrollBy(0, -mSpinner);
            }
            finish(RefreshState.LoadFinish);
        }
    }

    private void finish(RefreshState finishState) {
        setState(finishState);
        int delay = mFooter != null ? mFooter.onFinish(this, true) : 0;
        postDelayed(() -> {
            if (mState == finishState) {
                // The content snaps to rest with no animation, unlike the library, which animates
                // the way back.
                moveSpinner(0, false);
                setState(RefreshState.None);
            }
        }, delay);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (isContentLocked()) {
            return true;
        }
        trackDrag(event);
        return mDragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (isContentLocked()) {
            return true;
        }
        trackDrag(event);
        if (mDragging) {
            int action = event.getActionMasked();
            if (action == MotionEvent.ACTION_MOVE) {
                drag(event.getY() - mDownY);
            } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                mDragging = false;
                release();
            }
        }
        return true;
    }

    /**
     * Starts a drag once the finger has moved past the touch slop towards an end the content
     * has reached.
     */
    private void trackDrag(MotionEvent event) {
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            mDownY = event.getY();
            mDragging = false;
        } else if (action == MotionEvent.ACTION_MOVE && !mDragging && mState == RefreshState.None) {
            float dy = event.getY() - mDownY;
            View content = getContent();
            if (Math.abs(dy) <= mTouchSlop || content == null) {
                return;
            }
            if (dy > 0 && !content.canScrollVertically(-1)) {
                mDragging = mEnablePureScrollMode || mEnableRefresh || mEnableOverScrollDrag;
            } else if (dy < 0 && !content.canScrollVertically(1)) {
                if (mEnableAutoLoadMore && canLoadMore()) {
                    startLoadMore();
                    return;
                }
                mDragging = mEnablePureScrollMode || canLoadMore() || mEnableOverScrollDrag;
            }
            if (mDragging) {
                mPullingDown = dy > 0;
                mDownY += dy > 0 ? mTouchSlop : -mTouchSlop;
            }
        }
    }

    private void drag(float dy) {
        int offset = (int) (dy * DRAG_RATE);
        if (mPullingDown) {
            offset = Math.max(0, Math.min(offset, mHeaderHeight * MAX_DRAG_RATE));
            if (canRefresh()) {
                setState(offset >= mHeaderHeight ? RefreshState.ReleaseToRefresh : RefreshState.PullDownToRefresh);
            }
        } else {
            offset = Math.min(0, Math.max(offset, -mFooterHeight * MAX_DRAG_RATE));
            if (canLoadMore()) {
                setState(-offset >= mFooterHeight ? RefreshState.ReleaseToLoad : RefreshState.PullUpToLoad);
            }
        }
        moveSpinner(offset, true);
    }

    private void release() {
        if (mState == RefreshState.ReleaseToRefresh) {
            // The content springs back at once even while refreshing, as no header is drawn; the
            // library animates it to the header height and holds it there.
            moveSpinner(0, false);
            setState(RefreshState.Refreshing);
            if (mRefreshListener != null) {
                mRefreshListener.onRefresh(this);
            }
        } else if (mState == RefreshState.ReleaseToLoad) {
            startLoadMore();
        } else {
            moveSpinner(0, false);
            setState(RefreshState.None);
        }
    }

    private void startLoadMore() {
        moveSpinner(-mFooterHeight, false);
        setState(RefreshState.Loading);
        if (mFooter != null) {
            mFooter.onReleased(this, mFooterHeight, mFooterHeight * MAX_DRAG_RATE);
            mFooter.onStartAnimator(this, mFooterHeight, mFooterHeight * MAX_DRAG_RATE);
        }
        if (mLoadMoreListener != null) {
            mLoadMoreListener.onLoadMore(this);
        }
    }

    private boolean canRefresh() {
        return mEnableRefresh && !mEnablePureScrollMode;
    }

    private boolean canLoadMore() {
        return mEnableLoadMore && !mEnablePureScrollMode && !mNoMoreData;
    }

    private boolean isContentLocked() {
        return (mState == RefreshState.Refreshing && mDisableContentWhenRefresh)
                || (mState == RefreshState.Loading && mDisableContentWhenLoading);
    }

    private void setState(RefreshState state) {
        RefreshState old = mState;
        if (old != state) {
            mState = state;
            if (mFooter != null) {
                mFooter.onStateChanged(this, old, state);
            }
        }
    }

    /**
     * Shifts the content by offset px (down positive); a translating footer moves along.
     */
    private void moveSpinner(int offset, boolean dragging) {
        mSpinner = offset;
        View content = getContent();
        if (content != null) {
            content.setTranslationY(offset);
        }
        if (mFooter != null) {
            if (mFooter.getSpinnerStyle() == SpinnerStyle.Translate) {
                mFooter.getView().setTranslationY(Math.min(0, offset));
            }
            if (offset <= 0) {
                mFooter.onMoving(dragging, -offset / (float) mFooterHeight, -offset, mFooterHeight,
                        mFooterHeight * MAX_DRAG_RATE);
            }
        }
    }

    private View getContent() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (mFooter == null || child != mFooter.getView()) {
                return child;
            }
        }
        return null;
    }

    private void applyPrimaryColor() {
        if (mFooter != null && mPrimaryColor != null) {
            mFooter.getView().setBackgroundColor(mPrimaryColor);
        }
    }

    private int dp(float value) {
        return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        int height = getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);
        setMeasuredDimension(width, height);
        int innerWidth = Math.max(0, width - getPaddingLeft() - getPaddingRight());
        int innerHeight = Math.max(0, height - getPaddingTop() - getPaddingBottom());
        View content = getContent();
        if (content != null) {
            content.measure(MeasureSpec.makeMeasureSpec(innerWidth, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(innerHeight, MeasureSpec.EXACTLY));
        }
        if (mFooter != null) {
            mFooter.getView().measure(MeasureSpec.makeMeasureSpec(innerWidth, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(mFooterHeight, MeasureSpec.EXACTLY));
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int left = getPaddingLeft();
        int top = getPaddingTop();
        int bottom = b - t - getPaddingBottom();
        View content = getContent();
        if (content != null) {
            content.layout(left, top, left + content.getMeasuredWidth(), top + content.getMeasuredHeight());
        }
        if (mFooter != null) {
            View footer = mFooter.getView();
            // Fixed behind: at the bottom, uncovered as the content moves up; else just below it.
            int footerTop = mFooter.getSpinnerStyle() == SpinnerStyle.FixedBehind ? bottom - mFooterHeight : bottom;
            footer.layout(left, footerTop, left + footer.getMeasuredWidth(), footerTop + mFooterHeight);
        }
    }
}
