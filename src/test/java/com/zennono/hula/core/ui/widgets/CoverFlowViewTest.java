package com.zennono.hula.core.ui.widgets;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.zennono.hula.core.ui.widgets.xview.CoverFlowView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/**
 * The lobby banner runs endlessly: going past the last page comes back to the first, the page
 * indicator hears which page is in the centre, and a tap opens the centre page's banner.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CoverFlowViewTest {

    /**
     * Three pages. Every bind is recorded by position, so rebinds can be counted apart from new
     * pages.
     */
    private static class PageAdapter extends CoverFlowView.Adapter<CoverFlowView.ViewHolder> {
        final List<Integer> bound = new ArrayList<>();

        @Override
        public int getCount() {
            return 3;
        }

        @Override
        public CoverFlowView.ViewHolder onCreateViewHolder(ViewGroup parent) {
            View view = new View(parent.getContext());
            // Pages are 100 by 50, so tap() lands at y 25, halfway down a page.
            view.setLayoutParams(new FrameLayout.LayoutParams(100, 50));
            return new CoverFlowView.ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(CoverFlowView.ViewHolder holder, int position) {
            bound.add(position);
        }
    }

    /**
     * Down and up at one point 50 ms apart read as a tap, not a drag.
     */
    private static void tap(View view) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 150, 25, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 150, 25, 0));
    }

    @Test
    public void pagesWrapAroundAndTheCentrePageAnswersTaps() {
        CoverFlowView view = new CoverFlowView(RuntimeEnvironment.getApplication());
        PageAdapter adapter = new PageAdapter();
        // One-element arrays let the lambdas write results back. clicked starts at -1 so an
        // unanswered tap cannot pass as page 0.
        int[] centre = new int[1];
        int[] clicked = {-1};
        view.setOnViewOffsetChangedListener((position, offset) -> centre[0] = position);
        view.setOnCenterViewClickListener((position, v) -> clicked[0] = position);
        view.setAdapter(adapter);
        // One child per page, each bound once.
        assertEquals(3, view.getChildCount());
        assertEquals(3, adapter.bound.size());

        view.setSelection(2, false);
        assertEquals(2, centre[0]);
        tap(view);
        assertEquals(2, clicked[0]);

        // Selection 3 on three pages wraps round to page 0, and both the offset listener and the
        // click report 0.
        view.setSelection(3, false);
        assertEquals(0, centre[0]);
        tap(view);
        assertEquals(0, clicked[0]);

        // A notify rebinds the existing pages rather than adding more.
        adapter.notifyDataSetChanged();
        assertEquals(3, view.getChildCount());
        // 6 binds = 3 on setAdapter + 3 rebinds, with no new children.
        assertEquals(6, adapter.bound.size());
    }
}
