package com.zennono.hula.discover;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.zennono.hula.JobsTest;
import com.zennono.hula.Peer;
import com.zennono.hula.Screens;
import com.zennono.hula.app.EntryJobsTest;
import com.zennono.hula.core.App;
import com.zennono.hula.core.AppData;
import com.zennono.hula.core.api2.Calls;
import com.zennono.hula.core.db.model.Dynamic;
import com.zennono.hula.discover.core.adapter.MomentListAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * The discover tab's jobs as a new user does them, from the main screen's discover tab, against
 * the stand-in server: moments (posted with the camera's photos), their likes, comments and
 * deletes, a user's album, the plaza's topics and a moment's link.
 */
@RunWith(RobolectricTestRunner.class)
public class DiscoverJobsTest extends JobsTest {

    private static long sMobile = 5554100;

    @Test
    public void momentWithTextAndTwoPicturesIsPostedAndShownInTheFeed() throws Exception {
        moments();
        postMoment("Sunny day at the lake", 2);
        assertEquals(screens.describe(), "MainActivity", screens.topName());
        assertEquals("Sunny day at the lake", text("expandable_content_view"));
        assertEquals(2, pictures());

        // the server keeps it with both pictures: the next start's feed shows it again
        screens.relaunch("{\"target\":4}");
        assertEquals("Sunny day at the lake", text("expandable_content_view"));
        assertEquals(2, pictures());
    }

    @Test
    public void photosTakenForAMomentStayWhenTheirScreensAreRecreated() throws Exception {
        moments();
        // the main screen is recreated (the screen turns) while the camera runs
        screens.click("discover_page_post_iv").click("common_menu_item_text_tv");
        screens.top().recreate();
        screens.settle().takePhoto();
        assertEquals(screens.describe(), "DynamicPostActivity", screens.topName());
        assertEquals(2, screens.views("item_dynamic_nine_grid_iv").size());
        screens.click("item_dynamic_nine_grid_iv", 1).click("common_menu_item_text_tv").takePhoto();
        // as when the screen turns: both pictures and the cell that adds one
        screens.top().recreate();
        screens.settle();
        assertEquals(screens.describe(), 3, screens.views("item_dynamic_nine_grid_iv").size());
        post("Turned twice");
        assertEquals(screens.describe(), "MainActivity", screens.topName());
        assertEquals(2, pictures());
    }

    @Test
    public void emptyMomentCannotBePosted() throws Exception {
        moments();
        // the post screen with no picture yet
        screens.start(new Intent("com.zennono.hula.action.DynamicPostActivity"));
        assertEquals(screens.describe(), "DynamicPostActivity", screens.topName());
        assertEquals(View.GONE, screens.view("custom_actionbar_menu_fl").getVisibility());
        // text alone is not a moment: the post menu stays away, and leaving asks nothing
        screens.type("dynamic_post_content_et", "Only words");
        assertEquals(View.GONE, screens.view("custom_actionbar_menu_fl").getVisibility());
        screens.click("custom_actionbar_home_iv");
        assertNull(screens.dialog());
        assertEquals(screens.describe(), "MainActivity", screens.topName());
    }

    @Test
    public void longMomentOpensInFullAndItsLinkOpensTheBrowser() throws Exception {
        moments();
        String text = "Read https://example.com/lake " + "and more words ".repeat(15);
        postMoment(text, 1);
        // past 200 characters the feed shows the text plainly; a tap opens it in full
        screens.click("moment_item_content_tv");
        assertEquals(screens.describe(), "MomentContentActivity", screens.topName());
        assertEquals(text.trim(), text("dynamic_moment_content_tv"));
        screens.back();

        postMoment("See https://example.com/page today", 1);
        screens.clickLink("expandable_content_view");
        assertEquals(screens.describe(), "BrowserActivity", screens.topName());
        WebView web = (WebView) screens.view("browser_web_view");
        assertEquals("https://example.com/page", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void anotherUsersLikeAndCommentAreListedForTheAuthorUnderTheUnreadMark() throws Exception {
        moments();
        postMoment("Like me", 1);
        screens.click("moment_item_like_btn");
        assertEquals("1", text("moment_item_like_btn"));

        // another user likes and comments: the author hears of both over the socket
        Calls.await(App::isConnected);
        Peer bea = Peer.register(server, String.valueOf(++sMobile), "Bea", 2);
        String did = ((Dynamic) feed().getItem(0).getData()).getDid();
        bea.like(did);
        bea.comment(did, "Nice one");
        for (long end = System.currentTimeMillis() + 30_000; !screens.view("discover_page_message_view").isShown() && System.currentTimeMillis() < end; ) {
            screens.settle();
        }
        assertEquals(screens.describe(), "2", text("discover_page_message_num_tv"));

        screens.click("discover_page_message_view");
        assertEquals(screens.describe(), "DynamicMessageActivity", screens.topName());
        assertEquals(2, screens.views("message_dynamic_item_from_tv").size());
        assertEquals("Bea", text("message_dynamic_item_from_tv"));
        assertEquals("Nice one", text("message_dynamic_item_comment_tv"));
        // the comment's row opens the moment
        screens.click("message_dynamic_item_comment_tv");
        assertEquals(screens.describe(), "MomentActivity", screens.topName());
        assertEquals("Like me", text("expandable_content_view"));
        assertEquals("2", text("moment_item_like_btn"));
        assertEquals("Nice one", text("dynamic_comment_content_tv"));

        // read: the mark is gone from the discover tab
        screens.back().back();
        assertEquals(screens.describe(), "MainActivity", screens.topName());
        assertFalse(screens.view("discover_page_message_view").isShown());
    }

    @Test
    public void aMomentsNextCommentsLoadAboveItsFooter() throws Exception {
        moments();
        postMoment("Talk to me", 1);
        Calls.await(App::isConnected);
        Peer bea = Peer.register(server, String.valueOf(++sMobile), "Bea", 2);
        String did = ((Dynamic) feed().getItem(0).getData()).getDid();
        for (int i = 1; i <= 21; i++) {
            bea.comment(did, "Note " + i);
        }
        // the feed shows a page of them and a button for the rest
        screens.relaunch("{\"target\":4}");
        screens.clickRow("swipe_content_view", feed().findIndex(did, 8));

        MomentListAdapter feed = feed();
        int footer = feed.findIndex(did, 9);
        int comments = 0;
        for (int i = 0; i < footer; i++) {
            comments += feed.getItemViewType(i) == 6 ? 1 : 0;
        }
        assertEquals(21, comments);
    }

    @Test
    public void commentAndMomentAreDeletedFromTheFeed() throws Exception {
        moments();
        postMoment("Delete me later", 1);
        screens.click("moment_item_comment_btn");
        screens.type("common_message_editor_input_et", "First!").click("common_message_editor_send_btn");
        // the comment shows under the moment, which counts it
        assertNotNull(screens.describe(), comment("First!"));
        assertEquals("1", text("moment_item_comment_btn"));

        // a long press on one's own comment offers copy and delete
        comment("First!").performLongClick();
        screens.settle();
        assertEquals("Delete", ((TextView) screens.views("common_menu_item_text_tv").get(1)).getText().toString());
        screens.click("common_menu_item_text_tv", 1);
        assertNull(comment("First!"));
        assertEquals("0", text("moment_item_comment_btn"));

        screens.click("moment_item_delete_tv").click("android:button1");
        assertTrue(screens.views("moment_item_delete_tv").isEmpty());
        // gone from the server too
        screens.relaunch("{\"target\":4}");
        for (View shown : screens.views("expandable_content_view")) {
            assertNotEquals("Delete me later", ((TextView) shown).getText().toString());
        }
    }

    @Test
    public void albumShowsTheUsersPicturesAndOpensTheirMoment() throws Exception {
        moments();
        postMoment("Album two", 2);
        screens.start(new Intent("com.zennono.hula.action.AlbumListActivity").putExtra("uid", AppData.getUid()));
        assertEquals(screens.describe(), "AlbumListActivity", screens.topName());
        // a row for each moment, the newest first, with its pictures
        assertEquals("Album two", text("dynamic_album_item_content_tv"));
        assertEquals("2 pictures", text("dynamic_album_item_count_tv"));
        assertEquals(2, screens.views("item_dynamic_photo_iv").size());

        // its first picture, in full
        screens.click("item_dynamic_photo_iv");
        assertEquals(screens.describe(), "AlbumPictureActivity", screens.topName());
        assertEquals("Album two", text("album_picture_content_tv"));
        screens.click("album_like_comment_view");
        assertEquals(screens.describe(), "MomentActivity", screens.topName());
        assertEquals("Album two", text("expandable_content_view"));
    }

    @Test
    public void plazaTopicsArePostedListedOpenedAndForwarded() throws Exception {
        discover();
        // the first visit shows the plaza, its new topics
        assertEquals(View.VISIBLE, screens.view("plaza_tab_group_view").getVisibility());
        screens.click("discover_page_post_iv").click("common_menu_item_text_tv").takePhoto();
        assertEquals(screens.describe(), "TopicPostActivity", screens.topName());
        // the subjects to choose from come from the server
        assertEquals(3, screens.views("subject_option_text_tv").size());
        screens.click("subject_option_text_tv", 1);
        assertEquals("Travel", text("topic_post_subject_tv"));
        // a second later the photo is swapped on the post screen for a wider picture (96x64),
        // the album's newest
        screens.pass(1).storeMedia("cat.jpg", 0);
        screens.click("topic_post_images_iv").click("common_menu_item_text_tv", 1);
        assertEquals(screens.describe(), "MediaGalleryActivity", screens.topName());
        screens.clickRow("media_gallery_grid_view", 0);
        assertEquals(screens.describe(), "TopicPostActivity", screens.topName());
        screens.type("topic_post_content_et", "Mountains at dawn").click("custom_actionbar_menu_tv");
        assertEquals(screens.describe(), "MainActivity", screens.topName());
        assertEquals("Mountains at dawn", text("topic_item_content_tv"));

        screens.click("plaza_hot_topic_btn");
        assertEquals("Mountains at dawn", text("topic_item_content_tv"));
        screens.click("plaza_more_topic_btn");
        assertEquals("Travel", ((TextView) screens.views("topic_subject_title_tv").get(1)).getText().toString());
        screens.click("topic_subject_title_tv", 1);
        assertEquals(screens.describe(), "TopicListActivity", screens.topName());
        assertEquals("Travel", text("custom_actionbar_title_tv"));
        assertEquals("Mountains at dawn", text("topic_item_content_tv"));

        screens.click("topic_item_content_tv");
        assertEquals(screens.describe(), "TopicActivity", screens.topName());
        assertEquals("Mountains at dawn", text("topic_item_content_tv"));
        // the topic shows the album's picture in its shape (3:2), not the square photo it started with
        View picture = screens.view("topic_item_image_iv");
        assertEquals(picture.getWidth() + "x" + picture.getHeight(), 3,
                Math.round(picture.getWidth() * 2f / picture.getHeight()));

        // forwarding posts it as a moment of one's own and counts the forward
        screens.click("topic_item_transfer_btn");
        assertEquals(screens.describe(), "DynamicPostActivity", screens.topName());
        assertEquals("Mountains at dawn", text("dynamic_share_link_content_tv"));
        screens.type("dynamic_post_content_et", "Look at this").click("custom_actionbar_menu_tv");
        assertEquals(screens.describe(), "TopicActivity", screens.topName());
        assertEquals("1", text("topic_item_transfer_btn"));
        screens.back().back();
        screens.click("discover_moments_tab_btn");
        assertEquals("Look at this", text("expandable_content_view"));
        assertEquals("Mountains at dawn", text("moment_item_source_content_tv"));
    }

    /** A new user on the main screen's discover tab. */
    private void discover() throws Exception {
        screens = EntryJobsTest.registerByPhone(server, String.valueOf(++sMobile));
        screens.click("main_tab_discover_tv");
    }

    /** A new user on the discover tab's moments. */
    private void moments() throws Exception {
        discover();
        screens.click("discover_moments_tab_btn");
    }

    /** Posts a moment with the camera's photos from the discover page's post button. */
    private void postMoment(String text, int photos) throws Exception {
        screens.click("discover_page_post_iv").click("common_menu_item_text_tv").takePhoto();
        for (int i = 1; i < photos; i++) {
            // the grid's last cell adds a picture
            screens.click("item_dynamic_nine_grid_iv", i).click("common_menu_item_text_tv").takePhoto();
        }
        post(text);
    }

    /** Posts the moment with the post screen's pictures. */
    private void post(String text) {
        screens.type("dynamic_post_content_et", text).click("custom_actionbar_menu_tv");
        // the pictures upload one by one before the moment is sent: the screen closes when it is
        for (int i = 0; i < 50 && screens.topName().equals("DynamicPostActivity"); i++) {
            screens.settle();
        }
    }

    /** The pictures the newest moment of the feed shows. */
    private int pictures() {
        ViewGroup grid = (ViewGroup) screens.view("moment_item_image_group_gv");
        int shown = 0;
        for (int i = 0; i < grid.getChildCount(); i++) {
            shown += grid.getChildAt(i).getVisibility() == View.VISIBLE ? 1 : 0;
        }
        return shown;
    }

    private MomentListAdapter feed() {
        return (MomentListAdapter) ((RecyclerView) screens.view("swipe_content_view")).getAdapter();
    }

    /** The feed's comment row (a text of its own) that ends with that comment, null for none. */
    private TextView comment(String text) {
        ViewGroup feed = (ViewGroup) screens.view("swipe_content_view");
        for (int i = 0; i < feed.getChildCount(); i++) {
            View row = feed.getChildAt(i);
            if (row instanceof TextView && ((TextView) row).getText().toString().endsWith(text)) {
                return (TextView) row;
            }
        }
        return null;
    }

    private String text(String idName) {
        return ((TextView) screens.view(idName)).getText().toString();
    }
}
