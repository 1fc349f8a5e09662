/*
 * A toggle switch built from a horizontal LinearLayout: a rounded GradientDrawable is the track,
 * and a child ThumbView circle slides along it by its left margin. Attributes set the track
 * colours, thumb colour, inner padding and animation duration. setViewParams derives the corner
 * radius and the thumb's travel mTargetX from the size, both in onMeasure and once on the first
 * global layout. A tap flips mChecked, notifies the listener and animates the margin between 0 and
 * mTargetX while blending the track colour, then updateState snaps to the end state; setChecked
 * applies a state directly, with no animation and no listener call.
 */
package com.zennono.hula.core.ui.widgets;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;

import com.zennono.hula.core.R;
import com.zennono.hula.core.simple.SimpleAnimatorListener;
import com.zennono.hula.core.utils.ColorUtils;
import com.zennono.hula.core.utils.ScreenUtils;

public class SwitchButton extends LinearLayout implements View.OnClickListener, ViewTreeObserver.OnGlobalLayoutListener {

    private boolean mChecked;
    private ThumbView mThumbView;
    /**
     * One LayoutParams object shared by updateState and the animation listener; each mutates it
     * and reapplies it to the thumb.
     */
    private LayoutParams mThumbParams;
    private GradientDrawable mBackground;
    /**
     * Created on the first tap and reused afterwards; once it exists, setViewParams no longer
     * calls updateState.
     */
    private ValueAnimator mAnimator;

    private int mStackNormalColor;
    private int mStackCheckedColor;
    private int mThumbPadding;
    private int mThumbColor;
    /**
     * Left margin of the thumb in the checked position, recomputed in setViewParams.
     */
    private int mTargetX;
    private int mDuration;

    private OnCheckedChangeListener mListener;

    public SwitchButton(Context context) {
        super(context);
        init(null, 0, 0);
    }

    public SwitchButton(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(attrs, 0, 0);
    }

    public SwitchButton(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs, 0, 0);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public SwitchButton(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(attrs, defStyleAttr, defStyleRes);
    }

    private void init(AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        final TypedArray a = getContext().obtainStyledAttributes(
                attrs, R.styleable.SwitchButton, defStyleAttr, defStyleRes);

        mStackNormalColor = a.getColor(R.styleable.SwitchButton_stackNormal,
                ContextCompat.getColor(getContext(), R.color.colorSwitchNormal));
        mStackCheckedColor = a.getColor(R.styleable.SwitchButton_stackChecked,
                ContextCompat.getColor(getContext(), R.color.colorSwitchChecked));
        mThumbColor = a.getColor(R.styleable.SwitchButton_thumbNormal, Color.WHITE);
        // Defaults: track colours from resources, white thumb, 2 dp padding converted by
        // ScreenUtils.dipToPx, 150 ms animation.
        mThumbPadding = a.getDimensionPixelOffset(R.styleable.SwitchButton_switchPadding,
                ScreenUtils.dipToPx(getContext(), 2.0F));
        mDuration = a.getInteger(R.styleable.SwitchButton_animDuration, 150);

        a.recycle();

        // Must run before setChecked, since updateState uses mBackground, mThumbParams and
        // mThumbView, which are created there.
        initSwitchView();
        // mTargetX is still 0 here, so the thumb sits at the left until a measure pass supplies
        // the real travel.
        setChecked(false);
    }

    private void initSwitchView() {
        // Fixed left-to-right order, so a growing left margin always moves the thumb rightward.
        setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
        // The same padding separates thumb and track on every side and enters the mTargetX
        // formula.
        setPadding(mThumbPadding, mThumbPadding, mThumbPadding, mThumbPadding);

        mThumbView = new ThumbView(getContext());
        // Full inner height; ThumbView squares itself from that height.
        mThumbParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        addView(mThumbView, mThumbParams);
        setOrientation(HORIZONTAL);
        setOnClickListener(this);

        mBackground = new GradientDrawable();
        setBackground(mBackground);
        // Removed again on its first callback, so it fires once.
        getViewTreeObserver().addOnGlobalLayoutListener(this);
    }

    /**
     * 设置是否选中
     *
     * @param checked 是否选中
     */
    public void setChecked(boolean checked) {
        mChecked = checked;
        updateState();
    }

    /**
     * 是否选中
     */
    public boolean isChecked() {
        return mChecked;
    }

    private void updateState() {
        if (mChecked) {
            mBackground.setColor(mStackCheckedColor);
            mThumbParams.leftMargin = mTargetX;
            mThumbParams.rightMargin = 0;
            mThumbView.setLayoutParams(mThumbParams);
        } else {
            mBackground.setColor(mStackNormalColor);
            mThumbParams.leftMargin = 0;
            mThumbParams.rightMargin = 0;
            mThumbView.setLayoutParams(mThumbParams);
        }
    }

    @Override
    public void onClick(View v) {
        // Taps while the thumb is sliding are ignored, so each slide runs to its end.
        if (mAnimator == null || !mAnimator.isRunning()) {
            if (mChecked) {
                mChecked = false;
                startAnimator(mTargetX, 0);
            } else {
                mChecked = true;
                startAnimator(0, mTargetX);
            }
            // The listener receives the new value as the slide starts, before it finishes.
            if (mListener != null) {
                mListener.onCheckedChanged(this, mChecked);
            }
        }
    }

    private void startAnimator(int start, int end) {
        if (mAnimator == null) {
            mAnimator = ValueAnimator.ofInt(start, end);
            mAnimator.setDuration(mDuration);
            mAnimator.setRepeatCount(0);
            mAnimator.addUpdateListener(mUpdateListener);
            mAnimator.addListener(new SimpleAnimatorListener() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    // Snaps colour and margin exactly to the mChecked state once the slide ends.
                    updateState();
                }
            });
        } else {
            // Reached only when the animator isn't running, given onClick's check; the same
            // instance then gets new end points.
            mAnimator.cancel();
            mAnimator.setIntValues(start, end);
        }
        mAnimator.start();
    }

    private ValueAnimator.AnimatorUpdateListener mUpdateListener = animation -> {
        int num = (int) animation.getAnimatedValue();
        // Progress along the travel: with mTargetX 20, a value of 5 gives fraction 0.25, which
        // ColorUtils.calculateColor uses to blend from the normal toward the checked track colour.
        float fraction = (float) num / mTargetX;
        int color = ColorUtils.calculateColor(mStackNormalColor, mStackCheckedColor, fraction);
        mBackground.setColor(color);
        mThumbParams.leftMargin = num;
        mThumbView.setLayoutParams(mThumbParams);
    };

    @Override
    public void onGlobalLayout() {
        getViewTreeObserver().removeOnGlobalLayoutListener(this);
        // Uses the laid-out size; later size changes reach setViewParams through onMeasure.
        setViewParams(getWidth(), getHeight());
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Sizes come from the measure specs, not from getMeasuredWidth() or getMeasuredHeight().
        setViewParams(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.getSize(heightMeasureSpec));
    }

    private void setViewParams(int width, int height) {
        // Half the height rounds both ends into a pill; integer division drops an odd pixel.
        mBackground.setCornerRadius(height / 2);
        // Travel = width minus thumb side (height less both paddings) minus both paddings.
        // Example: width 50, height 30 and padding 2 give a 26 px thumb and mTargetX = 50 - 26 - 4
        // = 20.
        mTargetX = width - (height - mThumbPadding * 2) - mThumbPadding * 2;

        if (mAnimator == null) {
            // 还未执行过动画时才在这里更新状态
            updateState();
        }
    }

    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        this.mListener = listener;
    }

    public interface OnCheckedChangeListener {
        void onCheckedChanged(SwitchButton switchButton, boolean checked);
    }

    /**
     * Inner class, so it reads the outer mThumbColor; it is built in initSwitchView after init has
     * read that colour.
     */
    public class ThumbView extends View {
        private Paint mPaint = new Paint();

        public ThumbView(Context context) {
            super(context);

            mPaint.setColor(mThumbColor);
            mPaint.setStyle(Paint.Style.FILL);
            mPaint.setAntiAlias(true);
            mPaint.setDither(true);

            setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // Uses the height spec for both sides, so the thumb is a square as tall as the
            // switch's inner height.
            super.onMeasure(heightMeasureSpec, heightMeasureSpec);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            int width = getWidth();
            int height = getHeight();

            int len1 = width / 2;
            int len2 = height / 2;
            int radius2 = len2;

            // Centre (width/2, width/2) with radius height/2 fills the square: a 26 by 26 thumb
            // gives centre (13, 13) and radius 13.
            canvas.drawCircle(len1, len1, radius2, mPaint);
            super.onDraw(canvas);
        }
    }
}
