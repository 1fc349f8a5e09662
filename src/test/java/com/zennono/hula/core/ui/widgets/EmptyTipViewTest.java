package com.zennono.hula.core.ui.widgets;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.view.View;
import android.widget.TextView;

import com.zennono.hula.core.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * Lists show the tip only when they are empty; a search with no result shows its own tip and no
 * action button (the button belongs to the empty list, e.g. "upload address book").
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class EmptyTipViewTest {

    @Test
    public void tipShowsForAnEmptyListAndSearchHidesTheAction() {
        EmptyTipView view = new EmptyTipView(RuntimeEnvironment.getApplication());
        view.setEmptyText(R.string.hint);
        view.setActionBtn(R.string.send);
        // Child 0 is the tip text and child 1 the action button.
        TextView text = (TextView) view.getChildAt(0);
        View button = view.getChildAt(1);

        // A count of 0 shows the view with the list's own text and its button.
        view.checkEmpty(0);
        assertEquals(View.VISIBLE, view.getVisibility());
        assertEquals("Hint", text.getText().toString());
        assertEquals(View.VISIBLE, button.getVisibility());

        // A search with 0 results shows the failure text and hides the button. "abc" is the search
        // term.
        view.checkResult(0, R.string.failed, "abc");
        assertEquals(View.VISIBLE, view.getVisibility());
        assertEquals("Failed", text.getText().toString());
        assertEquals(View.GONE, button.getVisibility());

        // Any non-zero count hides the whole view.
        view.checkEmpty(2);
        assertEquals(View.GONE, view.getVisibility());

        // Clearing the search brings the list's own tip and button back.
        view.checkEmpty(0);
        assertEquals("Hint", text.getText().toString());
        assertEquals(View.VISIBLE, button.getVisibility());
    }
}
