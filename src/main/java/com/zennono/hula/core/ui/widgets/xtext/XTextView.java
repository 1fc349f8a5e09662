/*
 * A text view that applies a ColorStateList from its xTextColorState attribute at construction.
 * init reads the attribute, recycles the TypedArray, then calls setXTextColor, which subclasses
 * can override. The base version leaves the current text color alone when the list is null;
 * ATextView overrides it to supply a fallback.
 */
package com.zennono.hula.core.ui.widgets.xtext;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

import com.zennono.hula.core.R;

public class XTextView extends AppCompatTextView {

    public XTextView(Context context) {
        super(context);
        init(context, null);
    }

    public XTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public XTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        final TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.XTextView);
        final ColorStateList colorList = typedArray.getColorStateList(R.styleable.XTextView_xTextColorState);
        typedArray.recycle();
        // Runs inside the constructor, so an override executes before the subclass's own field
        // initializers have run.
        setXTextColor(colorList);
    }

    protected void setXTextColor(ColorStateList colorList) {
        if (null != colorList) {
            setTextColor(colorList);
        }
    }

}
