package com.zennono.hula.core.ui.widgets.ximage;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

import com.zennono.hula.core.R;

/**
 * ImageView drawn inside a rounded rectangle, or an oval, with an optional border line. The
 * shape comes from the oval, cornerRadius, borderWidth and borderColor attributes.
 */
public class RoundedImageView extends AppCompatImageView {

    private final Path mPath = new Path();
    private final RectF mRect = new RectF();
    private final Paint mBorderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean mOval;
    private float mCornerRadius;
    private float mBorderWidth;

    public RoundedImageView(Context context) {
        super(context);
        init(null);
    }

    public RoundedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public RoundedImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs);
    }

    /**
     * With null attrs, as from the one-argument constructor, every attribute takes its default: no
     * oval, zero radius and no border.
     */
    private void init(AttributeSet attrs) {
        TypedArray array = getContext().obtainStyledAttributes(attrs, R.styleable.RoundedImageView);
        mOval = array.getBoolean(R.styleable.RoundedImageView_oval, false);
        mCornerRadius = array.getDimension(R.styleable.RoundedImageView_cornerRadius, 0);
        mBorderWidth = array.getDimension(R.styleable.RoundedImageView_borderWidth, 0);
        mBorderPaint.setColor(array.getColor(R.styleable.RoundedImageView_borderColor, 0));
        // Recycled only after every value is read; the TypedArray must not be used after this.
        array.recycle();
        mBorderPaint.setStyle(Paint.Style.STROKE);
        mBorderPaint.setStrokeWidth(mBorderWidth);
    }

    /**
     * Takes a colour resource id, not a colour value.
     */
    public void setBorderColorId(int colorResId) {
        mBorderPaint.setColor(ContextCompat.getColor(getContext(), colorResId));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The stroke is centred on the path, so insetting by half its width keeps the whole border
        // inside the view. A 4px border insets 2px on each side.
        float inset = mBorderWidth / 2;
        mRect.set(inset, inset, getWidth() - inset, getHeight() - inset);
        mPath.reset();
        if (mOval) {
            mPath.addOval(mRect, Path.Direction.CW);
        } else {
            mPath.addRoundRect(mRect, mCornerRadius, mCornerRadius, Path.Direction.CW);
        }
        // Only the image is clipped. The border is drawn after restore so the half of the stroke
        // outside the path is not cut off.
        canvas.save();
        canvas.clipPath(mPath);
        super.onDraw(canvas);
        canvas.restore();
        // A zero stroke width would still draw a one-pixel hairline, so with zero width no border
        // is drawn at all.
        if (mBorderWidth > 0) {
            canvas.drawPath(mPath, mBorderPaint);
        }
    }
}
