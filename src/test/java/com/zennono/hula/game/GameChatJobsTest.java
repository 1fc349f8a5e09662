package com.zennono.hula.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.zennono.hula.JobsTest;
import com.zennono.hula.Peer;
import com.zennono.hula.Screens;
import com.zennono.hula.core.App;
import com.zennono.hula.core.AppData;
import com.zennono.hula.core.Server;
import com.zennono.hula.core.api2.API;
import com.zennono.hula.core.api2.Calls;
import com.zennono.hula.core.data.GetPlayingGameRespData;
import com.zennono.hula.core.db.mgt.IMMessageDBManager;
import com.zennono.hula.core.db.model.IMExtendS;
import com.zennono.hula.core.db.model.IMMessage;
import com.zennono.hula.lobby.LobbyJobsTest;

import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * A game and the user's friend (a Peer of the same server, befriended through its own requests):
 * the game's invitation sent into their chat, and the game's chat messages, relayed by the server
 * to the friend's socket. The game's side is played as its Lua would (Screens.lua).
 */
@RunWith(RobolectricTestRunner.class)
public class GameChatJobsTest extends JobsTest {

    /** Ludo, the first game of the chat's game panel. */
    private static final int GAME_ID = 1;

    /**
     * Each peer takes the next number, so every test registers new users.
     */
    private static long sMobile = 5552500;

    private Peer bea;
    private int me;
    /** What the game hears of its room's chat (IMonMsg). */
    private final BlockingQueue<String> heard = new LinkedBlockingQueue<>();

    /** Ann (the app's user) and Bea become friends; the app logs in as Ann, its socket bound. */
    @Before
    public void friends() {
        bea = peer("Bea");
        Peer ann = peer("Ann");
        // 1000 is the server's success code: Bea asks, and Ann accepts.
        assertEquals(1000, bea.apply(ann.uid(), "Hi Ann").getCode());
        assertEquals(1000, ann.accept(bea.uid()).getCode());
        // the acceptance, on Bea's contact channel
        assertEquals(5, bea.receive().getMsgType());
        screens = Screens.launch().logIn(ann.mobile(), server::sentCode);
        // The log-in finishes off the main thread, so the tests start only once Ann is the user.
        Calls.await(() -> AppData.getUid() == ann.uid());
        // the game's messages go over the socket
        Calls.await(App::isConnected);
        me = ann.uid();
        // Set after the log-in, so what the game hears goes to this test's queue.
        Cocos2dxLuaJavaBridge.setGlobalFunction("IMonMsg", heard::add);
    }

    @After
    public void deaf() {
        // The bridge's functions are global. Without the reset, a later test's game messages would
        // still be added to this test's queue.
        Cocos2dxLuaJavaBridge.setGlobalFunction("IMonMsg", null);
    }

    @Test
    public void invitationFromTheChatReachesTheFriendAndTheServerHasTheGamePlayed() throws Exception {
        // the lobby keeps the server's games, which the chat's game panel lists
        screens.click("main_tab_lobby_tv");
        screens.start(chat(bea.uid()));
        // Row 0 of the game panel is Ludo, so the game opened is GAME_ID.
        screens.click("chat_room_fight_start_btn").clickRow("chat_fight_games_gv", 0);
        assertEquals(screens.describe(), "GameActivity", screens.topName());
        assertEquals(GAME_ID, screens.top().getIntent().getIntExtra("id", 0));

        // result 1 is the sent answer. The last argument comes back unchanged as the invitation's
        // extra.
        JSONObject sent = new JSONObject(lua("sendGauntlet", 0, "Ludo with me?", "ludo.png", "{\"seats\":2}"));
        assertEquals(1, sent.getInt("result"));
        IMMessage invitation = bea.receive();
        assertEquals(6, invitation.getContentType());
        assertEquals("Ludo with me?", invitation.getContent());
        // The chat id is Ann's uid: on Bea's side the invitation is in the chat with Ann.
        assertEquals(String.valueOf(me), invitation.getChatId());
        IMExtendS game = invitation.getIMExtend(IMExtendS.class);
        assertEquals(GAME_ID, game.getGameId());
        assertTrue(game.isFighting());
        assertEquals("{\"seats\":2}", game.getExtra());

        // the game's start was reported: the friend reads what the user is playing
        GetPlayingGameRespData playing = (GetPlayingGameRespData) bea.call(Server.getLocationUrl(),
                API.GET_PLAYING_GAME, Calls.params("uid", me));
        assertEquals(GAME_ID, playing.getGameId());
        // Leaving the game reports its end, so the friend then reads game 0.
        screens.back();
        playing = (GetPlayingGameRespData) bea.call(Server.getLocationUrl(), API.GET_PLAYING_GAME,
                Calls.params("uid", me));
        assertEquals(0, playing.getGameId());
    }

    @Test
    public void friendsInvitationToARoomTheServerNoLongerHasTellsItWasDissolved() throws Exception {
        screens.click("main_tab_lobby_tv");
        assertEquals(1000, bea.invite(me, GAME_ID, 5, "Ludo with me?"));
        // The invitation must be stored before the chat opens, or the chat has no item to tap.
        Calls.await(() -> IMMessageDBManager.getInstance().getPage(me, String.valueOf(bea.uid()), 5).size() == 1);
        // The left item is the one received: Bea's invitation.
        screens.start(chat(bea.uid())).click("chat_item_left_share_view");
        assertEquals(screens.describe(), "ChatRoomActivity", screens.topName());
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.game_room_dissolved),
                ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void gameMessageReachesTheFriendInTheRoomAndTheGameHearsItOnceSent() throws Exception {
        LobbyJobsTest.tapGame(screens, GAME_ID);
        lua("getClientInfo");
        // The answer queue is not read. The test waits on Bea's socket and on IMonMsg instead.
        screens.lua("sendMessage", 1, "room7", "[" + bea.uid() + "]", "Your turn", "", "");
        IMMessage message = bea.receive();
        assertEquals("Your turn", message.getContent());
        assertEquals("room7", message.getChatId());
        assertEquals(5, message.getToType());
        assertEquals(me, message.getFrom());

        // The game hears its own message once the server has taken it.
        String told = GameJobsTest.await(screens, heard);
        assertEquals("Your turn", new JSONObject(told).getString("content"));
        assertEquals(1, IMMessageDBManager.getInstance().getMessage(me, "room7", 10, false).size());
    }

    @Test
    public void gameMessageToNoOneTheServerKnowsIsRefusedAndNeitherKeptNorToldToTheGame() throws Exception {
        LobbyJobsTest.tapGame(screens, GAME_ID);
        lua("getClientInfo");
        // 99999 is a uid that no registered peer has.
        screens.lua("sendMessage", 1, "room8", "[99999]", "Anyone?", "", "");
        // the friend's socket is the order's witness: the app's next message arrives after the refusal
        screens.lua("sendMessage", 1, "room9", "[" + bea.uid() + "]", "Still here", "", "");
        assertEquals("Still here", bea.receive().getContent());
        assertEquals("Still here", new JSONObject(GameJobsTest.await(screens, heard)).getString("content"));
        // Nothing else was heard: the refused message was never told to the game.
        assertTrue(heard.isEmpty());
        assertEquals(List.of(), IMMessageDBManager.getInstance().getMessage(me, "room8", 10, false));
    }

    /** The chat with the user, as the message page opens it. */
    private static Intent chat(int uid) {
        return new Intent("com.zennono.hula.action.ChatRoomActivity")
                .putExtra("chat_id", String.valueOf(uid)).putExtra("chat_type", 1);
    }

    private Peer peer(String name) {
        // A new peer of this test's server, on the next number.
        return Peer.register(server, String.valueOf(++sMobile), name, 2);
    }

    /** The game calls the method with these arguments and a function for the answer; gives it. */
    private String lua(String method, Object... args) {
        return GameJobsTest.await(screens, screens.lua(method, args));
    }
}
