package com.zennono.hula.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zennono.hula.JobsTest;
import com.zennono.hula.Peer;
import com.zennono.hula.core.Server;
import com.zennono.hula.core.api2.API;
import com.zennono.hula.core.api2.Calls;
import com.zennono.hula.core.common.LanguageManager;
import com.zennono.hula.core.db.mgt.FriendDBManager;
import com.zennono.hula.core.db.mgt.IMGroupDBManager;
import com.zennono.hula.core.db.mgt.IMMessageDBManager;
import com.zennono.hula.core.db.model.ChatGroup;
import com.zennono.hula.core.ui.base.BaseActivity;
import com.zennono.hula.core.ui.nav.Navigation;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * The search jobs: the app's user (registered as a Peer, logged in through the entry screens) with
 * a friend, a group and chat records that second users (Peers of the same server) made, searched
 * from the main screen as the contacts page opens the search.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchJobsTest extends JobsTest {

    private static long sMobile = 5554100;

    @Test
    public void searchFindsFriendsGroupsRecordsGamesAndFollowingsAndOpensEach() {
        Peer ann = peer("Ann Lee");
        Peer bea = peer("Bea Stone");
        Peer cat = peer("Cat Stone");
        // Ann applies to Cat and follows Bea before logging in, so Cat's acceptance is what makes
        // them friends on the phone.
        ann.apply(cat.uid(), "");
        ann.follow(bea.uid());
        int me = logInAs(ann);
        // the acceptance reaches the app, which keeps the friend
        cat.accept(me);
        Calls.await(() -> FriendDBManager.getInstance().getFriendList(me).contains(cat.uid()));
        String gid = cat.makeGroup("Stone walkers", List.of(me, bea.uid()));
        // Group messages use chat type 2 and private ones type 1, as assertChat checks for the
        // chat each opens.
        assertEquals(1000, cat.say(gid, 2, "Stones by the lake"));
        assertEquals(1000, cat.say(gid, 2, "Bring a flat stone"));
        assertEquals(1000, cat.say(String.valueOf(me), 1, "Stone soup tonight?"));
        // The lowercase keyword must match "Stone" and "Stones" in all three messages.
        Calls.await(() -> IMMessageDBManager.getInstance().searchText(me, "stone").size() == 3);
        // the group has reached the phone (the name it was made with may come before the group
        // does, and a group fetched before it was named has none): a renaming now names it there
        for (long end = System.currentTimeMillis() + 30_000;
                IMGroupDBManager.getInstance().getGroup(me, gid) == null && System.currentTimeMillis() < end; ) {
            screens.settle();
        }
        // Renaming to the same name is only meant to make the name reach the stored group.
        cat.call(Server.getMsgUrl(), API.UPDATE_GROUP_INFO, Calls.params("gid", gid, "name", "Stone walkers"));
        for (long end = System.currentTimeMillis() + 30_000;
                !named(me, gid, "Stone walkers") && System.currentTimeMillis() < end; ) {
            screens.settle();
        }
        // the lobby keeps the server's games
        screens.click("main_tab_lobby_tv");

        Navigation.startSearchActivity((BaseActivity) screens.top(), 186);
        screens.settle().type("common_search_bar_et", "stone");
        assertEquals(screens.describe(), "SearchActivity", screens.topName());

        // a friend opens the friend's home page
        screens.clickRow("search_result_list_rv", row("Cat Stone"));
        assertEquals(screens.describe(), "HomePageActivityV2", screens.topName());
        assertEquals(cat.uid(), screens.top().getIntent().getIntExtra("uid", 0));
        screens.back();
        // a group opens its chat
        screens.clickRow("search_result_list_rv", row("Stone walkers"));
        assertChat(gid, 2);
        // the group's two matching messages open the chat's records, one of them its message
        screens.clickRow("search_result_list_rv", row("2 related"));
        assertEquals(screens.describe(), "SearchChatRecordActivity", screens.topName());
        assertTrue(screens.describe(), shows("Bring a flat stone") && shows("Stones by the lake"));
        screens.back();
        // a single matching message opens its chat at that message
        screens.clickRow("search_result_list_rv", row("Stone soup"));
        assertChat(String.valueOf(cat.uid()), 1);

        // a game (shown by its name in the phone's language) starts the game
        String ludo = LanguageManager.getValue(LanguageManager.CONFIG_GAME, "game_ludo");
        // type returns screens, so the click runs on the results for "ludo".
        screens.type("common_search_bar_et", "ludo").clickRow("search_result_list_rv", row(ludo));
        assertEquals(screens.describe(), "GameActivity", screens.topName());
        assertEquals(1, screens.top().getIntent().getIntExtra("id", 0));
        screens.back();

        // the users I follow are searched on the server; one found opens her home page
        screens.type("common_search_bar_et", "bea");
        screens.clickRow("search_result_list_rv", row(getString(R.string.search_followings)));
        assertEquals(screens.describe(), "GlobalSearchActivity", screens.topName());
        screens.clickRow("search_result_list_rv", row("Bea Stone"));
        assertEquals(screens.describe(), "HomePageActivityV2", screens.topName());
        assertEquals(bea.uid(), screens.top().getIntent().getIntExtra("uid", 0));
    }

    @Test
    public void blankKeywordSearchesNothing() {
        logInAs(peer("Ann Lee"));
        // the contacts page's search: every keystroke searches what the phone holds
        Navigation.startSearchActivity((BaseActivity) screens.top(), 186);
        screens.settle();
        assertEquals(screens.describe(), "SearchActivity", screens.topName());
        screens.type("common_search_bar_et", "Ann");
        // with nothing found here, the rows that search further: a user by ID, voice rooms, users
        assertEquals(6, rows());
        // A keyword of only spaces clears the results rather than searching.
        screens.type("common_search_bar_et", "   ");
        assertEquals(0, rows());

        // the voice rooms' search, opened with no keyword, and searched again with none, asks the
        // server nothing (the stand-in would answer it with a failure the screen shows)
        Navigation.startGlobalSearchActivity((BaseActivity) screens.top(), 187, 3, "");
        screens.settle();
        assertEquals(screens.describe(), "GlobalSearchActivity", screens.topName());
        screens.enter("common_search_bar_et");
        assertNull(screens.dialog());
        // No toast means the server was not asked, because a failed answer would show one.
        assertNull(screens.describe(), ShadowToast.getTextOfLatestToast());
        assertEquals(0, rows());
    }

    private static Peer peer(String name) {
        return Peer.register(server, String.valueOf(++sMobile), name, 2);
    }

    private void assertChat(String chatId, int chatType) {
        assertEquals(screens.describe(), "ChatRoomActivity", screens.topName());
        Intent chat = screens.top().getIntent();
        assertEquals(chatId, chat.getStringExtra("chat_id"));
        assertEquals(chatType, chat.getIntExtra("chat_type", 0));
        screens.back();
    }

    private static boolean named(int me, String gid, String name) {
        ChatGroup group = IMGroupDBManager.getInstance().getGroup(me, gid);
        // Null until the group is stored on the phone, so an unfetched group counts as unnamed.
        return group != null && name.equals(group.getName());
    }

    private String getString(int id) {
        return screens.top().getString(id);
    }

    private int rows() {
        return ((RecyclerView) screens.view("search_result_list_rv")).getAdapter().getItemCount();
    }

    /** The position of the first row of the results that shows the text. */
    private int row(String text) {
        RecyclerView list = (RecyclerView) screens.view("search_result_list_rv");
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            list.scrollToPosition(i);
            // measure(0, 0) passes UNSPECIFIED specs of size 0, and layout then reuses the list's
            // current width and height.
            list.measure(0, 0);
            list.layout(0, 0, list.getWidth(), list.getHeight());
            RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(i);
            if (holder != null && contains(holder.itemView, text)) {
                return i;
            }
        }
        throw new AssertionError("no row shows " + text + ": " + screens.describe());
    }

    private boolean shows(String text) {
        // Searches the whole window of the top screen, not only one list.
        return contains(screens.top().getWindow().getDecorView(), text);
    }

    /**
     * Depth first and case sensitive. Any TextView whose text contains the string is a match.
     */
    private static boolean contains(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (contains(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }
}
