package backend;

import static com.zennono.hula.core.api2.Calls.call;
import static com.zennono.hula.core.api2.Calls.logIn;
import static com.zennono.hula.core.api2.Calls.params;
import static org.junit.Assert.assertEquals;

import com.zennono.hula.JobsTest;
import com.zennono.hula.core.TestApp;
import com.zennono.hula.core.api2.API;
import com.zennono.hula.core.api2.Calls;
import com.zennono.hula.core.data.GetPlayingGameRespData;
import com.zennono.hula.core.data.GetUserGameByIdRespData;
import com.zennono.hula.core.data.GetUserGameListRespData;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * A user's games through the app's own API, as GameManager reports them and the lobby and home
 * page read them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestApp.class)
public class GamesTest extends JobsTest {

    @Test
    public void aStartedGameIsPlayedUntilLeftAndCountsInTheUsersGames() {
        logIn(Calls.user(server, "Ann"));
        // Game 99 gets code 1002 and is left out of the user's games, so the checks below see only
        // game 2.
        assertEquals(1002, event(99, 1));
        // Event 1 starts game 2; its code is not checked.
        event(2, 1);
        GetPlayingGameRespData playing = (GetPlayingGameRespData) call(r -> API.locationApi(r, API.GET_PLAYING_GAME,
                params()));
        assertEquals(2, playing.getGameId());
        // The playing map is keyed by game id.
        assertEquals(2, playing.getMap().get(2).getGameId());
        // The list holds game 2 only.
        assertEquals(List.of(2), ((GetUserGameListRespData) call(r -> API.gameApi(r, API.GET_USER_GAME_LIST, params())))
                .getList());
        // The first detail reads "1", as text, after one start.
        assertEquals("1", ((GetUserGameByIdRespData) call(r -> API.gameApi(r, API.GET_USER_GAME_DATA,
                params("gameId", 2)))).getData().getDetails().get(0).getValue());

        // Event 0 leaves the game, and the playing id drops back to 0.
        event(2, 0);
        assertEquals(0, ((GetPlayingGameRespData) call(r -> API.locationApi(r, API.GET_PLAYING_GAME, params())))
                .getGameId());
    }

    /**
     * Only the response code is returned.
     */
    private static int event(int gameId, int event) {
        return call(r -> API.gameApi(r, API.UPDATE_GAME_EVENT, params("gameId", gameId, "event", event))).getCode();
    }
}
