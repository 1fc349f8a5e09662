package com.zennono.hula.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.pm.ActivityInfo;

import com.zennono.hula.JobsTest;
import com.zennono.hula.app.EntryJobsTest;
import com.zennono.hula.core.AppData;
import com.zennono.hula.core.db.mgt.GameDBManager;
import com.zennono.hula.core.db.model.Game;
import com.zennono.hula.core.ui.base.BaseActivity;

import java.util.Collections;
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
 * A game, as a new user starts it from the main screen: GameActivity over the cocos2dx stand-in,
 * bound to GameService, against the stand-in server. The game's side is played here as its Lua
 * would: calls into GameActivity's static methods on the game's thread, answers back through
 * Cocos2dxLuaJavaBridge.
 */
@RunWith(RobolectricTestRunner.class)
public class GameJobsTest extends JobsTest {

    private static final int GAME_ID = 7;

    private static long sMobile = 5552200;

    @Test
    public void gameStartsWithItsParamsAndAnswersTheGamesCalls() throws Exception {
        startGame(1);
        assertEquals(screens.describe(), "GameActivity", screens.topName());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, screens.top().getRequestedOrientation());

        JSONObject start = new JSONObject(lua("gameStart"));
        assertEquals(GAME_ID, start.getInt("gameId"));
        assertEquals(params(), start.getString("params"));

        JSONObject client = new JSONObject(lua("getClientInfo"));
        assertEquals((int) AppData.getUid(), client.getInt("uid"));
        assertEquals(AppData.getSid(), client.getString("session"));
        assertEquals(0, client.getInt("mailCount"));
        assertEquals(0, client.getInt("fighting"));
    }

    @Test
    public void payInAGameAnswersUnpaid() throws Exception {
        startGame(1);
        lua("getClientInfo");
        JSONObject paid = new JSONObject(lua("startPay", 3));
        assertEquals(-1, paid.getInt("result"));
        assertEquals(GAME_ID, paid.getInt("gameId"));
        assertEquals(3, paid.getInt("productId"));
        assertEquals(screens.describe(), "GameActivity", screens.topName());
    }

    @Test
    public void typedTextGoesToTheGameWithoutTrailingSpaces() throws Exception {
        startGame(1);
        BlockingQueue<String> answers = call("showInput", "Say");
        assertNotNull(screens.dialog());
        screens.type("game_input_bar_text_view", " ");
        assertFalse(screens.view("game_input_bar_send_btn").isEnabled());
        screens.type("game_input_bar_text_view", " hi  ").click("game_input_bar_send_btn");
        assertEquals(" hi", new JSONObject(await(answers)).getString("text"));
        assertNull(screens.dialog());
    }

    @Test
    public void cancelledShareAnswersTheGameWithResultMinusOne() throws Exception {
        startGame(1);
        lua("getClientInfo");
        BlockingQueue<String> answers = call("shareToChat", 1, "pic", "title", "url", "image", "extra", 0);
        assertNotNull(screens.dialog());
        screens.dialog().cancel();
        screens.settle();
        JSONObject share = new JSONObject(await(answers));
        assertEquals(-1, share.getInt("result"));
        assertEquals(0, share.getInt("moId"));
    }

    @Test
    public void audioWhoseFileCantBeHadEndsItsPlay() throws Exception {
        startGame(1);
        lua("getClientInfo");
        BlockingQueue<String> finished = new LinkedBlockingQueue<>();
        Cocos2dxLuaJavaBridge.setGlobalFunction("onAudioPlayFinish", finished::add);
        try {
            // storage was allowed for the sign-up's photo
            assertEquals(0, new JSONObject(lua("startPlayAudio", "no-such-audio")).getInt("code"));
            // the failed download is told as the end of the play, so the game does not wait on
            await(finished);
        } finally {
            Cocos2dxLuaJavaBridge.setGlobalFunction("onAudioPlayFinish", null);
        }
    }

    @Test
    public void lockedGameDoesNotStart() throws Exception {
        startGame(0);
        assertEquals(screens.describe(), "MainActivity", screens.topName());
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.game_locked_tip),
                ShadowToast.getTextOfLatestToast());
    }

    private static String params() {
        return "{\"orientation\":2,\"multipleTouch\":1}";
    }

    /**
     * A new user on the main screen starts the game as the lobby does, with the game in the
     * catalogue as the lobby stores it from GET_GAME_LIST (which the stand-in server does not
     * serve yet).
     */
    private void startGame(int state) throws Exception {
        screens = EntryJobsTest.registerByPhone(server, String.valueOf(++sMobile));
        GameDBManager.getInstance().clearAll();
        GameDBManager.getInstance().insertList(Collections.singletonList(new Game(new JSONObject()
                .put("gameId", GAME_ID).put("name", "chess").put("state", state).put("type", 1)
                .put("params", params()))));
        GameManager.enterGame((BaseActivity) screens.top(), GAME_ID);
        screens.settle();
    }

    /** The game calls the method with these arguments and a function for the answer; gives it. */
    private String lua(String method, Object... args) {
        return await(call(method, args));
    }

    private BlockingQueue<String> call(String method, Object... args) {
        BlockingQueue<String> answers = new LinkedBlockingQueue<>();
        Object[] all = new Object[args.length + 1];
        System.arraycopy(args, 0, all, 0, args.length);
        all[args.length] = (Cocos2dxLuaJavaBridge.LuaFunction) answers::add;
        ((GameActivity) screens.top()).runOnGLThread(
                () -> Cocos2dxLuaJavaBridge.callStaticMethod(GameActivity.class.getName(), method, all));
        screens.settle();
        return answers;
    }

    /** Runs the app until the game has its answer. */
    private String await(BlockingQueue<String> answers) {
        for (int i = 0; i < 20 && answers.isEmpty(); i++) {
            screens.settle();
        }
        assertTrue("the game got no answer", !answers.isEmpty());
        return answers.poll();
    }
}
