/*
 * Paints its text with a vertical linear gradient, from a start color at the top to an end color
 * at the bottom, both read from the GTextView attributes. The shader is rebuilt in onSizeChanged
 * because its end point is the view height. The gradient therefore spans the whole view, not only
 * the text lines, and CLAMP keeps the edge colors beyond those points.
 */
package com.zennono.hula.core.ui.widgets.xtext;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.support.annotation.ColorInt;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

import com.zennono.hula.core.R;

/**
 * 渐变TextView
 */

public class GTextView extends AppCompatTextView {
    @ColorInt
    private int mStartColor;
    @ColorInt
    private int mEndColor;

    public GTextView(Context context) {
        super(context);
        init(null);
    }

    public GTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public GTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs);
    }

    private void init(AttributeSet attrs) {
        final TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.GTextView);
        // A missing attribute defaults to 0, a fully transparent color.
        mStartColor = typedArray.getColor(R.styleable.GTextView_textStartColor, 0);
        mEndColor = typedArray.getColor(R.styleable.GTextView_textEndColor, 0);
        typedArray.recycle();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        Paint paint = getPaint();
        //起点和终点
        LinearGradient linearGradient = new LinearGradient(0, 0, 0, h, mStartColor, mEndColor,//起始颜色、终点颜色
                Shader.TileMode.CLAMP);//用于控制当渐变区域小于画布（或指定BITMAP）的大小时，剩下的区域该以何种方式来渲染。CLAMP重复最后一个颜色至最后

        // The shader sits on the shared text paint, so it takes over from the solid text color
        // each time the text is drawn.
        paint.setShader(linearGradient);
    }
}
