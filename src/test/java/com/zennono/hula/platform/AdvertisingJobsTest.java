package com.zennono.hula.platform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.zennono.hula.JobsTest;
import com.zennono.hula.app.EntryJobsTest;
import com.zennono.hula.core.data.UserQuestData;
import com.zennono.hula.home.adapter.TaskListAdapter;
import com.zennono.hula.lobby.LobbyJobsTest;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The rewarded video advert (AdvertisingDialog) where a game and the task list offer one. No ad
 * network is part of the build, so the advert ends as it starts; its end offers the reward, and
 * the watched advert counts for the day's video quest on the server.
 */
@RunWith(RobolectricTestRunner.class)
public class AdvertisingJobsTest extends JobsTest {

    /**
     * This class numbers its users from 5552401 up, apart from the other job tests' ranges.
     */
    private static long sMobile = 5552400;

    @Test
    public void advertAGameOpensEndsWithItsRewardForTheGame() throws Exception {
        screens = EntryJobsTest.registerByPhone(server, String.valueOf(++sMobile));
        LobbyJobsTest.tapGame(screens, 1);
        screens.lua("getClientInfo");
        BlockingQueue<String> ended = new LinkedBlockingQueue<>();
        // Registered before the advert opens so its end lands in the queue. It is cleared in
        // finally so it does not outlive this test.
        Cocos2dxLuaJavaBridge.setGlobalFunction("luaGlobalOnAdvertisingEnd", ended::add);
        try {
            screens.lua("openAdvertising");
            assertNotNull(screens.dialog());
            // The reward button stays hidden until the advert has been watched.
            assertEquals(View.GONE, screens.view("advertising_reward_btn").getVisibility());

            // the advert plays on its own screen, which closes as it ends
            screens.click("advertising_watch_btn");
            assertEquals(screens.describe(), "GameActivity", screens.topName());
            assertEquals(View.VISIBLE, screens.view("advertising_reward_btn").getVisibility());

            screens.click("advertising_reward_btn");
            assertNull(screens.dialog());
            // poll does not wait, so the end callback must already have run when the dialog
            // closed.
            assertEquals(1, new JSONObject(ended.poll()).getInt("successful"));
        } finally {
            Cocos2dxLuaJavaBridge.setGlobalFunction("luaGlobalOnAdvertisingEnd", null);
        }
    }

    @Test
    public void taskListAdvertOffersItsRewardAndCountsForTheVideoQuest() throws Exception {
        screens = EntryJobsTest.registerByPhone(server, String.valueOf(++sMobile));
        screens.start(new Intent("com.zennono.hula.action.TaskListActivity"));
        // A newly registered user starts the video quest at 0.
        assertEquals(0, videoQuest().getProgress());
        screens.click("task_video_view");
        assertTrue(screens.describe(), screens.describe().contains("Watch a short video for 30"));

        screens.click("advertising_watch_btn");
        assertEquals(View.VISIBLE, screens.view("advertising_reward_btn").getVisibility());
        screens.click("advertising_reward_btn");
        assertNull(screens.dialog());
        // the quests the list reloads: the video quest has the watched advert
        assertEquals(1, videoQuest().getProgress());
    }

    /** The day's video quest (4: three adverts) as the task list holds it. */
    private UserQuestData videoQuest() {
        TaskListAdapter adapter = (TaskListAdapter) ((RecyclerView) screens.view("swipe_content_view")).getAdapter();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            Object data = adapter.getItem(i).getData();
            // The list also holds rows that are not quests, and instanceof skips them.
            if (data instanceof UserQuestData && ((UserQuestData) data).getQid() == 4) {
                return (UserQuestData) data;
            }
        }
        throw new AssertionError("no video quest: " + screens.describe());
    }
}
