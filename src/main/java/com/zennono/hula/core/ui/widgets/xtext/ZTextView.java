/*
 * A text view that makes LinkSpan regions in spannable text clickable without a movement method.
 * On touch down it finds the span under the finger, marks it pressed and selects its range. Moving
 * off that span cancels the press, and a release within the long-press timeout fires the span's
 * onClick. mSpan and mStartTime carry state from the down event to the later events of the same
 * gesture.
 */
package com.zennono.hula.core.ui.widgets.xtext;

import android.content.Context;
import android.os.SystemClock;
import android.support.v7.widget.AppCompatTextView;
import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import com.zennono.hula.core.ui.widgets.span.LinkSpan;

/**
 * 支持LinkSpan点击的TextView
 */
public class ZTextView extends AppCompatTextView {
    private LinkSpan mSpan;
    /**
     * The elapsed realtime at ACTION_DOWN, which isLongClick compares against on release.
     */
    private long mStartTime; // for detect long press

    public ZTextView(Context context) {
        super(context);
    }

    public ZTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ZTextView(Context context, AttributeSet attrs, int defaultStyleAttr) {
        super(context, attrs, defaultStyleAttr);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean isClick = false;
        CharSequence text = getText();
        if (text instanceof Spannable) {
            Spannable spannable = (Spannable) text;
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                mStartTime = SystemClock.elapsedRealtime();
                mSpan = getPressedSpan(spannable, event);
                if (mSpan != null) {
                    mSpan.setPressed(true);
                    // Selecting the span's range highlights its text while it is pressed.
                    Selection.setSelection(spannable, spannable.getSpanStart(mSpan), spannable.getSpanEnd(mSpan));
                }
            } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                // The selection is dropped on any move, but the span stays pressed as long as the
                // finger remains over it.
                Selection.removeSelection(spannable);
                LinkSpan touchedSpan = getPressedSpan(spannable, event);
                if (mSpan != null && touchedSpan != mSpan) {//选中移动后，取消选中状态设置
                    mSpan.setPressed(false);
                    mSpan = null;
                }
            } else {
                // Handles UP, CANCEL and any other action: each one unpresses the span, and only a
                // short UP also clicks it.
                Selection.removeSelection(spannable);
                if (mSpan != null) {
                    // A hold as long as the system long-press timeout or longer counts as a long
                    // press, so the span is released without a click.
                    if (event.getAction() == MotionEvent.ACTION_UP && !isLongClick()) {
                        mSpan.setPressed(false);
                        mSpan.onClick(this);
                        mSpan = null;
                        isClick = true;
                    } else {
                        mSpan.setPressed(false);
                        mSpan = null;
                    }
                }
            }
        }
        // A click returns true without calling the superclass; all other events, and any text that
        // is not spannable, fall through to the normal TextView handling.
        return isClick || super.onTouchEvent(event);
    }

    private boolean isLongClick() {
        long duration = SystemClock.elapsedRealtime() - mStartTime;
        return duration >= ViewConfiguration.getLongPressTimeout();
    }

    /**
     * Maps the touch into layout coordinates by subtracting the total padding, including compound
     * drawables, and adding the scroll. It then finds the line and the nearest character offset
     * and returns the first LinkSpan covering that offset, or null if none does.
     */
    private LinkSpan getPressedSpan(Spannable spannable, MotionEvent event) {
        int x = (int) event.getX();
        int y = (int) event.getY();

        x -= getTotalPaddingLeft();
        y -= getTotalPaddingTop();

        x += getScrollX();
        y += getScrollY();

        Layout layout = getLayout();
        int line = layout.getLineForVertical(y);
        // getOffsetForHorizontal returns the nearest offset, so a touch past the end of a line
        // maps to that line's last position.
        int off = layout.getOffsetForHorizontal(line, x);

        LinkSpan[] links = spannable.getSpans(off, off, LinkSpan.class);
        LinkSpan link = null;
        if (links.length > 0) {
            link = links[0];
        }
        return link;
    }
}
