/*
 * Tracks the LinkSpan under a touch. From finger down, the span is drawn pressed and selected
 * until the finger moves off it or lifts, and LinkMovementMethod then handles the click. A touch
 * held for at least the long-press timeout is consumed on release without reaching the superclass,
 * so no click fires. One lazily created instance is shared, so the pressed span and start time are
 * shared by every text view using it.
 */
package com.zennono.hula.core.ui.widgets.span;

import android.os.SystemClock;
import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.TextView;

public class SpanLinkMovementMethod extends LinkMovementMethod {
    /**
     * Created on the first getInstance call; the null check is not synchronized.
     */
    private static SpanLinkMovementMethod sInstance;
    private LinkSpan mSpan;
    private long mStartTime;

    public static LinkMovementMethod getInstance() {
        if (sInstance == null) {
            sInstance = new SpanLinkMovementMethod();
        }
        return sInstance;
    }

    @Override
    public boolean onTouchEvent(final TextView widget, final Spannable buffer, final MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            mStartTime = SystemClock.elapsedRealtime();
            mSpan = getPressedSpan(widget, buffer, event);
            if (mSpan != null) {
                mSpan.setPressed(true);
                Selection.setSelection(buffer, buffer.getSpanStart(mSpan), buffer.getSpanEnd(mSpan));
            }
        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            LinkSpan span = getPressedSpan(widget, buffer, event);

            // Moving onto another span, or off every span, releases the pressed one. Moving back
            // onto it does not press it again, since only a down event sets mSpan.
            if (mSpan != null && span != mSpan) {
                mSpan.setPressed(false);
                mSpan = null;
                Selection.removeSelection(buffer);
            }
        } else {
            // Up, cancel and every other action arrive here and clear both the selection and the
            // pressed state.
            Selection.removeSelection(buffer);
            if (mSpan != null) {
                mSpan.setPressed(false);
                mSpan = null;
            }
            // Example: with a 500 ms timeout, a finger lifted 600 ms after the down returns here.
            // LinkMovementMethod never sees that up, so onClick does not run.
            if (SystemClock.elapsedRealtime() - mStartTime >= ViewConfiguration.getLongPressTimeout()) {
                return true;
            }
        }
        return super.onTouchEvent(widget, buffer, event);
    }

    /**
     * Converts the touch to layout coordinates by removing the total padding and adding the
     * scroll. It then finds the line and the nearest character offset and returns the first
     * LinkSpan covering that offset, or null.
     */
    private LinkSpan getPressedSpan(TextView widget, Spannable spannable, MotionEvent event) {

        int x = (int) event.getX();
        int y = (int) event.getY();

        x -= widget.getTotalPaddingLeft();
        y -= widget.getTotalPaddingTop();

        x += widget.getScrollX();
        y += widget.getScrollY();

        Layout layout = widget.getLayout();
        int line = layout.getLineForVertical(y);
        int off = layout.getOffsetForHorizontal(line, x);

        // If several spans cover the offset, the first one in the returned array is used.
        LinkSpan[] link = spannable.getSpans(off, off, LinkSpan.class);

        return link.length > 0 ? link[0] : null;
    }
}
