package com.zennono.hula.core.ui.widgets.ximage;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

/**
 * ImageView that can darken its image while pressed (setShowMask), so a tappable picture shows
 * the touch.
 */
public class XImageView extends AppCompatImageView {

    private boolean mShowMask;

    public XImageView(Context context) {
        super(context);
    }

    public XImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public XImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Takes effect at the next drawable-state change, such as the next press or release.
     */
    public void setShowMask(boolean showMask) {
        mShowMask = showMask;
    }

    /**
     * Runs on every press and release, so the filter is set and cleared here rather than in touch
     * handling.
     */
    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        Drawable drawable = getDrawable();
        if (drawable != null) {
            if (mShowMask && isPressed()) {
                // MULTIPLY by light grey darkens each colour channel while keeping the picture
                // visible.
                drawable.setColorFilter(Color.LTGRAY, PorterDuff.Mode.MULTIPLY);
            } else {
                // This also removes any colour filter set on the drawable elsewhere.
                drawable.clearColorFilter();
            }
        }
    }
}
