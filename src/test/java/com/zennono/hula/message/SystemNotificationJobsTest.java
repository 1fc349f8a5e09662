package com.zennono.hula.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.zennono.hula.JobsTest;
import com.zennono.hula.Peer;
import com.zennono.hula.core.AppData;
import com.zennono.hula.core.api2.Calls;
import com.zennono.hula.core.db.mgt.IMMessageDBManager;
import com.zennono.hula.core.db.model.IMContent;
import com.zennono.hula.core.db.model.IMMessage;
import com.zennono.hula.core.tools.Prefs;
import com.zennono.hula.im.SystemNotification;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * The system notifications the app makes for its user once logged in: the welcome and the next
 * days' notifications in the system chat, and the day's timed one, on the message page and the
 * system notification screen.
 */
@RunWith(RobolectricTestRunner.class)
public class SystemNotificationJobsTest extends JobsTest {

    /**
     * Each registration takes the next number, so the first user here gets 5553601 and no two
     * registrations in this class share one.
     */
    private static long sMobile = 5553600;

    @Test
    public void theWelcomeAndTheTimedNotificationShowOnTheMessagePageAndLeadToTheirTarget() {
        logInAs(peer("Ann"));
        RecyclerView list = (RecyclerView) screens.view("message_page_list_rv");
        // Waits until the message page holds exactly one row, the system chat with the welcome.
        Calls.await(() -> screens.settle() != null && list.getAdapter().getItemCount() == 1);
        assertEquals("System notifications", text("message_item_title_tv"));
        assertEquals("Welcome to Hula! Find people to chat with.", text("message_item_content_tv"));
        assertEquals("1", text("message_item_count_tv"));

        screens.clickRow("message_page_list_rv", 0);
        assertEquals(screens.describe(), "SystemNotificationActivity", screens.topName());
        RecyclerView notes = (RecyclerView) screens.view("system_notification_list_rv");
        assertEquals(1, notes.getAdapter().getItemCount());
        assertEquals("Welcome to Hula! Find people to chat with.", text("system_notification_item_text_tv"));
        // its target 15 is the recommended users' list
        screens.clickRow("system_notification_list_rv", 0);
        assertEquals(screens.describe(), "NearbyListActivity", screens.topName());
        screens.back().back();
        assertEquals(screens.describe(), "MainActivity", screens.topName());
        // Opening the notification marks it read, so the unread count badge is gone from every
        // row.
        assertTrue(screens.views("message_item_count_tv").isEmpty());

        // the day's timed notification comes a minute after the day's first start, in a row of its own
        ShadowLooper.idleMainLooper(1, TimeUnit.MINUTES);
        // The timed notification gets a second row, and the assertions below expect it to be the
        // first row.
        Calls.await(() -> screens.settle() != null && list.getAdapter().getItemCount() == 2);
        assertEquals("Hula", text("message_item_title_tv"));
        assertEquals("Say hello to someone new today.", text("message_item_content_tv"));
        screens.clickRow("message_page_list_rv", 0);
        assertEquals(screens.describe(), "NearbyListActivity", screens.topName());
    }

    @Test
    public void theWelcomeIsSentOnceAndTheNextTwoEachOnTheDayAfterTheLastSend() {
        logInAs(peer("Bea"));
        // 3000 is the welcome, and a second start on the same day must not add another.
        assertEquals(List.of(3000), events());
        SystemNotification.start();
        assertEquals(List.of(3000), events());

        // the last send two days ago: a day was skipped, and none follows
        lastSent(2);
        SystemNotification.start();
        assertEquals(List.of(3000), events());

        // One day back, the next notification 3001 arrives. Starting again the same day adds
        // nothing, because the send moved the record to today.
        lastSent(1);
        SystemNotification.start();
        SystemNotification.start();
        assertEquals(List.of(3001, 3000), events());

        lastSent(1);
        SystemNotification.start();
        assertEquals(List.of(3002, 3001, 3000), events());
    }

    /** The system chat's notifications by their event, newest first. */
    private static List<Integer> events() {
        List<Integer> events = new ArrayList<>();
        // Reads at most 10, well over the three notifications these tests expect.
        for (IMMessage message : IMMessageDBManager.getInstance().getPage(AppData.getUid(), "system_chat_notification", 10)) {
            IMContent content = message.getIMContent();
            content.parseExtend();
            events.add(content.getEvent());
        }
        return events;
    }

    /** The app's record of its last notification's send moves that many days back. */
    private static void lastSent(int daysAgo) {
        Calendar calendar = Calendar.getInstance();
        // Counts back from the current time, so lastSent(1) sets the record to this same time
        // yesterday.
        calendar.add(Calendar.DAY_OF_YEAR, -daysAgo);
        Prefs.setNotificationDayTime(calendar.getTimeInMillis());
    }

    /** The text of the first row's view of that id. */
    private String text(String idName) {
        // Fails when no view has that id, since there is no first element to read.
        return ((TextView) screens.views(idName).get(0)).getText().toString();
    }

    private static Peer peer(String name) {
        return Peer.register(server, String.valueOf(++sMobile), name, 2);
    }
}
