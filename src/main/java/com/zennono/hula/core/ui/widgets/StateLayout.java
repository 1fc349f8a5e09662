/*
 * Shows either a spinning loading image or a refresh prompt, using an ImageView and a TextView
 * looked up by id once inflation finishes. startLoading and setRefresh make the layout visible and
 * set mState; clearState stops the animation and hides the layout. While mState is STATE_REFRESH a
 * tap on the image calls OnRefreshListener, and in other states such taps do nothing. The state
 * methods use both children without null checks, so the inflated layout must contain both ids.
 */
package com.zennono.hula.core.ui.widgets;

import android.content.Context;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zennono.hula.core.R;
import com.zennono.hula.core.utils.StringUtils;

/**
 * 状态布局：显示加载中或刷新提示，点击图片触发刷新
 */

public class StateLayout extends LinearLayout implements View.OnClickListener {

    /**
     * Each of the four constants has its own value, so isLoading(), isRefresh() and onClick's
     * state check tell the states apart.
     */
    public static final int STATE_NONE = 0x01;
    public static final int STATE_LOADING = 0x02;
    public static final int STATE_REFRESH = 0x03;
    public static final int STATE_TEXT_TIP = 0x04;

    /**
     * Starts as STATE_NONE, so no tap triggers a refresh until setRefresh runs.
     */
    private int mState = STATE_NONE;

    private ImageView mImageView;
    private TextView mTextView;

    private OnRefreshListener mListener;

    public StateLayout(@NonNull Context context) {
        super(context);
    }

    public StateLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public StateLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public StateLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mImageView = findViewById(R.id.common_state_image_iv);
        mTextView = findViewById(R.id.common_state_text_tv);

        // Only the image listens for taps, not the whole layout.
        mImageView.setOnClickListener(this);
    }

    /**
     * 清除状态,隐藏
     */
    public void clearState() {
        mState = STATE_NONE;
        // Stops any spinner left by startLoading before the layout is hidden.
        mImageView.clearAnimation();
        this.setVisibility(GONE);
    }

    /**
     * 设置刷新状态
     *
     * @param stringId 刷新提示 String ID
     */
    public void setRefresh(int stringId) {
        // Resolves the string resource and delegates to the String overload.
        setRefresh(getContext().getString(stringId));
    }

    /**
     * 设置刷新状态
     *
     * @param str 刷新提示的文本
     */
    public void setRefresh(String str) {
        this.setVisibility(VISIBLE);
        mImageView.setVisibility(VISIBLE);
        mTextView.setVisibility(VISIBLE);

        // Removes any loading rotation so the refresh image stays still.
        mImageView.clearAnimation();
        mImageView.setImageResource(R.drawable.common_refresh_image);
        mTextView.setText(str);
        // onClick checks this state, so taps on the image call the listener from here on.
        mState = STATE_REFRESH;
    }

    public void startLoading() {
        // A null text hides the TextView, leaving only the spinner.
        startLoading(null);
    }

    public void startLoading(String str) {
        mState = STATE_LOADING;

        this.setVisibility(VISIBLE);

        mImageView.setVisibility(VISIBLE);
        mTextView.setVisibility(StringUtils.isEmpty(str) ? GONE : VISIBLE);

        mImageView.setImageResource(R.drawable.new_loading);
        mTextView.setText(str);

        // Clearing first means a repeated call replaces the running rotation instead of leaving
        // the old one attached.
        mImageView.clearAnimation();
        // Rotates about the image's centre (half its own width and height), one turn per 800 ms at
        // constant speed, repeating until cleared.
        RotateAnimation animation = new RotateAnimation(0f, 359f, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        animation.setRepeatCount(Animation.INFINITE);
        animation.setDuration(800);
        animation.setInterpolator(new LinearInterpolator());

        mImageView.setAnimation(animation);
        animation.startNow();
    }

    public boolean isRefresh() {
        return mState == STATE_REFRESH;
    }

    public boolean isLoading() {
        return mState == STATE_LOADING;
    }

    public void setTextColor(int color) {
        // Takes a colour resource id, which ContextCompat.getColor resolves; a raw ARGB value is
        // not a valid id.
        mTextView.setTextColor(ContextCompat.getColor(getContext(), color));
    }

    public void setRefreshListener(OnRefreshListener listener) {
        mListener = listener;
    }

    @Override
    public void onClick(View v) {
        // Taps during loading or after clearState are ignored.
        if (mState == STATE_REFRESH && mListener != null) {
            mListener.onStateRefresh();
        }
    }

    public interface OnRefreshListener {
        void onStateRefresh();
    }
}
