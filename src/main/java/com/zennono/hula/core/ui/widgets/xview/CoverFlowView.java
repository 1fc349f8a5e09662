package com.zennono.hula.core.ui.widgets.xview;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Endless cover flow: the adapter's pages sit side by side around the centre page, the
 * neighbours smaller and behind it, and the row wraps around. A drag moves the row and snaps to
 * the nearest page; a tap on the centre page reports its position.
 */
public class CoverFlowView extends FrameLayout {

    /**
     * Scale of every page one page or more from the centre. setPosition also uses it to space the
     * pages.
     */
    private static final float SIDE_SCALE = 0.85f;
    /**
     * Length of each snap or selection animation in milliseconds.
     */
    private static final long DURATION = 300;

    private Adapter mAdapter;
    private final List<ViewHolder> mHolders = new ArrayList<>();
    /** Position in pages; its whole part (mod count) is the centre page. */
    private float mPosition;
    private ValueAnimator mAnimator;
    private final GestureDetector mGestureDetector;
    private OnViewOffsetChangedListener mOffsetListener;
    private OnCenterViewClickListener mClickListener;

    public CoverFlowView(Context context) {
        this(context, null);
    }

    public CoverFlowView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // A touch stops a running snap so the finger takes over. Returning true lets the
                // detector report the rest of the gesture.
                stopAnimator();
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // distanceX is the last move in pixels and is positive when the finger goes left,
                // so the row follows the finger. Before the first layout the width is 0, so drags
                // are ignored.
                int pageWidth = getPageWidth();
                if (pageWidth > 0) {
                    setPosition(mPosition + distanceX / pageWidth);
                }
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // Holder indexes match adapter positions, so the centre index serves both; -1
                // means there are no pages.
                int center = getCenterPosition();
                if (mClickListener != null && center >= 0) {
                    mClickListener.onCenterViewClick(center, mHolders.get(center).itemView);
                }
                return true;
            }
        });
    }

    public void setAdapter(Adapter adapter) {
        mAdapter = adapter;
        // Links the adapter to this view so that its notifyDataSetChanged rebuilds the pages.
        adapter.mView = this;
        adapter.notifyDataSetChanged();
    }

    public void setOnViewOffsetChangedListener(OnViewOffsetChangedListener listener) {
        mOffsetListener = listener;
    }

    public void setOnCenterViewClickListener(OnCenterViewClickListener listener) {
        mClickListener = listener;
    }

    /** Brings the next page to the centre; the row moves left. */
    public void moveLeft() {
        // Rounding first means a call made during a snap moves one page past the nearest page, not
        // by a fraction.
        animateTo(Math.round(mPosition) + 1);
    }

    /**
     * The position is not wrapped here; setPosition wraps it when placing pages. A smooth move
     * passes through every page in between.
     */
    public void setSelection(int position, boolean smooth) {
        if (smooth) {
            animateTo(position);
        } else {
            stopAnimator();
            setPosition(position);
        }
    }

    /** Index of the page at the centre, or -1 with no pages. */
    private int getCenterPosition() {
        int count = mHolders.size();
        // The double modulo keeps negative positions in range: with 5 pages, position -2 gives
        // ((-2 % 5) + 5) % 5 = 3.
        return count == 0 ? -1 : ((Math.round(mPosition) % count) + count) % count;
    }

    /**
     * Holders are reused by index: surplus ones are removed from the end, missing ones are
     * created, then all are rebound. mPosition is kept and wrapped against the new count.
     */
    @SuppressWarnings("unchecked")
    private void onDataSetChanged() {
        int count = mAdapter.getCount();
        while (mHolders.size() > count) {
            removeView(mHolders.remove(mHolders.size() - 1).itemView);
        }
        while (mHolders.size() < count) {
            // The item view must already carry FrameLayout layout params, e.g. by being inflated
            // with this parent. Every page is centred so that translation alone places it.
            ViewHolder holder = mAdapter.onCreateViewHolder(this);
            ((LayoutParams) holder.itemView.getLayoutParams()).gravity = Gravity.CENTER;
            addView(holder.itemView, holder.itemView.getLayoutParams());
            mHolders.add(holder);
        }
        for (int i = 0; i < count; i++) {
            mAdapter.onBindViewHolder(mHolders.get(i), i);
        }
        // Places the new and rebound pages at once.
        setPosition(mPosition);
    }

    private int getPageWidth() {
        // Every page is taken to be as wide as the first; the width is 0 before layout or with no
        // pages.
        return mHolders.isEmpty() ? 0 : mHolders.get(0).itemView.getWidth();
    }

    private void setPosition(float position) {
        mPosition = position;
        int count = mHolders.size();
        if (count == 0) {
            return;
        }
        int pageWidth = getPageWidth();
        for (int i = 0; i < count; i++) {
            // Distance from the centre in pages, wrapped into [-count/2, count/2).
            float d = i - position;
            // E.g. with 5 pages, position 4 and page 0: d = -4 becomes (-4 % 5 + 5 + 2.5) % 5 -
            // 2.5 = 1, one page to the right.
            d = ((d % count) + count + count / 2f) % count - count / 2f;
            // The scale is 1 at the centre, falls linearly to SIDE_SCALE at one page away and
            // stays flat beyond. d = 0.5 gives 0.925.
            float scale = 1 - (1 - SIDE_SCALE) * Math.min(Math.abs(d), 1);
            View view = mHolders.get(i).itemView;
            // Pages sit (1 + SIDE_SCALE) / 2 widths apart, so a neighbour at d = 1 touches the
            // centre page's edge. 200px pages sit 185px apart.
            view.setTranslationX(d * pageWidth * (1 + SIDE_SCALE) / 2);
            view.setScaleX(scale);
            view.setScaleY(scale);
            // Pages nearer the centre draw above farther ones.
            view.setTranslationZ(-Math.abs(d));
        }
        if (mOffsetListener != null) {
            // Floor rather than round keeps the offset in 0..1: position -0.25 gives page count -
            // 1 with offset 0.75.
            float floor = (float) Math.floor(position);
            mOffsetListener.onViewOffsetChanged(((int) floor % count + count) % count, position - floor);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // The page width is known only after layout, so the pages are placed again here.
        setPosition(mPosition);
    }

    private void animateTo(float target) {
        stopAnimator();
        mAnimator = ValueAnimator.ofFloat(mPosition, target).setDuration(DURATION);
        // Each frame moves the row through setPosition, so the offset listener fires throughout
        // the animation.
        mAnimator.addUpdateListener(animation -> setPosition((float) animation.getAnimatedValue()));
        mAnimator.start();
    }

    private void stopAnimator() {
        if (mAnimator != null) {
            mAnimator.cancel();
            mAnimator = null;
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Children never get touches; a tap on the centre page reaches the click listener instead.
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        mGestureDetector.onTouchEvent(event);
        int action = event.getActionMasked();
        // Releasing snaps to the nearest page. An animation already running, e.g. one started by
        // moveLeft during a drag, is left to finish.
        if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && mAnimator == null) {
            animateTo(Math.round(mPosition));
        }
        return true;
    }

    @Override
    protected void onDetachedFromWindow() {
        // Keeps the animator from calling setPosition on a detached view.
        stopAnimator();
        super.onDetachedFromWindow();
    }

    public abstract static class Adapter<VH extends ViewHolder> {

        private CoverFlowView mView;

        public abstract int getCount();

        public abstract VH onCreateViewHolder(ViewGroup parent);

        public abstract void onBindViewHolder(VH holder, int position);

        /**
         * Does nothing until the adapter is passed to setAdapter.
         */
        public void notifyDataSetChanged() {
            if (mView != null) {
                mView.onDataSetChanged();
            }
        }
    }

    public static class ViewHolder {
        public final View itemView;

        public ViewHolder(View itemView) {
            this.itemView = itemView;
        }
    }

    public interface OnViewOffsetChangedListener {
        /** position: the page left of (or at) the centre; offset: 0..1 towards the next one. */
        void onViewOffsetChanged(int position, float offset);
    }

    public interface OnCenterViewClickListener {
        void onCenterViewClick(int position, View view);
    }
}
