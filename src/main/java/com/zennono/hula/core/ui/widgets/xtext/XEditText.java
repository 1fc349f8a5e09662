/*
 * An AppCompatEditText subclass that adds no behavior; each constructor passes its arguments
 * straight to the superclass. CEditText and SectionEditText extend it.
 */
package com.zennono.hula.core.ui.widgets.xtext;

import android.content.Context;
import android.support.v7.widget.AppCompatEditText;
import android.util.AttributeSet;

public class XEditText extends AppCompatEditText {

    public XEditText(final Context context) {
        super(context);
    }

    public XEditText(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    public XEditText(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
