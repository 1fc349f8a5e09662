package com.zennono.hula.core.ui.widgets.xview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * RecyclerView that reports taps landing on empty space, where no child view sits under the
 * finger, to an optional listener.
 */
public class ARecyclerView extends RecyclerView {
    public ARecyclerView(Context context) {
        super(context);
    }

    public ARecyclerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public ARecyclerView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOnBlankClickListener(OnBlankClickListener listener) {
        this.mListener = listener;
    }

    private OnBlankClickListener mListener;

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent e) {
        // Only the release is checked, so a drag that ends over blank space also counts. Such a
        // release is still passed to the superclass so scrolling and flinging finish normally.
        if (e.getAction() == MotionEvent.ACTION_UP && findChildViewUnder(e.getX(), e.getY()) == null) {
            super.onTouchEvent(e);
            if (mListener != null) {
                mListener.onBlankClick();
            }
            return true;
        }
        return super.onTouchEvent(e);
    }

    public interface OnBlankClickListener {
        void onBlankClick();
    }
}
