package com.zennono.hula.contact;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.zennono.hula.JobsTest;
import com.zennono.hula.Peer;
import com.zennono.hula.Screens;
import com.zennono.hula.contact.adapter.ContactsAdapter;
import com.zennono.hula.contact.data.ContactItem;
import com.zennono.hula.core.AppData;
import com.zennono.hula.core.db.mgt.FriendDBManager;
import com.zennono.hula.core.db.model.IMExtendF;
import com.zennono.hula.core.db.model.IMMessage;
import com.zennono.hula.core.ui.base.ViewData;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The contacts jobs, through the app as it starts (HulaApp, the launcher, the main screen's
 * contacts tab and the screens it opens), with the other users as Peers of the same server. The
 * app's user is a Peer's account that the app logs in to, so no test registers through the screens.
 */
@RunWith(RobolectricTestRunner.class)
public class ContactJobsTest extends JobsTest {

    private static long sMobile = 5552000;

    @Test
    public void contactsPageListsFriendsByLetterWithTheIndexBarAndTheNewRequests() {
        Peer ann = peer("Ann");
        // by the pinyin of 陈明, Chen; a name with no letter goes last, under #
        for (String name : new String[] {"Zoe", "7even", "陈明", "Bea"}) {
            befriend(ann, peer(name));
        }
        // the request waits on the server while the user is offline
        ann.close();
        peer("Dan").apply(ann.uid(), "Hi from Dan");
        contactsTab(ann);

        // the contacts page's list (the lobby's page has one of that id too)
        RecyclerView list = ((View) screens.view("contacts_index_bar").getParent())
                .findViewById(R.id.swipe_content_view);
        assertEquals(List.of("B", "Bea", "C", "陈明", "Z", "Zoe", "#", "7even"), rows(list));
        assertEquals("1", text("contact_new_red_point_tv"));
        assertEquals("Hi from Dan", text("contact_new_apply_desc_tv"));

        // a touch on the index bar's Z moves the list to the Z group, which was out of sight
        assertFalse(screens.describe().contains("\"Zoe\""));
        touchIndex(screens.view("contacts_index_bar"), 26, 28);
        assertEquals("Z", text("view_common_index_tip"));
        // the frame that lays the list out again
        list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
        list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
        // (the Z group is near the end, so the list goes as far as it can)
        assertTrue(list.computeVerticalScrollOffset() > 0);
        assertTrue(screens.describe(), screens.describe().contains("\"Zoe\""));
    }

    @Test
    public void contactsPageKeepsItsRowsWhenShownAfterAnotherTab() {
        Peer ann = peer("Ann");
        befriend(ann, peer("Bea"));
        logInAs(ann);
        screens.click("main_tab_personal_tv").click("main_tab_contacts_tv");
        RecyclerView list = ((View) screens.view("contacts_index_bar").getParent())
                .findViewById(R.id.swipe_content_view);
        assertEquals(List.of("B", "Bea"), rows(list));
    }

    @Test
    public void userFoundByPhoneIsSentAFriendRequestWithAMessage() {
        Peer ann = peer("Ann");
        Peer bea = peer("Bea");
        contactsTab(ann);
        screens.click("contact_new_friends_rl").click("new_friend_search_view");
        screens.type("common_search_bar_et", bea.mobile()).click("search_friend_search_ll");
        assertEquals(screens.describe(), "HomePageActivityV2", screens.topName());
        screens.click("home_page_right_btn");
        assertEquals(screens.describe(), "FriendApplyActivity", screens.topName());
        screens.type("friend_apply_content_et", "Hi Bea, Ann here").click("custom_actionbar_menu_tv");
        assertEquals(screens.describe(), "HomePageActivityV2", screens.topName());

        IMMessage request = bea.receive();
        assertEquals("Hi Bea, Ann here", request.getContent());
        assertEquals(ann.uid(), request.getIMExtend(IMExtendF.class).getUid());
    }

    @Test
    public void requestSeenInNewFriendsIsAcceptedAndEachHasTheOtherAsFriend() {
        Peer ann = peer("Ann");
        Peer cat = peer("Cat");
        ann.close();
        cat.apply(ann.uid(), "Cat here");
        contactsTab(ann);
        screens.click("contact_new_apply_rl");
        assertEquals(screens.describe(), "NewFriendsActivity", screens.topName());
        assertTrue(screens.describe().contains("\"Cat here\""));
        screens.click("new_friend_accept_tv");
        assertEquals(screens.describe(), "FriendValidationActivity", screens.topName());
        // a tap on the remark box leaves Cat's message shown above it
        screens.click("friend_validation_remark_input_et");
        assertTrue(screens.view("friend_validation_remark_input_et").hasFocus());
        assertTrue(screens.describe(), text("friend_validation_remark_tip_tv").contains("Cat here"));
        screens.type("friend_validation_remark_input_et", "Cat from school").click("custom_actionbar_menu_tv");
        assertEquals(screens.describe(), "NewFriendsActivity", screens.topName());

        assertEquals(List.of(ann.uid()), cat.friends());
        assertEquals("Cat from school", FriendDBManager.getInstance().getRemark(ann.uid(), cat.uid()));
        screens.back();
        assertTrue(screens.describe(), screens.describe().contains("\"Cat from school\""));
    }

    @Test
    public void addressBookImportedFromThePhoneListsTheContactsWhoAreUsers() {
        Peer ann = peer("Ann");
        Peer bea = peer("Bea");
        contactsTab(ann);
        Screens.saveContact("Bea Phone", bea.mobile());
        Screens.saveContact("Plumber", "5557777");
        screens.click("contact_new_friends_rl").click("custom_actionbar_menu_tv");
        assertEquals(screens.describe(), "AddFriendActivity", screens.topName());
        // the upload's last progress shows a second
        screens.click("add_friend_by_contacts_view").allow().pass(1);
        assertEquals(screens.describe(), "AddressBookActivity", screens.topName());
        String shown = screens.describe();
        assertTrue(shown, shown.contains("\"Bea Phone\"") && !shown.contains("Plumber"));
        screens.click("address_book_item_add_tv");
        assertEquals(screens.describe(), "HomePageActivityV2", screens.topName());
        assertTrue(screens.describe(), screens.describe().contains("\"Bea\""));
    }

    @Test
    public void followingAndFollowersListTheUsersEachWay() {
        Peer ann = peer("Ann");
        Peer bea = peer("Bea");
        Peer cat = peer("Cat");
        ann.follow(bea.uid());
        cat.follow(ann.uid());
        contactsTab(ann);
        screens.click("contact_follow_rl");
        assertEquals(screens.describe(), "FollowingListActivity", screens.topName());
        String following = screens.describe();
        assertTrue(following, following.contains("\"Bea\"") && !following.contains("\"Cat\""));
        screens.back().click("contact_fans_rl");
        assertEquals(screens.describe(), "FollowerListActivity", screens.topName());
        String fans = screens.describe();
        assertTrue(fans, fans.contains("\"Cat\"") && !fans.contains("\"Bea\""));

        // Bea unfollowed from her home page is gone from the following list on coming back
        screens.back().click("contact_follow_rl").clickRow("swipe_content_view", 0);
        assertEquals(screens.describe(), "HomePageActivityV2", screens.topName());
        screens.click("home_page_left_btn").back();
        assertEquals(screens.describe(), "FollowingListActivity", screens.topName());
        assertFalse(screens.describe(), screens.describe().contains("\"Bea\""));
    }

    @Test
    public void nearbyListsTheLocatedUsersNearestFirstAndRecommendedTheNewestUsers() {
        Peer ann = peer("Ann");
        Peer bea = peer("Bea");
        Peer cat = peer("Cat");
        bea.locate(0.001, 0.001);
        cat.locate(0.0005, 0.0005);
        contactsTab(ann);
        Screens.locationOn();
        screens.click("contact_nearby_user_rl").allow();
        assertEquals(screens.describe(), "NearbyListActivity", screens.topName());
        String nearby = screens.describe();
        assertTrue(nearby, nearby.indexOf("\"Cat\"") >= 0 && nearby.indexOf("\"Cat\"") < nearby.indexOf("\"Bea\""));
        screens.click("base_fragment_left_tab_tv");
        String recommended = screens.describe();
        assertTrue(recommended, recommended.indexOf("\"Cat\"") >= 0
                && recommended.indexOf("\"Cat\"") < recommended.indexOf("\"Bea\""));
    }

    @Test
    public void friendsSelectedMakeAGroupWithThem() {
        Peer ann = peer("Ann");
        Peer bea = peer("Bea");
        befriend(ann, bea);
        befriend(ann, peer("Cat"));
        contactsTab(ann);
        // a link to a new group (a notification's launch params)
        screens.relaunch("{\"target\":18}");
        assertEquals(screens.describe(), "SelectContactsActivity", screens.topName());
        // rows: the group picker, B, Bea, C, Cat
        screens.clickRow("select_contacts_list_rv", 2).clickRow("select_contacts_list_rv", 4);
        screens.click("custom_actionbar_menu_tv");

        // Bea hears of the group on the system channel, after Ann's friend request
        IMMessage message = bea.receive();
        while (message != null && message.getMsgType() != 4) {
            message = bea.receive();
        }
        assertTrue(message != null);
    }

    @Test
    public void searchRefusesAnEmptyKeywordAndTellsWhenNoUserHasTheNumber() {
        contactsTab(peer("Ann"));
        screens.click("contact_new_friends_rl").click("new_friend_search_view");
        screens.type("common_search_bar_et", "  ");
        assertEquals(View.GONE, screens.view("search_friend_search_ll").getVisibility());
        screens.type("common_search_bar_et", "5559999").click("search_friend_search_ll");
        assertEquals(screens.describe(), "SearchFriendActivity", screens.topName());
        assertEquals(View.VISIBLE, screens.view("search_friend_empty_tv").getVisibility());
    }

    private static Peer peer(String name) {
        return Peer.register(server, String.valueOf(++sMobile), name, 2);
    }

    private static void befriend(Peer user, Peer friend) {
        assertEquals(1000, user.apply(friend.uid(), "").getCode());
        assertEquals(1000, friend.accept(user.uid()).getCode());
    }

    /** The app logs in as the user (whose Peer session there ends) and shows the contacts tab. */
    private void contactsTab(Peer user) {
        screens = Screens.launch().logIn(user.mobile(), server::sentCode);
        assertEquals(screens.describe(), "MainActivity", screens.topName());
        assertEquals(user.uid(), AppData.getUid().intValue());
        screens.click("main_tab_contacts_tv");
    }

    /** The list's rows as it holds them: a group's letter, a contact's name. */
    private static List<String> rows(RecyclerView list) {
        List<String> rows = new ArrayList<>();
        for (ViewData row : ((ContactsAdapter) list.getAdapter()).getList()) {
            if (row.getType() == 1) {
                rows.add(row.getGroupId());
            } else if (row.getType() == 2) {
                rows.add(((ContactItem) row.getData()).getName());
            }
        }
        return rows;
    }

    private String text(String idName) {
        return ((TextView) screens.view(idName)).getText().toString();
    }

    /** A finger put down on the bar's row of that index (of count rows) and held there. */
    private void touchIndex(View bar, int index, int count) {
        float y = (index + 0.5f) * bar.getHeight() / count;
        long now = SystemClock.uptimeMillis();
        MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, bar.getWidth() / 2f, y, 0);
        bar.dispatchTouchEvent(down);
        down.recycle();
        screens.settle();
    }
}
