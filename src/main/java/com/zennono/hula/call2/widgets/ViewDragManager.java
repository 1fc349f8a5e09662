/*
 * Lets a view be dragged inside its parent by touch, keeping a padding from the parent's edges. A
 * touch released without moving past the threshold becomes a performClick. Each bind creates its
 * own instance, so drag state is kept per view.
 */
package com.zennono.hula.call2.widgets;

import android.graphics.Point;
import android.view.MotionEvent;
import android.view.View;

public class ViewDragManager implements View.OnTouchListener {

    private boolean mMoved;
    private int mPadding;
    /**
     * Touch point in the view's own coordinates at ACTION_DOWN. It is not updated while moving
     * because the view moves under the finger, so getX stays relative to the original grab point.
     */
    private Point mPoint = new Point();

    private ViewDragManager(int padding) {
        this.mPadding = padding;
    }

    public static void bind(View view, int padding) {
        ViewDragManager manager = new ViewDragManager(padding);
        // With a null view the new manager is simply discarded.
        if (view != null) {
            view.setOnTouchListener(manager);
        }
    }

    public static void unBind(View view) {
        if (view != null) {
            view.setOnTouchListener(null);
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mMoved = false;
                mPoint.set((int) event.getX(), (int) event.getY());
                break;
            case MotionEvent.ACTION_UP:
                mPoint.set(0, 0);
                if (mMoved == false) {
                    v.performClick();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                moveView(v, event);
                break;
        }
        // Every event is consumed, so clicks reach the view only through the performClick above.
        return true;
    }

    // Moves the view by the touch delta, keeping it inside the parent minus the padding.
    private void moveView(View v, MotionEvent event) {
        View parent = ((View) v.getParent());
        int minL = mPadding;
        int minT = mPadding;
        int maxL = parent.getWidth() - mPadding;
        int maxT = parent.getHeight() - mPadding;
        int width = v.getWidth();
        int height = v.getHeight();
        int x = (int) (event.getX() - mPoint.x);
        int y = (int) (event.getY() - mPoint.y);
        // Moves of 10px or less are ignored, which keeps a shaky tap counting as a click.
        if (Math.abs(x) > 10 || Math.abs(y) > 10) {
            mMoved = true;
            int l = v.getLeft() + x;
            int r = l + width;
            int t = v.getTop() + y;
            int b = t + v.getHeight();
            // Example: parent 1000 wide, padding 20, view 200 wide, proposed left 850. The right
            // edge would be 1050, past 980, so left becomes 780.
            if (l < minL) {
                l = minL;
                r = l + width;
            } else if (r > maxL) {
                l = maxL - width;
                r = l + width;
            }

            if (t < minT) {
                t = minT;
                b = t + height;
            } else if (b > maxT) {
                t = maxT - height;
                b = t + height;
            }
            // Positions the view directly with layout(). Its LayoutParams are unchanged, so a
            // later layout pass of the parent can move it back.
            v.layout(l, t, r, b);
        }
    }
}
