/*
 * Adds a clear button at the end of the edit text: the icon appears only while the field has focus
 * and holds text, and tapping it empties the field. onChanged runs after every text, focus or
 * window-focus change and compares the wanted state with mShow, so on those paths showDrawable and
 * hideDrawable run only when the state flips. mShowDrawable is a master switch that keeps the icon
 * hidden whatever the text or focus. A listener, if set, hears each show, each hide and each tap
 * on the icon.
 */
package com.zennono.hula.core.ui.widgets.xtext;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.zennono.hula.core.R;
import com.zennono.hula.core.utils.ApolloUtils;
import com.zennono.hula.core.utils.StringUtils;

/**
 * 自定义EditText
 */
public class CEditText extends XEditText {

    private int mPadding = 0;//视图间距
    private int mSize = 0;//视图长宽
    /**
     * Tracks whether the clear icon is currently set, so onChanged does not set the drawable again
     * or notify the listener twice.
     */
    private boolean mShow = false;//显示
    private boolean mShowDrawable = true;//显示删除按钮,整体开关
    private OnEditTextDrawableEventListener mListener;//按钮事件

    public CEditText(Context context) {
        super(context);
    }

    public CEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public boolean isShowDrawable() {
        return mShowDrawable;
    }

    /**
     * Re-evaluates at once, so switching off hides an icon that is already shown.
     */
    public void setShowDrawable(boolean showDrawable) {
        mShowDrawable = showDrawable;
        onChanged();
    }

    @Override
    protected void onTextChanged(final CharSequence text, final int start, final int lengthBefore, final int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        onChanged();
    }

    @Override
    protected void onFocusChanged(final boolean focused, final int direction, final Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        onChanged();
    }

    @Override
    public void onWindowFocusChanged(final boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        onChanged();
    }

    /**
     * The icon is wanted only if the switch is on, the text is non-empty and the view has focus;
     * in every other case a shown icon is removed.
     */
    private void onChanged() {
        if (mShowDrawable) {
            if (!StringUtils.isEmpty(getText().toString()) && isFocused()) {
                if (!mShow) {
                    showDrawable();
                }
            } else {
                if (mShow) {
                    hideDrawable();
                }
            }
        } else {
            if (mShow) {
                hideDrawable();
            }
        }

    }

    public void showDrawable() {
        Drawable drawable = ContextCompat.getDrawable(getContext(), R.drawable.ico_clear_text);
        if (drawable != null) {
            // The icon side is a third of the view height: a 48 px tall view gives a 16 px square
            // icon with 16 px padding before it. Before layout the height is 0, so the icon has
            // zero size.
            int size = getHeight() / 3;
            drawable.setBounds(0, 0, size, size);
            // A relative end slot puts the icon on the right in left-to-right layouts and on the
            // left in right-to-left ones.
            setCompoundDrawablesRelative(null, null, drawable, null);
            setCompoundDrawablePadding(size);

            mShow = true;
            if (null != mListener) {
                mListener.onEditTextDrawableShow(this);
            }
        }
    }

    public void hideDrawable() {
        // Clears all four relative compound drawables, not only the end one.
        setCompoundDrawablesRelative(null, null, null, null);
        mShow = false;
        if (null != mListener) {
            mListener.onEditTextDrawableHide(this);
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(final MotionEvent event) {
        // Index 2 of the relative array is the end drawable; null means the icon is hidden, so the
        // touch goes straight to the normal handling.
        final Drawable drawable = getCompoundDrawablesRelative()[2];
        if (drawable != null && event.getAction() == MotionEvent.ACTION_UP) {
            final float x = event.getX();
            final float y = event.getY();
            final int height = getHeight();

            final Rect bounds = drawable.getBounds();
            int start, end;
            // In right-to-left layouts the hit zone is the drawable's own bounds widened by a
            // third of the height on each side. With height 48 and a 16 px icon, x must fall
            // between -16 and 32. In left-to-right layouts it runs from the icon's start to the
            // right edge: width 300 with end padding 20 gives x between 264 and 300.
            if (ApolloUtils.isRtl()) {
                start = bounds.left - (height / 3);
                end = bounds.right + (height / 3);
            } else {
                start = getWidth() - getPaddingEnd() - bounds.width();
                end = getWidth();
            }

            if (x > start && x < end && (y > 0 && y < height)) {
                // Hides first, so the onTextChanged that setText("") triggers finds mShow already
                // false and sends no second hide.
                hideDrawable();
                setText("");
                if (null != mListener) {
                    mListener.onEditTextDrawableClick(this);
                }
            }
        }
        // Every event still reaches the EditText, so focus and cursor handling keep working after
        // a clear tap.
        return super.onTouchEvent(event);
    }

    public void setListener(final OnEditTextDrawableEventListener listener) {
        mListener = listener;
    }

    public interface OnEditTextDrawableEventListener {
        void onEditTextDrawableShow(View view);

        void onEditTextDrawableHide(View view);

        void onEditTextDrawableClick(View view);
    }
}
