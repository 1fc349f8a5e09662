/*
 * Shows text in a vertical layout that collapses to six lines when the text is longer, with a
 * switch view that toggles between collapsed and full height through a height animation. setText
 * marks the layout for a relayout. The next onMeasure then measures the text with no line limit
 * and, if it runs past the limit, measures again at six lines to record the collapsed height. A
 * click on the switch or the content computes a target height from those measurements, and
 * ExpandCollapseAnimation resizes this layout frame by frame while touches to the children are
 * blocked. The listener is told the new state at the click and again when the animation ends.
 */
package com.zennono.hula.discover.core.widgets;

import android.content.Context;
import android.os.Build;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.text.Layout;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zennono.hula.core.simple.SimpleAnimationListener;
import com.zennono.hula.core.ui.widgets.xtext.ZTextView;
import com.zennono.hula.discover.R;

/**
 * 可折叠的视图
 */
public class ExpandableLayout extends LinearLayout implements View.OnClickListener {

    /**
     * Animation length in milliseconds, passed to setDuration.
     */
    private static final int DURATION = 200;
    private static final int MAX_LINES = 6;

    private String mItemId;
    /**
     * Full height of the text with no line limit, recorded by onMeasure and used when expanding.
     */
    private int mTextHeight;
    /**
     * mMinHeight is this layout's measured height when collapsed. mMargin is this layout's height
     * minus the content view's height, and the animation uses it to turn a layout height into a
     * content max height.
     */
    private int mMargin, mMinHeight;
    /**
     * mRelayout is set by setText and cleared by the next onMeasure, so the measuring passes run
     * once per text change.
     */
    private boolean mExpanded, mRelayout, mAnimating;

    private TextView mSwitchView;
    private ZTextView mContentView;
    private OnExpandableListener mListener;

    public ExpandableLayout(Context context) {
        super(context);
        setOrientation(VERTICAL);
    }

    public ExpandableLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public ExpandableLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(VERTICAL);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public ExpandableLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        setOrientation(VERTICAL);
    }

    @Override
    public void setOrientation(int orientation) {
        // Ignores the orientation passed in, so the layout always stays vertical.
        super.setOrientation(VERTICAL);
    }

    @Override
    public void onClick(View v) {
        // The switch is hidden when the text fits in six lines, so clicks on the content do
        // nothing in that case.
        if (mSwitchView.getVisibility() != VISIBLE) {
            return;
        }
        mExpanded = !mExpanded;
        setState();
        if (mListener != null) {
            mListener.onExpandStateChanged(mItemId, mExpanded);
        }

        // 动画期间拦截触摸事件
        mAnimating = true;
        // Expanding swaps the content's current height for the full text height. For example, a
        // 200 px layout whose content is 120 px tall, holding 300 px of text, grows to 200 + 300 −
        // 120 = 380. Collapsing returns to the collapsed height measured in onMeasure.
        int height = mExpanded ? getHeight() + mTextHeight - mContentView.getHeight() : mMinHeight;
        Animation animation = new ExpandCollapseAnimation(this, getHeight(), height);
        animation.setFillAfter(true);
        animation.setAnimationListener(new SimpleAnimationListener() {
            @Override
            public void onAnimationEnd(Animation anim) {
                // The animation has already written its end height into the layout params, so
                // clearing it keeps the final size.
                clearAnimation();
                mAnimating = false;
                if (mListener != null) {
                    mListener.onExpandStateChanged(mItemId, mExpanded);
                }
            }
        });
        // Cancels any animation still on the view before the new one starts.
        clearAnimation();
        startAnimation(animation);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // While this is true, events are taken away from the children, so neither the switch nor
        // the content can be clicked until the animation ends.
        return mAnimating;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mContentView = findViewById(R.id.expandable_content_view);
        mSwitchView = findViewById(R.id.expandable_switch_view);
        mSwitchView.setOnClickListener(this);

        mContentView.setOnClickListener(this);
        // Requires both child views to be in the inflated layout; sets the switch label from the
        // initial state.
        setState();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // When no relayout is pending, the content keeps whatever max lines the last relayout
        // left.
        if (!mRelayout || getVisibility() == GONE) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }

        mRelayout = false;

        // 第一次测量
        mSwitchView.setVisibility(GONE);
        mContentView.setMaxLines(Integer.MAX_VALUE);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (mContentView.getLineCount() <= MAX_LINES) {
            return;
        }
        // Read after the first pass, when the content view has a layout for the unlimited text.
        mTextHeight = getTextViewHeight(mContentView);

        // 第二次测量
        mContentView.setMaxLines(MAX_LINES);
        mSwitchView.setVisibility(VISIBLE);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // 获取折叠状态高度
        // This is posted because heights are only valid after layout. mMargin is the part of
        // this layout that is not the content view.
        mContentView.post(() -> mMargin = getHeight() - mContentView.getHeight());
        // Taken right after the six-line pass, so it holds the collapsed height that collapsing
        // returns to.
        mMinHeight = getMeasuredHeight();
        // For an expanded item a final pass measures with no line limit, so the layout shows the
        // full text while mMinHeight still holds the collapsed height.
        if (mExpanded) {
            mContentView.setMaxLines(Integer.MAX_VALUE);
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    public void setText(String itemId, CharSequence content, boolean expanded) {
        // Stops any running height animation. The fixed height that animation wrote into the
        // layout params is replaced by WRAP_CONTENT below, so the new text can size the layout;
        // the layout must already have layout params.
        clearAnimation();
        mRelayout = true;
        mExpanded = expanded;
        mItemId = itemId;
        setState();
        setText(content);
        // 恢复自适应高度
        getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
        requestLayout();
    }

    private void setState() {
        mSwitchView.setText(mExpanded ? R.string.collapse_text : R.string.show_full_text);
    }

    private void setText(CharSequence content) {
        mContentView.setText(content, TextView.BufferType.SPANNABLE);
    }

    private static int getTextViewHeight(TextView text) {
        Layout layout = text.getLayout();
        // getLineTop at the line count gives the bottom of the last line, which is the total
        // height of all lines; the compound padding is added to get the view's full height.
        int desired = layout.getLineTop(text.getLineCount());
        int padding = text.getCompoundPaddingTop() + text.getCompoundPaddingBottom();
        return desired + padding;
    }

    public void setListener(OnExpandableListener listener) {
        mListener = listener;
    }

    public interface OnExpandableListener {
        /**
         * 展开状态改变回调，点击时和动画结束时各调用一次
         *
         * @param itemId 项id
         * @param expand 展开，true，否则为false
         */
        void onExpandStateChanged(String itemId, boolean expand);
    }

    class ExpandCollapseAnimation extends Animation {
        private final View mTargetView;
        private final int mStartHeight, mEndHeight;

        ExpandCollapseAnimation(View view, int start, int end) {
            mTargetView = view;
            mStartHeight = start;
            mEndHeight = end;
            setDuration(DURATION);
        }

        @Override
        protected void applyTransformation(float interpolatedTime, Transformation t) {
            // Moves linearly between the two heights by interpolated time; for example, from 200
            // to 380 at 0.5 gives 290. The content's max height becomes 290 minus mMargin, so the
            // content grows in step with the layout.
            int height = (int) (mStartHeight + (mEndHeight - mStartHeight) * interpolatedTime);
            mContentView.setMaxHeight(height - mMargin);

            // 设置绘制区域高度
            mTargetView.getLayoutParams().height = height;
            mTargetView.requestLayout();
        }

        @Override
        public void initialize(int width, int height, int parentWidth, int parentHeight) {
            super.initialize(width, height, parentWidth, parentHeight);
        }

        @Override
        public boolean willChangeBounds() {
            // Reports that the animation changes the view's size.
            return true;
        }
    }
}
