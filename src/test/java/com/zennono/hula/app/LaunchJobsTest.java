package com.zennono.hula.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.zennono.hula.JobsTest;
import com.zennono.hula.R;
import com.zennono.hula.Screens;
import com.zennono.hula.core.AppData;
import com.zennono.hula.core.event.CommonEvent;
import com.zennono.hula.core.ui.base.BaseActivity;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The jobs of the launch: the launcher screen's version check and auto log-in with the stored
 * session, as a user who closes the app and starts it again sees them, and the main screen's tabs.
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchJobsTest extends JobsTest {

    /**
     * The order is the pager's: TABS[i] must select page i, as assertShows relies on.
     */
    private static final String[] TABS = {"main_tab_message_tv", "main_tab_contacts_tv",
            "main_tab_lobby_tv", "main_tab_discover_tv", "main_tab_personal_tv"};

    /**
     * A base 100 above EntryJobsTest's, so the two classes never register the same number.
     */
    private static long sMobile = 5550200;

    @After
    public void offerNoUpdate() {
        server.offerUpdate(0, false);
    }

    @Test
    public void registeredUserLandsOnTheMainScreenOnTheNextStartWithItsSession() throws Exception {
        screens = EntryJobsTest.registerByPhone(server, String.valueOf(++sMobile));
        Integer uid = AppData.getUid();
        String sid = AppData.getSid();
        // Every screen closes, then the app starts from its manifest again; uid and sid must
        // survive from storage.
        screens.relaunch(null);
        assertEquals(screens.describe(), "MainActivity", screens.topName());
        assertEquals(uid, AppData.getUid());
        assertEquals(sid, AppData.getSid());
    }

    @Test
    public void withNoStoredAccountTheStartLandsOnTheEntryScreenAndAfterALogOutOnTheAccountList()
            throws Exception {
        screens = Screens.launch();
        assertEquals(screens.describe(), "EntryActivity", screens.topName());
        // Closed so the registration below starts from a fresh launch.
        screens.closeAll();

        screens = EntryJobsTest.registerByPhone(server, String.valueOf(++sMobile));
        ((BaseActivity) screens.top()).loginOut();
        // Settled so the log-out completes before the restart.
        screens.settle().relaunch(null);
        assertEquals(screens.describe(), "AccountActivity", screens.topName());
        RecyclerView list = (RecyclerView) screens.view("entry_account_list_rv");
        // Exactly one row: the first launch stored no account, so only the logged-out one is
        // listed.
        assertEquals(1, list.getAdapter().getItemCount());
        assertTrue(screens.describe(), screens.describe().contains("\"Ann Lee\""));
    }

    @Test
    public void storedSessionTheServerNoLongerTakesLandsOnTheAccountScreen() throws Exception {
        String mobile = String.valueOf(++sMobile);
        screens = EntryJobsTest.registerByPhone(server, mobile);
        // Invalidates the stored session on the server, so the auto log-in on the restart fails.
        server.logInElsewhere(mobile);
        screens.relaunch(null);
        assertEquals(screens.describe(), "AccountActivity", screens.topName());
    }

    @Test
    public void offeredUpdateIsShownFirstAndDecliningItGoesOnToLogIn() throws Exception {
        screens = EntryJobsTest.registerByPhone(server, String.valueOf(++sMobile));
        server.offerUpdate(37, false);
        screens.relaunch(null);
        assertEquals(screens.describe(), "SplashActivity", screens.topName());
        assertNotNull(screens.dialog());
        assertTrue(screens.describe(), screens.describe().contains(
                RuntimeEnvironment.getApplication().getString(R.string.app_update_title)));
        // android:button2 is the dialog's negative button; declining lets the stored session log
        // in.
        screens.click("android:button2");
        assertEquals(screens.describe(), "MainActivity", screens.topName());
    }

    @Test
    public void mandatoryUpdateCannotBeDeclined() {
        server.offerUpdate(37, true);
        screens = Screens.launch();
        assertNotNull(screens.dialog());
        // A mandatory update hides the negative button, and accepting keeps the app on the
        // launcher screen.
        assertEquals(View.GONE, screens.view("android:button2").getVisibility());
        screens.click("android:button1");
        assertEquals(screens.describe(), "SplashActivity", screens.topName());
    }

    @Test
    public void eachTabShowsItsPageAndAnEvent803ShowsTheTabItNames() throws Exception {
        screens = EntryJobsTest.registerByPhone(server, String.valueOf(++sMobile));
        for (int i = TABS.length - 1; i >= 0; i--) {
            screens.click(TABS[i]);
            assertShows(i);
        }
        // After the loop page 0 shows, so seeing page 4 afterwards proves the event's "fragment"
        // value moved the pager.
        CommonEvent event = new CommonEvent(CommonEvent.GOTO_MAIN_ACTIVITY);
        event.put("fragment", 4);
        EventBus.getDefault().post(event);
        screens.settle();
        assertShows(4);
    }

    @Test
    public void launchParamsAfterTheAutoLogInShowTheTabTheyName() throws Exception {
        screens = EntryJobsTest.registerByPhone(server, String.valueOf(++sMobile));
        // a tapped notification's target: the moments on the discover tab
        screens.relaunch("{\"target\":4}");
        assertEquals(screens.describe(), "MainActivity", screens.topName());
        assertShows(3);
    }

    /** The main screen shows the page of the tab, and only that tab is selected. */
    private void assertShows(int tab) {
        ViewPager pager = (ViewPager) screens.view("main_pager_vp");
        assertEquals(tab, pager.getCurrentItem());
        assertTrue(((FragmentPagerAdapter) pager.getAdapter()).getItem(tab).getUserVisibleHint());
        for (int i = 0; i < TABS.length; i++) {
            // The tab's ID is the failure message, naming the tab whose selection is wrong.
            assertEquals(TABS[i], i == tab, screens.view(TABS[i]).isSelected());
        }
    }
}
