/*
 * Turns a ViewPager into an endless carousel that moves one page forward every five seconds.
 * start() builds one holder per data item plus two mirror pages: page 0 shows the last item and
 * the final page shows the first, with the real items on pages 1 to mCount. When a scroll lands on
 * a mirror page, onPageScrolled jumps without animation to the real copy and reports the data
 * index to the adapter. A Handler runnable does the automatic advance while the state is running
 * and the user is not scrolling. Nothing is shown until start() is called after construction.
 */
package com.zennono.hula.core.ui.widgets.circulator;

import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * View 多功能ViewPager
 * */
public class ViewCirculator implements ViewPager.OnPageChangeListener {

    //轮播状态
    private static final int STATE_DEFAULT = 0;
    /**
     * Running means a tick is scheduled; pause keeps the pages but cancels the tick; default means
     * stopped with no pages.
     */
    private static final int STATE_RUNNING = 1;
    private static final int STATE_PAUSE   = 2;

    private int mState = STATE_DEFAULT;
    private static final long DURATION = 5 * 1000;

    /** ViewPager绑定*/
    private ViewPager mPager;

    /** Adapter */
    private CirculatorAdapter mAdapter;

    /** 缓存View */
    private List<CViewHolder> mViewList;

    /** 可显示条目个数 */
    private int mCount;
    /**
     * The pager index of the selected page, mirror pages included; each tick advances from it.
     */
    private int mPosition;

    /** 是否屏幕翻页滚动中 */
    private boolean mScrolling = false;

    private Handler mHandler;
    private ViewAdapter mViewAdapter;

    /**
     * Each tick reschedules itself through startPlay, so the timer keeps going; while the user
     * scrolls, only the advance is skipped, not the next tick.
     */
    private Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            if (mState == STATE_RUNNING) {
                if (!mScrolling) {
                    mPager.setCurrentItem(mPosition + 1);
                }
                startPlay();
            }
        }
    };

    public ViewCirculator(ViewPager pager, CirculatorAdapter adapter) {
        this.mPager = pager;
        this.mAdapter = adapter;
        mViewList = new ArrayList<>();
        mHandler = new Handler();

        initAdapter();
    }


    public void setPageTransformer(ViewPager.PageTransformer pageTransformer) {
        // Passing true asks the pager to draw pages in reverse order.
        mPager.setPageTransformer(true, pageTransformer);
    }

    /**
     * 初始化Adapter
     * */
    private void initAdapter() {
        mViewAdapter = new ViewAdapter();
        mPager.setAdapter(mViewAdapter);
        // Keeps two pages alive on each side, so neighbours shown under padding or a transformer
        // already exist.
        mPager.setOffscreenPageLimit(2);
        mPager.addOnPageChangeListener(this);
    }

    /**
     * 开始展示ViewPager
     * */
    public void start() {
        if (mAdapter != null) {
            // Clears any earlier pages and timer, so start can be called again after the data
            // changes.
            stopPlay();
            mCount = mAdapter.getCount();
            if (mCount > 0) {
                mViewList.clear();
                // Example: 3 items give 5 pages holding items 2, 0, 1, 2, 0.
                int neededCount = mCount + 2; //缓存多+2个View
                for (int i = 0; i < neededCount; i++) {
                    mViewList.add(mAdapter.onCreateView(mPager));
                }
                mViewAdapter.notifyDataSetChanged();
                mPager.setCurrentItem(1);
                // Called directly so that mPosition is 1 even if the pager sends no selection
                // callback.
                onPageSelected(1);
                startPlay();
            }
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // With two or fewer data items, no wrap jumps happen and the adapter gets no scroll
        // reports.
        if (mViewList.size() <= 2 || mAdapter.getCount() <= 2) {
            return;
        }

        if (position == 0) { //滑动至首个View时，滚动至末尾
            int lastIndex = mViewList.size() - 2;
            if (lastIndex != position) {
                // Page 0 duplicates the last item, so the pager jumps without animation to the
                // last real page. Its data index is lastIndex − 1.
                mPager.setCurrentItem(lastIndex, false);
                mAdapter.onPageSelected(lastIndex - 1, positionOffset);
            }
        } else if (position == (mViewList.size() - 1)) { //滑动至末尾，滚动至第一个
            // Example with 3 items: page 4 mirrors item 0, so the pager jumps to page 1.
            if (position != 1) {
                mPager.setCurrentItem(1, false);
                mAdapter.onPageSelected(0, positionOffset);
            }
        } else {
            // Each real page sits one index ahead of its data index.
            mAdapter.onPageSelected(position - 1, positionOffset);
        }
    }

    @Override
    public void onPageSelected(int position) {
        this.mPosition = position;
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // Dragging and settling both count as scrolling, so the timer will not move the page under
        // the user.
        mScrolling = (state != ViewPager.SCROLL_STATE_IDLE);
    }

    /**
     * 开始轮询
     * */
    private void startPlay() {
        mState = STATE_RUNNING;
        // Removing first leaves at most one pending tick.
        mHandler.removeCallbacks(mRunnable);
        mHandler.postDelayed(mRunnable, DURATION);
    }

    /**
     * 暂停轮询
     * */
    public void pausePlay() {
        if (mState == STATE_RUNNING) {
            mState = STATE_PAUSE;
            mHandler.removeCallbacks(mRunnable);
        }
    }

    /**
     * 重置动画
     * */
    public void resetPlay() {
        // Acts only when paused: returns to the first item and restarts the timer.
        if (mState == STATE_PAUSE) {
            mHandler.removeCallbacks(mRunnable);
            mPager.setCurrentItem(1);
            startPlay();
        }
    }

    /**
     * 停止播放
     * */
    public ViewCirculator stopPlay() {
        // Also empties the pager, so start must be called again to show content.
        if (mState != STATE_DEFAULT) {
            mState = STATE_DEFAULT;
            mHandler.removeCallbacks(mRunnable);
            mViewList.clear();
            mViewAdapter.notifyDataSetChanged();
        }
        return this;
    }

    /**
     * Adapter
     * */
    private class ViewAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return mViewList.size();
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            container.removeView((View) object);
        }

        @NonNull
        @Override
        public View instantiateItem(@NonNull ViewGroup container, int position) {
            CViewHolder holder = mViewList.get(position);
            View view = holder.getContentView();

            int dataPosition = 0;
            if (position == 0) {
                // Example with 3 items: page 0 binds item 2, page 4 binds item 0, and pages 1–3
                // bind items 0–2.
                dataPosition = mCount - 1;
            } else if (position == (mViewList.size() - 1)) {
                dataPosition = 0;
            } else {
                dataPosition = position - 1;
            }
            mAdapter.onBindView(holder, dataPosition);
            container.addView(view);
            return view;
        }

        @Override
        public int getItemPosition(@NonNull Object object) {
            // POSITION_NONE makes the pager drop and rebuild every page on notifyDataSetChanged,
            // so pages are rebound after start and stopPlay.
            return POSITION_NONE;
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            return view == object;
        }
    }

}
