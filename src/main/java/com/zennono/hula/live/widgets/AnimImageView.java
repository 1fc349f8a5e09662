/*
 * An SVGA animation view that measures itself with its width spec in both directions, so its
 * height always follows its width.
 */
package com.zennono.hula.live.widgets;

import android.content.Context;
import android.util.AttributeSet;

import com.opensource.svgaplayer.SVGAImageView;

public class AnimImageView extends SVGAImageView {
    public AnimImageView(Context context) {
        super(context);
    }

    public AnimImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AnimImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public AnimImageView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Passing widthMeasureSpec twice discards the height spec; for example, an exact width of
        // 300px gives a 300x300 view whatever height the layout asks for.
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
    }
}
