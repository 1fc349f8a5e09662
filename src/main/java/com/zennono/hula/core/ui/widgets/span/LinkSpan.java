/*
 * A clickable text span that hands clicks to an optional listener and tags itself with an integer
 * link type, which defaults to OTHER. It draws in the paint's link color with no underline. While
 * the caller has marked it pressed, as SpanLinkMovementMethod does, it gets a light gray
 * background.
 */
package com.zennono.hula.core.ui.widgets.span;

import android.graphics.Color;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

public class LinkSpan extends ClickableSpan {
    public static final int OTHER = -1;
    public static final int PHONE_NUMBER = 5;
    public static final int MAIL_ADDRESS = 4;
    public static final int WEB_ADDRESS = 3;
    public static final int VERIFICATION = 2;
    public static final int USER = 1;

    private LinkSpanClickListener mListener;

    /**
     * Only read when the span's draw state is updated, so a change shows on the next redraw of the
     * text.
     */
    private boolean mPressed;

    private int mLinkType = OTHER;

    public LinkSpan(int linkType, LinkSpanClickListener listener) {
        mListener = listener;
        mLinkType = linkType;
    }

    /**
     * Leaves the link type as OTHER.
     */
    LinkSpan(LinkSpanClickListener listener) {
        mListener = listener;
    }

    @Override
    public void onClick(View widget) {
        if (mListener != null) {
            mListener.onLinkSpanClick(this, widget);
        }
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        super.updateDrawState(ds);
        ds.setColor(ds.linkColor);
        if (mPressed) {
            ds.bgColor = Color.LTGRAY;
        } else {
            ds.bgColor = Color.TRANSPARENT;
        }
        // Runs after super, which would otherwise leave ClickableSpan's underline on.
        ds.setUnderlineText(false);
    }

    public void setPressed(boolean isSelected) {
        mPressed = isSelected;
    }

    public int getLinkType() {
        return mLinkType;
    }

    /**
     * The span itself is passed back, so one listener can serve many spans and read their type or
     * data.
     */
    public interface LinkSpanClickListener<Span extends LinkSpan> {
        void onLinkSpanClick(Span span, final View widget);
    }
}
