/*
 * Clips all of the layout's drawing, background and children included, to a rounded rectangle of
 * radius mRadius. draw() paints a white rounded rectangle into an offscreen layer and then renders
 * the normal content into a second layer drawn with SRC_IN. When that layer is restored, only
 * content pixels that fall on the rounded rectangle remain. onLayout() keeps mRectF matched to the
 * view's size, which both layers depend on.
 */
package com.zennono.hula.core.ui.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.util.AttributeSet;

import com.zennono.hula.core.R;

public class RoundedFrameLayout extends SquareFrameLayout {
	protected int mRadius;
	private RectF mRectF;
	private Paint mMaskPaint;
	private Paint mZonePaint;

	public RoundedFrameLayout(@NonNull Context context) {
		super(context);
		init(null);
	}

	public RoundedFrameLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
		super(context, attrs);
		init(attrs);
	}

	public RoundedFrameLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init(attrs);
	}

	@RequiresApi(Build.VERSION_CODES.LOLLIPOP)
	public RoundedFrameLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		init(attrs);
	}

	private void init(AttributeSet attrs) {
		mRectF = new RectF();
		mMaskPaint = new Paint();
		mMaskPaint.setAntiAlias(true);
		// SRC_IN keeps content pixels only where the destination, the rounded rectangle, is
		// opaque.
		mMaskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		mZonePaint = new Paint();
		mZonePaint.setAntiAlias(true);
		// Only this paint's opacity matters, because SRC_IN uses the destination's alpha as the
		// mask shape and ignores its colour.
		mZonePaint.setColor(Color.WHITE);

		TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.RoundedFrameLayout);
		// Corner radius in pixels; 0 gives square corners.
		mRadius = a.getDimensionPixelSize(R.styleable.RoundedFrameLayout_round_radius, 0);
		a.recycle();
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		int width = getWidth();
		int height = getHeight();
		mRectF.set(0, 0, width, height);
	}

	@Override
	public void draw(Canvas canvas) {
		try {
			canvas.saveLayer(mRectF, mZonePaint, Canvas.ALL_SAVE_FLAG);
			canvas.drawRoundRect(mRectF, mRadius, mRadius, mZonePaint);
			canvas.saveLayer(mRectF, mMaskPaint, Canvas.ALL_SAVE_FLAG);
			super.draw(canvas);
			canvas.restore();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
