/*
 * A text view whose state-dependent text color falls back to a built-in selector resource when the
 * layout supplies no color list for the XTextView color attribute.
 */
package com.zennono.hula.core.ui.widgets.xtext;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;

import com.zennono.hula.core.R;
import com.zennono.hula.core.utils.CompatUtils;

public class ATextView extends XTextView {

	public ATextView(Context context) {
		super(context);
	}

	public ATextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ATextView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	/**
	 * Runs from the XTextView constructor, so it applies once at inflation; a null list means the
	 * attribute was absent, and the default selector is used instead.
	 */
	@Override
	protected void setXTextColor(ColorStateList colorList) {
		if (null == colorList) {
			setTextColor(CompatUtils.getColorStateList(getContext(), R.color.x_textview_selector));
		} else {
			super.setTextColor(colorList);
		}
	}
}
