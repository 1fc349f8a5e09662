package com.zennono.hula.fcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.text.format.DateUtils;

import androidx.work.State;
import androidx.work.WorkManager;
import androidx.work.WorkStatus;

import com.google.firebase.iid.FirebaseInstanceId;
import com.zennono.hula.JobsTest;
import com.zennono.hula.Screens;
import com.zennono.hula.app.EntryJobsTest;
import com.zennono.hula.core.AppData;
import com.zennono.hula.core.db.mgt.AccountDBManager;
import com.zennono.hula.game.GameService;
import com.zennono.hula.game.IGameBridge;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The jobs of push: a message Firebase hands to the app's messaging service becomes a
 * notification, tapping it starts the app where the message leads, and a refreshed token reaches
 * the server; and the notification work that WorkManager runs.
 */
@RunWith(RobolectricTestRunner.class)
public class PushJobsTest extends JobsTest {

    /**
     * Each test takes the next number, so no two tests of this class register the same phone. The
     * other job classes count from their own starting values.
     */
    private static long sMobile = 5550300;

    /** A chat message from user 10001, as the push server sends its data. */
    private static final Map<String, String> CHAT = Map.of("toType", "1", "from_", "10001",
            "title", "Bob", "body", "Hi Ann", "notifyType", "SOUND");

    @Test
    public void pushMessagePostsANotificationWithItsChannelTitleAndBody() throws Exception {
        screens = EntryJobsTest.registerByPhone(server, String.valueOf(++sMobile));
        screens.closeAll();
        Screens.push(CHAT);
        Notification notification = onlyPosted();
        assertEquals("Chat Message", notification.getChannelId());
        assertEquals("Bob", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Hi Ann", notification.extras.getString(Notification.EXTRA_TEXT));
    }

    @Test
    public void tappingTheNotificationStartsTheAppThatOpensTheChatItNames() throws Exception {
        screens = EntryJobsTest.registerByPhone(server, String.valueOf(++sMobile));
        Screens.push(CHAT);
        screens.tap(onlyPosted());
        // the launcher's auto log-in, then the main screen on the message tab, and over it the chat
        assertEquals(screens.describe(), "ChatRoomActivity", screens.topName());
        Intent chat = screens.top().getIntent();
        assertEquals("10001", chat.getStringExtra("chat_id"));
        // The message's toType "1" arrives as the int extra chat_type 1, and its from_ "10001"
        // arrives as chat_id.
        assertEquals(1, chat.getIntExtra("chat_type", 0));
        screens.back();
        assertEquals(screens.describe(), "MainActivity", screens.topName());
        assertTrue(screens.describe(), screens.view("main_tab_message_tv").isSelected());
    }

    @Test
    public void refreshedTokenIsSavedAndSentWithTheNextLogIn() throws Exception {
        String mobile = String.valueOf(++sMobile);
        screens = EntryJobsTest.registerByPhone(server, mobile);
        // the token Firebase had given the app before it refreshed it
        AppData.setPushToken("token-before-the-refresh");
        // This is Firebase's refresh event: the service is created and given one start (flags 0,
        // start id 1), as the system would deliver it.
        Robolectric.buildService(TokenRefreshService.class,
                new Intent("com.google.firebase.INSTANCE_ID_EVENT")).create().startCommand(0, 1);
        String token = FirebaseInstanceId.getInstance().getToken();
        // The token set above is replaced by the one Firebase gives now.
        assertEquals(token, AppData.getPushToken());
        // The new log-in sends the stored token, which the server records under the phone number.
        screens.relaunch(null);
        assertEquals(screens.describe(), "MainActivity", screens.topName());
        assertEquals(token, server.pushToken(mobile));
    }

    @Test
    public void pushTextsComeFromTheirKeysAndAGroupMessageNamesItsSender() throws Exception {
        screens = EntryJobsTest.registerByPhone(server, String.valueOf(++sMobile));
        screens.closeAll();
        // With toType "2" the texts come from the keys "1" and "2", and from_ is the sender's name
        // put into the body. The title and body sent are not shown.
        Screens.push(Map.of("toType", "2", "from_", "Bob", "chat_id", "g7", "titleLocKey", "1",
                "bodyLocKey", "2", "title", "Party", "body", "hi"));
        Notification group = onlyPosted();
        assertEquals("New message", group.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Bob sent you a message", group.extras.getString(Notification.EXTRA_TEXT));
        // The tap's saved intent carries the chat as JSON: chat_id "g7" becomes chatId, and toType
        // "2" becomes chatType 2.
        JSONObject params = new JSONObject(
                shadowOf(group.contentIntent).getSavedIntent().getStringExtra("params"));
        assertEquals("g7", params.getString("chatId"));
        assertEquals(2, params.getInt("chatType"));

        // a key with no text keeps the message's own; a type with no chat leads nowhere
        Screens.push(Map.of("toType", "3", "titleLocKey", "99", "title", "Hula", "body", "News"));
        // Still only one is showing: the news notification has taken the group one's place.
        Notification news = onlyPosted();
        assertEquals("Hula", news.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("News", news.extras.getString(Notification.EXTRA_TEXT));
        assertNull(shadowOf(news.contentIntent).getSavedIntent().getStringExtra("params"));
    }

    @Test
    public void aPushLogsInAgainInTheBackgroundOnceADay() throws Exception {
        // Robolectric's clock, which DateUtils reads, starts in 1970; the app's times are the
        // machine's: it is set to the machine's, as a phone's clock is
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
        String mobile = String.valueOf(++sMobile);
        screens = EntryJobsTest.registerByPhone(server, mobile);
        AccountDBManager accounts = AccountDBManager.getInstance();
        // logged in today by the registration: no log-in reaches the server
        Screens.push(CHAT);
        screens.settle();
        // Null means the server has had no token from a log-in since the registration.
        assertNull(server.pushToken(mobile));

        // last logged in yesterday: the push logs in with the stored session, and not again today
        accounts.updateTime(AppData.getUid(), System.currentTimeMillis() - DateUtils.DAY_IN_MILLIS);
        Screens.push(CHAT);
        screens.settle();
        assertEquals(AppData.getPushToken(), server.pushToken(mobile));
        // The log-in time is now today's, which keeps the next push from logging in again.
        assertTrue(DateUtils.isToday(accounts.getAccountInfo().getLoginTime()));
    }

    @Test
    public void gameNotificationIsPostedByTheWorkerAndOneWithNoBodyIsNot() throws Exception {
        // the game's process binds the service and asks for notifications through the bridge
        IGameBridge game = IGameBridge.Stub.asInterface(
                Robolectric.buildService(GameService.class).create().get().onBind(new Intent()));
        // The second argument names the unique work that awaitWork waits on. This one has an empty
        // body.
        game.sendNotification(1, "5", "Hula", "", 0, 0, 0, null, 0);
        game.sendNotification(1, "6", "Hula", "Come and play", 0, 0, 0, null, 0);
        // Both works are awaited, so the count below cannot be one only because the empty one has
        // not run yet.
        awaitWork("5");
        awaitWork("6");
        Notification notification = onlyPosted();
        assertEquals("Broadcast Message", notification.getChannelId());
        assertEquals("Hula", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Come and play", notification.extras.getString(Notification.EXTRA_TEXT));
    }

    /** The one notification showing. */
    private static Notification onlyPosted() {
        List<Notification> posted = Screens.notifications();
        // The list is the failure's message, so a wrong count shows what was posted.
        assertEquals(posted.toString(), 1, posted.size());
        return posted.get(0);
    }

    /**
     * Runs the main looper until WorkManager has run the unique work of the key; its synchronous
     * calls need a thread other than the main one.
     */
    private static void awaitWork(String key) throws Exception {
        ExecutorService thread = Executors.newSingleThreadExecutor();
        try {
            long end = System.currentTimeMillis() + 10000;
            // Each check runs on the other thread and blocks for its answer. Between checks the
            // main looper runs what the work posted to it.
            while (!thread.submit(() -> finished(key)).get()) {
                // Fails after 10 s rather than waiting forever on work that never succeeds.
                assertFalse("work " + key + " still to run", System.currentTimeMillis() > end);
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(20);
            }
        } finally {
            // The thread is stopped however the wait ends.
            thread.shutdown();
        }
    }

    private static boolean finished(String key) {
        List<WorkStatus> statuses = WorkManager.getInstance().synchronous()
                .getStatusesForUniqueWorkSync(key);
        for (WorkStatus status : statuses) {
            // Any other state, failed or cancelled included, counts as not finished, so such work
            // ends in the timeout.
            if (status.getState() != State.SUCCEEDED) {
                return false;
            }
        }
        // No statuses means the work is not enqueued yet, which does not count as finished either.
        return !statuses.isEmpty();
    }
}
