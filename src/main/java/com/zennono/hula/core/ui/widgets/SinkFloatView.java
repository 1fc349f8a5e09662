/*
 * A LinearLayout that slides down by its own height when a bound NestedScrollView scrolls down,
 * and slides back when it scrolls up. bindNestedScrollView() sends each scroll change to
 * sinkView() or floatView(). mState records whether the view is resting or moving, so repeated
 * events in one direction do not restart the running animation.
 */
package com.zennono.hula.core.ui.widgets;

import android.content.Context;
import android.os.Build;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.v4.widget.NestedScrollView;
import android.util.AttributeSet;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;

import com.zennono.hula.core.simple.SimpleAnimationListener;

public class SinkFloatView extends LinearLayout {

	/**
	 * FLOAT is resting in place and SUNKEN is resting one view height lower; the other two states
	 * mark an animation in progress.
	 */
	private static final int STATE_FLOAT = 1;
	private static final int STATE_FLOATING = 2;
	private static final int STATE_SINKING = 3;
	private static final int STATE_SUNKEN = 4;

	private int mState = STATE_FLOAT;

	public SinkFloatView(Context context) {
		super(context);
	}

	public SinkFloatView(Context context, @Nullable AttributeSet attrs) {
		super(context, attrs);
	}

	public SinkFloatView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	@RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
	public SinkFloatView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
	}

	public void bindNestedScrollView(NestedScrollView scrollView) {
		scrollView.setOnScrollChangeListener((NestedScrollView.OnScrollChangeListener) (v, scrollX, scrollY, oldScrollX, oldScrollY) -> {
			// A positive vertical delta sinks the view; a zero or negative delta, including a
			// horizontal-only change, floats it.
			if (scrollY - oldScrollY > 0) {
				sinkView();
			} else {
				floatView();
			}
		});
	}

	private void floatView() {
		// Reversing direction cancels the running animation, and the new one starts from the fully
		// sunken offset rather than from where the cancelled one stopped.
		if (mState == STATE_SUNKEN || mState == STATE_SINKING) {
			clearAnimation();
			mState = STATE_FLOATING;
			TranslateAnimation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF,
					0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF,
					1, Animation.RELATIVE_TO_SELF, 0);
			// Fill-after keeps the final offset once the 300 ms animation ends, because the view's
			// layout position itself never changes.
			animation.setFillAfter(true);
			animation.setDuration(300);
			animation.setInterpolator(new AccelerateInterpolator());
			animation.setAnimationListener(new SimpleAnimationListener() {
				@Override
				public void onAnimationEnd(Animation animation) {
					mState = STATE_FLOAT;
				}
			});
			startAnimation(animation);
		}
	}

	private void sinkView() {
		if (mState == STATE_FLOAT || mState == STATE_FLOATING) {
			clearAnimation();
			mState = STATE_SINKING;
			TranslateAnimation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF,
					0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF,
					0, Animation.RELATIVE_TO_SELF, 1);
			animation.setFillAfter(true);
			animation.setDuration(300);
			animation.setInterpolator(new DecelerateInterpolator());
			animation.setAnimationListener(new SimpleAnimationListener() {
				@Override
				public void onAnimationEnd(Animation animation) {
					mState = STATE_SUNKEN;
				}
			});
			startAnimation(animation);
		}
	}
}
