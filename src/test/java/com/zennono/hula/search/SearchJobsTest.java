package com.zennono.hula.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.support.v7.widget.RecyclerView;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.zennono.hula.JobsTest;
import com.zennono.hula.app.EntryJobsTest;
import com.zennono.hula.core.ui.base.BaseActivity;
import com.zennono.hula.core.ui.nav.Navigation;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * The search jobs, as a new user does them: the app from its manifest, registered through the
 * entry screens against the stand-in server, then the search screens.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchJobsTest extends JobsTest {

    private static long sMobile = 5554100;

    @Test
    public void blankKeywordSearchesNothing() throws Exception {
        screens = EntryJobsTest.registerByPhone(server, String.valueOf(++sMobile));
        // the contacts page's search: every keystroke searches what the phone holds
        Navigation.startSearchActivity((BaseActivity) screens.top(), 186);
        screens.settle();
        assertEquals(screens.describe(), "SearchActivity", screens.topName());
        screens.type("common_search_bar_et", "Ann");
        // with nothing found here, the rows that search further: a user by ID, voice rooms, users
        assertEquals(6, rows());
        screens.type("common_search_bar_et", "   ");
        assertEquals(0, rows());

        // the voice rooms' search, opened with no keyword, and searched again with none, asks the
        // server nothing (the stand-in would answer it with a failure the screen shows)
        Navigation.startGlobalSearchActivity((BaseActivity) screens.top(), 187, 3, "");
        screens.settle();
        assertEquals(screens.describe(), "GlobalSearchActivity", screens.topName());
        EditText box = (EditText) screens.view("common_search_bar_et");
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        screens.settle();
        assertNull(screens.dialog());
        assertNull(screens.describe(), ShadowToast.getTextOfLatestToast());
        assertEquals(0, rows());
    }

    private int rows() {
        return ((RecyclerView) screens.view("search_result_list_rv")).getAdapter().getItemCount();
    }
}
