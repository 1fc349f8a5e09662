/*
 * Reads the boolean supportRTL attribute once, at construction, and defaults it to false. When it
 * is true, the view is handed to ViewTools.setViewFlip. No setter exists, so the choice is fixed
 * for the life of the view.
 */
package com.zennono.hula.core.ui.widgets.ximage;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

import com.zennono.hula.core.R;
import com.zennono.hula.core.tools.ViewTools;

/**
 * AImageView
 * <p><br>适配RTL布局的ImageView
 * <p><br>增加属性 app:supportRTL="true"
 */
public class AImageView extends AppCompatImageView {
    private boolean mSupportRTL;

    public AImageView(Context context) {
        super(context);
        // With no attribute set, supportRTL keeps its false default, so this constructor never
        // flips the view.
        init(null);
        // init must come first, because setRTLStyle reads the flag that init stores.
        setRTLStyle();
    }

    public AImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
        setRTLStyle();
    }

    public AImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs);
        setRTLStyle();
    }

    private void init(AttributeSet attrs) {
        TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.AImageView);
        this.mSupportRTL = typedArray.getBoolean(R.styleable.AImageView_supportRTL, false);
        // The TypedArray is recycled as soon as the flag is read, as Android requires.
        typedArray.recycle();
    }

    private void setRTLStyle() {
        if (this.mSupportRTL) {
            ViewTools.setViewFlip(this);
        }
    }
}
