package com.zennono.hula.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.pm.ActivityInfo;

import com.zennono.hula.JobsTest;
import com.zennono.hula.Screens;
import com.zennono.hula.app.EntryJobsTest;
import com.zennono.hula.core.AppData;
import com.zennono.hula.lobby.LobbyJobsTest;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * A game, as a new user starts it from the lobby: GameActivity over the cocos2dx stand-in,
 * bound to GameService, against the stand-in server. The game's side is played here as its Lua
 * would: calls into GameActivity's static methods on the game's thread, answers back through
 * Cocos2dxLuaJavaBridge.
 */
@RunWith(RobolectricTestRunner.class)
public class GameJobsTest extends JobsTest {

    /** Ludo in the server's catalogue, landscape with multiple touch. */
    private static final int GAME_ID = 1;
    /** Chess, locked. */
    private static final int LOCKED_GAME_ID = 4;

    /**
     * Each startGame registers a new number.
     */
    private static long sMobile = 5552200;

    @Test
    public void gameStartsWithItsParamsAndAnswersTheGamesCalls() throws Exception {
        startGame(GAME_ID);
        assertEquals(screens.describe(), "GameActivity", screens.topName());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, screens.top().getRequestedOrientation());

        JSONObject start = new JSONObject(lua("gameStart"));
        assertEquals(GAME_ID, start.getInt("gameId"));
        // The start's params arrive as a JSON string inside the answer, hence the second parse.
        assertEquals(1, new JSONObject(start.getString("params")).getInt("multipleTouch"));

        JSONObject client = new JSONObject(lua("getClientInfo"));
        // The cast unboxes the uid. With an Integer and an int, both assertEquals(long, long) and
        // assertEquals(Object, Object) would fit.
        assertEquals((int) AppData.getUid(), client.getInt("uid"));
        assertEquals(AppData.getSid(), client.getString("session"));
        assertEquals(0, client.getInt("mailCount"));
        assertEquals(0, client.getInt("fighting"));
    }

    @Test
    public void payInAGameAnswersUnpaid() throws Exception {
        startGame(GAME_ID);
        lua("getClientInfo");
        JSONObject paid = new JSONObject(lua("startPay", 3));
        // -1 means unpaid, and the game stays open.
        assertEquals(-1, paid.getInt("result"));
        assertEquals(GAME_ID, paid.getInt("gameId"));
        assertEquals(3, paid.getInt("productId"));
        assertEquals(screens.describe(), "GameActivity", screens.topName());
    }

    @Test
    public void typedTextGoesToTheGameWithoutTrailingSpaces() throws Exception {
        startGame(GAME_ID);
        // The answer is awaited only after send, since the dialog gives it only then.
        BlockingQueue<String> answers = screens.lua("showInput", "Say");
        assertNotNull(screens.dialog());
        screens.type("game_input_bar_text_view", " ");
        // Spaces alone are nothing to send, so the button stays disabled.
        assertFalse(screens.view("game_input_bar_send_btn").isEnabled());
        screens.type("game_input_bar_text_view", " hi  ").click("game_input_bar_send_btn");
        // Trailing spaces are cut and leading ones kept: " hi  " reaches the game as " hi".
        assertEquals(" hi", new JSONObject(await(screens, answers)).getString("text"));
        assertNull(screens.dialog());
    }

    @Test
    public void cancelledShareAnswersTheGameWithResultMinusOne() throws Exception {
        startGame(GAME_ID);
        lua("getClientInfo");
        BlockingQueue<String> answers = screens.lua("shareToChat", 1, "pic", "title", "url", "image", "extra", 0);
        assertNotNull(screens.dialog());
        screens.dialog().cancel();
        // Lets the cancel's callbacks run before the answer is looked for.
        screens.settle();
        JSONObject share = new JSONObject(await(screens, answers));
        assertEquals(-1, share.getInt("result"));
        assertEquals(0, share.getInt("moId"));
    }

    @Test
    public void audioWhoseFileCantBeHadEndsItsPlay() throws Exception {
        startGame(GAME_ID);
        lua("getClientInfo");
        BlockingQueue<String> finished = new LinkedBlockingQueue<>();
        // Set before the call, so an end told during the download is not missed.
        Cocos2dxLuaJavaBridge.setGlobalFunction("onAudioPlayFinish", finished::add);
        try {
            // storage was allowed for the sign-up's photo
            assertEquals(0, new JSONObject(lua("startPlayAudio", "no-such-audio")).getInt("code"));
            // the failed download is told as the end of the play, so the game does not wait on
            await(screens, finished);
        } finally {
            // The function is global; it is cleared so a later test's game is not told into this
            // queue.
            Cocos2dxLuaJavaBridge.setGlobalFunction("onAudioPlayFinish", null);
        }
    }

    @Test
    public void lockedGameDoesNotStart() throws Exception {
        startGame(LOCKED_GAME_ID);
        assertEquals(screens.describe(), "MainActivity", screens.topName());
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.game_locked_tip),
                ShadowToast.getTextOfLatestToast());
    }

    /** A new user on the main screen taps the game in the lobby, which the server lists. */
    private void startGame(int gameId) throws Exception {
        screens = EntryJobsTest.registerByPhone(server, String.valueOf(++sMobile));
        LobbyJobsTest.tapGame(screens, gameId);
    }

    /** The game calls the method with these arguments and a function for the answer; gives it. */
    private String lua(String method, Object... args) {
        return await(screens, screens.lua(method, args));
    }

    /** Runs the app until the game has its answer. */
    static String await(Screens screens, BlockingQueue<String> answers) {
        // Settles until an answer comes or 30 s pass; each settle runs the app's queued work.
        for (long end = System.currentTimeMillis() + 30_000; answers.isEmpty() && System.currentTimeMillis() < end; ) {
            screens.settle();
        }
        assertTrue("the game got no answer", !answers.isEmpty());
        // Takes the first answer only. Later ones stay for the next await on the same queue.
        return answers.poll();
    }
}
