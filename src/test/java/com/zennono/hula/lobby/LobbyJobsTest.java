package com.zennono.hula.lobby;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v7.widget.RecyclerView;
import android.webkit.WebView;
import android.widget.TextView;

import com.zennono.hula.JobsTest;
import com.zennono.hula.Screens;
import com.zennono.hula.app.EntryJobsTest;
import com.zennono.hula.core.AppData;
import com.zennono.hula.core.db.model.Game;
import com.zennono.hula.core.ui.base.BaseViewAdapter;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * The lobby, tab 2 of the main screen, as a new user sees it: the banners, the rankings, the voice
 * rooms and the games the stand-in server lists, each opening what it shows, and a game's data.
 */
@RunWith(RobolectricTestRunner.class)
public class LobbyJobsTest extends JobsTest {

    /**
     * Static and raised by every test, so each test registers a user of its own.
     */
    private static long sMobile = 5552300;

    @Test
    public void lobbyShowsTheServersGamesAndRankingsAndEachOpensWhatItShows() throws Exception {
        screens = EntryJobsTest.registerByPhone(server, String.valueOf(++sMobile));
        screens.click("main_tab_lobby_tv");
        // the catalogue's games, classic (type 1) then social (type 2), each section under its title
        assertEquals(List.of(1, 2, 3, 4), games(screens));

        screens.click("item_lobby_ranking_card_view3");
        assertEquals(screens.describe(), "RankingListActivityV3", screens.topName());
        // The third ranking card opens the ranking page at index 2.
        assertEquals(2, screens.top().getIntent().getIntExtra("index", -1));
        screens.back().click("game_title_more_tv");
        assertEquals(screens.describe(), "VoiceRoomListActivity", screens.topName());
        screens.back().click("game_page_gold_view");
        assertEquals(screens.describe(), "StoreActivity", screens.topName());

        // After scrolling, the section titles must appear in the same order as the games.
        screens.back().scroll("swipe_content_view");
        String lobby = screens.describe();
        assertTrue(lobby, lobby.indexOf("\"Classic games\"") < lobby.indexOf("\"Social games\""));
    }

    @Test
    public void bannersShowFromTheSecondVisitAndOpenTheirPage() throws Exception {
        screens = EntryJobsTest.registerByPhone(server, String.valueOf(++sMobile));
        screens.click("main_tab_lobby_tv");
        // A new user's first lobby visit shows no banner; it appears only after a relaunch.
        assertNull(screens.view("game_banner_cover_fv"));

        screens.relaunch(null).click("main_tab_lobby_tv").click("game_banner_cover_fv");
        assertEquals(screens.describe(), "BrowserActivity", screens.topName());
        assertEquals("Welcome", text("custom_actionbar_title_tv"));
        assertEquals("http://127.0.0.1:18600/web/welcome",
                shadowOf((WebView) screens.view("browser_web_view")).getLastLoadedUrl());
    }

    @Test
    public void gameLeftUnfinishedIsOfferedAgainOnTheNextStartAndAGameLeftIsNot() throws Exception {
        screens = EntryJobsTest.registerByPhone(server, String.valueOf(++sMobile));
        // A game opened and left with back is finished, so the next start offers nothing.
        tapGame(screens, 2);
        screens.back();
        assertEquals(screens.describe(), "MainActivity", screens.topName());
        screens.relaunch(null).click("main_tab_lobby_tv");
        assertNull(screens.dialog());

        tapGame(screens, 2);
        // the app ends while the game runs: the server still has it played
        screens.relaunch(null).click("main_tab_lobby_tv");
        assertNotNull(screens.describe(), screens.dialog());
        assertTrue(text("game_room_content_tv"), text("game_room_content_tv").contains("Dominoes"));
        screens.click("game_room_confirm_tv");
        assertEquals(screens.describe(), "GameActivity", screens.topName());
        // Confirming reopens the unfinished game, id 2.
        assertEquals(2, screens.top().getIntent().getIntExtra("id", 0));
    }

    @Test
    public void gameDataShowsHowOftenTheUserPlayedTheGame() throws Exception {
        screens = EntryJobsTest.registerByPhone(server, String.valueOf(++sMobile));
        tapGame(screens, 3);
        screens.back();
        tapGame(screens, 3);
        screens.back();
        screens.start(gameData(3));
        assertEquals(screens.describe(), "GameDataActivity", screens.topName());
        // Game 3 was opened twice above, so its play count reads 2.
        assertEquals("2", text("game_data_item_content_tv"));

        // a game the server does not know: its message, and the list stays empty
        screens.start(gameData(99));
        RecyclerView list = (RecyclerView) screens.view("game_data_content_rv");
        assertEquals(0, list.getAdapter().getItemCount());
        assertNotNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void withNoNetworkAGameTapTellsToCheckItAndStartsNothing() throws Exception {
        screens = EntryJobsTest.registerByPhone(server, String.valueOf(++sMobile));
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the app's own check fails before any game starts.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        tapGame(screens, 1);
        assertEquals(screens.describe(), "MainActivity", screens.topName());
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.check_network_tip),
                ShadowToast.getTextOfLatestToast());
    }

    /** A game's data page, as the home page opens it for the user's game. */
    private static Intent gameData(int gameId) {
        return new Intent("com.zennono.hula.action.GameDataActivity")
                .putExtra("uid", (int) AppData.getUid()).putExtra("game_id", gameId);
    }

    private String text(String idName) {
        return ((TextView) screens.view(idName)).getText().toString();
    }

    /** The ids of the games the lobby lists, in their order. */
    private static List<Integer> games(Screens screens) {
        // Titles and other rows share the adapter; only rows whose data is a Game count.
        BaseViewAdapter<?> adapter = (BaseViewAdapter<?>) ((RecyclerView) screens.view("swipe_content_view")).getAdapter();
        List<Integer> games = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            if (adapter.getItem(i).getData() instanceof Game) {
                games.add(((Game) adapter.getItem(i).getData()).getGameId());
            }
        }
        return games;
    }

    /** On the main screen, the user opens the lobby, scrolls to the game and taps it. */
    public static void tapGame(Screens screens, int gameId) {
        // The lobby tab is opened first, so this works from any tab of the main screen.
        screens.click("main_tab_lobby_tv");
        RecyclerView list = (RecyclerView) screens.view("swipe_content_view");
        BaseViewAdapter<?> adapter = (BaseViewAdapter<?>) list.getAdapter();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            Object data = adapter.getItem(i).getData();
            if (data instanceof Game && ((Game) data).getGameId() == gameId) {
                // Scroll and settle first: findViewHolderForAdapterPosition returns null for a row
                // not laid out.
                list.scrollToPosition(i);
                screens.settle();
                // The tap goes to the game's image, the view that opens it.
                list.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.lobby_game_image_iv)
                        .performClick();
                screens.settle();
                return;
            }
        }
        // Fails with the screen's description when the lobby does not list the game.
        fail("no game " + gameId + " in the lobby: " + screens.describe());
    }
}
