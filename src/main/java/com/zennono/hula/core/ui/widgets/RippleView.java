/*
 * Draws expanding, fading circles at the view's centre. While the view is running, mRippleRunnable
 * calls newRipple() every mSpeed ms, and each call adds a timestamped Ripple and invalidates the
 * view. onDraw() draws each ripple younger than mDuration, removes the older ones, and redraws
 * every 10 ms while any remain. Radius and alpha are recomputed from elapsed time on each draw
 * using the shared fields, so changing those fields also affects ripples already on screen.
 */
package com.zennono.hula.core.ui.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Build;
import android.os.SystemClock;
import android.support.annotation.ColorInt;
import android.support.annotation.ColorRes;
import android.support.annotation.IntRange;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AnticipateInterpolator;
import android.view.animation.AnticipateOvershootInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.OvershootInterpolator;

import com.zennono.hula.core.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class RippleView extends View {
	private float mRadius;
	private float mMaxRadius;
	private Paint mPaint;
	private List<Ripple> mRippleList;
	private long mDuration;
	/**
	 * Interval in ms between new ripples, used both as the runnable's re-post delay and as the
	 * throttle in newRipple().
	 */
	private long mSpeed;
	private long mTimeMark;
	private Interpolator mInterpolator;
	private boolean mRunning;

	public RippleView(Context context) {
		super(context);
		init(context, null);
	}

	public RippleView(Context context, @Nullable AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}

	public RippleView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init(context, attrs);
	}

	@RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
	public RippleView(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		init(context, attrs);
	}

	public void init(Context context, AttributeSet attrs) {
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RippleView);
		// A value of 0 means unset, and onSizeChanged() then derives the radius from the view
		// size; the value is truncated to whole pixels.
		mRadius = (int) a.getDimension(R.styleable.RippleView_rippleRadius, 0);
		mMaxRadius = (int) a.getDimension(R.styleable.RippleView_rippleMaxRadius, 0);
		mDuration = a.getInt(R.styleable.RippleView_rippleDuration, 2000);
		mSpeed = a.getInt(R.styleable.RippleView_rippleSpeed, 500);
		int rippleSize = (int) a.getDimension(R.styleable.RippleView_rippleSize, 0);
		int rippleColor = a.getColor(R.styleable.RippleView_rippleColor, Color.WHITE);
		int rippleStyle = a.getInt(R.styleable.RippleView_rippleStyle, 0);
		int rippleInterpolator = a.getInt(R.styleable.RippleView_rippleInterpolator, 0);
		a.recycle();

		mPaint = new Paint();
		mPaint.setAntiAlias(true);
		mPaint.setStrokeWidth(rippleSize);
		mPaint.setColor(rippleColor);
		mRippleList = new ArrayList<>();
		setStyle(rippleStyle);
		setInterpolator(rippleInterpolator);
	}

	public void setRadius(float radius) {
		mRadius = radius;
	}

	public void setMaxRadius(float radius) {
		mMaxRadius = radius;
	}

	public void setDuration(long duration) {
		mDuration = duration;
	}

	public void setSpeed(int speed) {
		mSpeed = speed;
	}

	public void setRippleSize(int dimens) {
		mPaint.setStrokeWidth(dimens);
	}

	public void setInterpolator(@NonNull Interpolator interpolator) {
		mInterpolator = interpolator;
	}

	public void setInterpolator(@IntRange(from = 0, to = 6) int interpolator) {
		switch (interpolator) {
			case 0: //RIPPLE_INTERPOLATOR_LINEAR
				mInterpolator = new LinearInterpolator();
				break;
			case 1: //RIPPLE_INTERPOLATOR_ACCELERATE
				mInterpolator = new AccelerateInterpolator();
				break;
			case 2: //RIPPLE_INTERPOLATOR_DECELERATE
				mInterpolator = new DecelerateInterpolator();
				break;
			case 3: //RIPPLE_INTERPOLATOR_ANTICIPATE
				mInterpolator = new AnticipateInterpolator();
				break;
			case 4: //RIPPLE_INTERPOLATOR_OVERSHOOT
				mInterpolator = new OvershootInterpolator();
				break;
			case 5: //RIPPLE_INTERPOLATOR_ACCELERATE_DECELERATE
				mInterpolator = new AccelerateDecelerateInterpolator();
				break;
			case 6: //RIPPLE_INTERPOLATOR_ANTICIPATE_OVERSHOOT
				mInterpolator = new AnticipateOvershootInterpolator();
				break;
			default:
				mInterpolator = new LinearInterpolator();
		}
	}

	public void setStyle(@IntRange(from = 0, to = 1) int style) {
		switch (style) {
			case 0:
				mPaint.setStyle(Paint.Style.STROKE);
				break;
			case 1:
				mPaint.setStyle(Paint.Style.FILL);
				break;
		}
	}

	public void setColor(@ColorInt int color) {
		mPaint.setColor(color);
	}

	public void setColorId(@ColorRes int colorId) {
		mPaint.setColor(ContextCompat.getColor(getContext(), colorId));
	}

	public void start() {
		if (!mRunning) {
			mRunning = true;
			// Runs once at once so the first ripple appears without waiting mSpeed; the runnable
			// then re-posts itself.
			mRippleRunnable.run();
		}
	}

	/**
	 * Only stops new ripples from being added; existing ones keep animating until they reach
	 * mDuration, because onDraw() keeps redrawing while the list is non-empty.
	 */
	public void stop() {
		if (mRunning) {
			mRunning = false;
			invalidate();
		}
	}

	/**
	 * Unlike stop(), this drops the visible ripples and the pending runnable at once.
	 */
	public void stopNow() {
		if (mRunning) {
			mRunning = false;
			mRippleList.clear();
			removeCallbacks(mRippleRunnable);
			invalidate();
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		float size = Math.min(w, h);
		// Only non-positive values are replaced, so the first size sets the defaults: a 200 x 300
		// view gets radius 50 and max radius 100, and later size changes keep those values.
		mRadius = mRadius > 0 ? mRadius : size * 1.0f / 4;
		mMaxRadius = mMaxRadius > 0 ? mMaxRadius : size * 1.0f / 2;
	}

	private Runnable mRippleRunnable = new Runnable() {
		@Override
		public void run() {
			if (mRunning) {
				newRipple();
				postDelayed(mRippleRunnable, mSpeed);
			}
		}
	};

	@Override
	protected void onDraw(Canvas canvas) {
		// With no ripples the redraw loop stops here; the invalidate() in newRipple() starts it
		// again.
		if ((mRippleList.isEmpty())) return;
		Iterator<Ripple> iterator = mRippleList.iterator();
		while (iterator.hasNext()) {
			Ripple ripple = iterator.next();
			float radius = ripple.getRadius();
			if (SystemClock.elapsedRealtime() - ripple.getTime() < mDuration) {
				mPaint.setAlpha(ripple.getAlpha());
				// The paint is shared, so its alpha is set for each ripple just before that ripple
				// is drawn.
				canvas.drawCircle(getWidth() / 2, getHeight() / 2, radius, mPaint);
			} else {
				iterator.remove();
			}
		}
		postInvalidateDelayed(10);
	}

	private void newRipple() {
		long currentTime = SystemClock.elapsedRealtime();
		// Limits creation to one ripple per mSpeed ms even if run() fires more often, for example
		// when start() is called again while an earlier re-post is still pending.
		if (currentTime - mTimeMark >= mSpeed) {
			Ripple ripple = new Ripple();
			mRippleList.add(ripple);
			mTimeMark = currentTime;
			invalidate();
		}
	}

	class Ripple {
		private long mTime;

		Ripple() {
			mTime = SystemClock.elapsedRealtime();
		}

		long getTime() {
			return mTime;
		}

		int getAlpha() {
			// Fraction of the way from mRadius to mMaxRadius, clamped because overshoot and
			// anticipate interpolators go past 0 or 1. Halfway, for example radius 75 between 50
			// and 100, gives (int) 127.5 = 127.
			float percent = (getRadius() - mRadius) / (mMaxRadius - mRadius);
			percent = Math.max(0f, Math.min(1f, percent));
			return (int) (255 - percent * 255);
		}

		float getRadius() {
			// Age as a fraction of mDuration, mapped by the interpolator onto the span. At age
			// 1000 of 2000 ms with a linear interpolator, the radius is 50 + 0.5 * 50 = 75.
			float percent = SystemClock.elapsedRealtime() - mTime;
			percent = percent * 1.0f / mDuration;
			return mRadius + mInterpolator.getInterpolation(percent) * (mMaxRadius - mRadius);
		}
	}
}
