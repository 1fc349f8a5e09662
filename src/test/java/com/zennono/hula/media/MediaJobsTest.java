package com.zennono.hula.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import com.zennono.hula.JobsTest;
import com.zennono.hula.app.EntryJobsTest;
import com.zennono.hula.core.AppData;
import com.zennono.hula.core.bean.MediaInfo;
import com.zennono.hula.core.ui.base.BaseActivity;
import com.zennono.hula.core.ui.nav.Navigation;
import com.zennono.hula.core.utils.TimeUtils;
import com.zennono.hula.media.widgets.ClipSquareMaskImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

/**
 * The media jobs, as a new user does them: the app from its manifest, registered through the entry
 * screens against the stand-in server, with pictures and videos the camera app put in the phone's
 * media store (Robolectric's). Pictures are decoded and clipped, so the graphics are native.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MediaJobsTest extends JobsTest {

    private static long sMobile = 5553100;

    @Test
    public void newUserPicksTheAvatarFromTheAlbum() throws Exception {
        screens = EntryJobsTest.reachAvatarScreen(server, String.valueOf(++sMobile));
        String older = screens.storeMedia("beach.jpg", 0);
        screens.storeMedia("cat.jpg", 0);
        screens.storeMedia("walk.mp4", 5000);

        screens.click("entry_select_photo_button").allow();
        assertEquals(screens.describe(), "MediaGalleryActivity", screens.topName());
        // the avatar's album holds the pictures alone, newest first
        assertEquals(screens.describe(), "All pictures", text("media_gallery_folder_tv"));
        assertEquals(2, list("media_gallery_grid_view").getAdapter().getItemCount());

        screens.clickRow("media_gallery_grid_view", 1);
        assertEquals(screens.describe(), "ClipActivity", screens.topName());
        assertEquals(older, screens.top().getIntent().getStringExtra("image_path"));
        screens.click("entry_clip_confirm_tv");
        assertEquals(screens.describe(), "FeatureActivity", screens.topName());
    }

    @Test
    public void albumListsPicturesAndVideosAndReturnsThoseLeftChosenInThePreview() throws Exception {
        screens = EntryJobsTest.registerByPhone(server, String.valueOf(++sMobile));
        String picture = screens.storeMedia("cat.jpg", 0);
        String video = screens.storeMedia("walk.mp4", 5000);

        // the chat's album: pictures and videos together, several at once
        Navigation.startMediaGalleryActivity((BaseActivity) screens.top(), 101);
        screens.settle();
        Activity gallery = screens.top();
        assertEquals(screens.describe(), "MediaGalleryActivity", screens.topName());
        assertEquals(screens.describe(), "Pictures and videos", text("media_gallery_folder_tv"));
        // with the photo the camera took for the avatar, newest first
        assertEquals(3, list("media_gallery_grid_view").getAdapter().getItemCount());
        screens.clickRow("media_gallery_grid_view", 0);
        screens.clickRow("media_gallery_grid_view", 1);
        assertEquals(screens.describe(), "Send(2/9)", text("custom_actionbar_menu_tv"));

        screens.click("media_gallery_preview_tv");
        assertEquals(screens.describe(), "MediaPreviewActivity", screens.topName());
        assertEquals(screens.describe(), "1/2", text("custom_actionbar_title_tv"));
        // the newest, the video, is shown first: its arrow plays it in the phone's video player
        installVideoPlayer();
        screens.click("item_media_arrow_view");
        Intent play = screens.outside();
        assertEquals(Intent.ACTION_VIEW, play.getAction());
        assertEquals("video/*", play.getType());
        assertEquals(new File(video), sharedFile(play.getData()));
        // the user leaves the video out
        screens.click("media_preview_check_tv");
        assertEquals(screens.describe(), "Send(1/9)", text("custom_actionbar_menu_tv"));
        // with nothing left chosen, "original" chooses the picture shown: ticked and counted
        screens.clickRow("media_preview_thumbnail_rv", 1);
        screens.click("media_preview_check_tv");
        assertFalse(screens.view("custom_actionbar_menu_tv").isShown());
        screens.click("media_preview_artwork_tv");
        assertEquals(screens.describe(), "Send(1/9)", text("custom_actionbar_menu_tv"));
        assertTrue(screens.view("custom_actionbar_menu_tv").isShown());
        Drawable tick = ((TextView) screens.view("media_preview_check_tv")).getCompoundDrawables()[0];
        assertEquals(screens.top().getDrawable(R.drawable.item_checkbox_checked).getConstantState(),
                tick.getConstantState());
        screens.click("custom_actionbar_menu_tv");

        assertEquals(screens.describe(), "MainActivity", screens.topName());
        Intent result = shadowOf(gallery).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(gallery).getResultCode());
        @SuppressWarnings("unchecked")
        ArrayList<MediaInfo> chosen = (ArrayList<MediaInfo>) result.getSerializableExtra("selected_list");
        assertEquals(1, chosen.size());
        assertEquals(picture, chosen.get(0).getFile());
        assertEquals(1, chosen.get(0).getType());
    }

    @Test
    public void displayPlaysAVideoAndShowsTheServersPicture() throws Exception {
        screens = EntryJobsTest.registerByPhone(server, String.valueOf(++sMobile));
        String video = screens.storeMedia("walk.mp4", 5000);
        MediaInfo picture = new MediaInfo();
        picture.setType(1);
        picture.setUrl(AppData.getAvatarUrl());
        picture.setWidth(64);
        picture.setHeight(64);
        MediaInfo clip = new MediaInfo();
        clip.setType(2);
        clip.setSource(video);
        clip.setDuration(5000);
        clip.setWidth(96);
        clip.setHeight(64);

        // a chat's media, opened on its video; no thumbnail bounds, so no opening animation
        Navigation.startMediaDisplayActivity((BaseActivity) screens.top(), null, "_256x256", 1,
                new ArrayList<Rect>(), new ArrayList<>(List.of(picture, clip)));
        screens.settle();
        assertEquals(screens.describe(), "MediaDisplayActivity", screens.topName());
        ViewPager pager = (ViewPager) screens.view("media_display_content_view");
        View page = pager.findViewWithTag(1);
        VideoView player = page.findViewById(R.id.item_media_display_video_view);
        // the video plays from its file as soon as the screen shows
        assertEquals(video, shadowOf(player).getVideoPath());
        assertEquals(ShadowVideoView.START, shadowOf(player).getCurrentVideoState());
        // once the player has the video ready, the spinner and the cover give way to the video
        shadowOf(player).getOnPreparedListener().onPrepared(null);
        screens.settle();
        assertEquals(View.GONE, page.findViewById(R.id.item_media_display_loading_view).getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.item_media_display_cover_view).getVisibility());

        // a tap shows the controls with the video's length; their button pauses it
        player.performClick();
        screens.settle();
        assertEquals(View.VISIBLE, screens.view("media_display_controller_view").getVisibility());
        assertEquals(TimeUtils.format(5000), text("media_controller_duration_tv"));
        screens.click("media_controller_play_btn");
        assertEquals(ShadowVideoView.PAUSE, shadowOf(player).getCurrentVideoState());

        // the other page shows the picture the server holds
        pager.setCurrentItem(0, false);
        screens.settle();
        ImageView photo = pager.findViewWithTag(0).findViewById(R.id.item_media_display_photo_view);
        // the avatar the camera took at registration, a plain colour
        Bitmap shown = ((BitmapDrawable) photo.getDrawable()).getBitmap();
        int pixel = shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2);
        assertEquals(64, Color.red(pixel), 8);
        assertEquals(160, Color.green(pixel), 8);
        assertEquals(96, Color.blue(pixel), 8);
        assertEquals(ShadowVideoView.PAUSE, shadowOf(player).getCurrentVideoState());
    }

    @Test
    public void pictureIsClippedToASquareAndTheFileComesBack() throws Exception {
        Activity clipper = clipNewPicture();
        ViewGroup box = (ViewGroup) screens.view("clip_picture_box_ll");
        assertTrue(box.getChildAt(1) instanceof ClipSquareMaskImageView);

        screens.click("clip_picture_confirm_tv");
        assertEquals(screens.describe(), "MainActivity", screens.topName());
        assertEquals(Activity.RESULT_OK, shadowOf(clipper).getResultCode());
        String clipped = shadowOf(clipper).getResultIntent().getStringExtra("image_path");
        Bitmap square = BitmapFactory.decodeFile(clipped);
        assertNotNull(clipped, square);
        assertEquals(square.getWidth(), square.getHeight());
    }

    @Test
    public void albumRefusesTooLongVideosAndVideosBesidePictures() throws Exception {
        screens = EntryJobsTest.registerByPhone(server, String.valueOf(++sMobile));
        screens.storeMedia("walk.mp4", 5000);
        screens.storeMedia("film.mp4", 6 * 60 * 1000);
        screens.storeMedia("cat.jpg", 0);

        // a moment's album: pictures or a video, not both
        Navigation.startMediaGalleryActivity((BaseActivity) screens.top(), 101, false, null);
        screens.settle();
        screens.clickRow("media_gallery_grid_view", 0);
        assertEquals(screens.describe(), "Confirm(1/9)", text("custom_actionbar_menu_tv"));

        screens.clickRow("media_gallery_grid_view", 1);
        assertEquals(string(R.string.video_too_long), ShadowToast.getTextOfLatestToast());
        screens.clickRow("media_gallery_grid_view", 2);
        assertEquals(string(R.string.select_images_and_video_tip), ShadowToast.getTextOfLatestToast());
        assertEquals(screens.describe(), "MediaGalleryActivity", screens.topName());
        assertEquals(screens.describe(), "Confirm(1/9)", text("custom_actionbar_menu_tv"));
    }

    @Test
    public void cancelledClipHandsBackNoFile() throws Exception {
        Activity clipper = clipNewPicture();
        screens.click("clip_picture_cancel_tv");
        assertEquals(screens.describe(), "MainActivity", screens.topName());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(clipper).getResultCode());
        assertNull(shadowOf(clipper).getResultIntent());
    }

    /** A new user's picture in the clip screen, as a voice room's cover: a square (style 1). */
    private Activity clipNewPicture() throws Exception {
        screens = EntryJobsTest.registerByPhone(server, String.valueOf(++sMobile));
        String picture = screens.storeMedia("beach.jpg", 0);
        Navigation.startPictureClipActivity((BaseActivity) screens.top(), null, 121, "Cover", picture, 1);
        screens.settle();
        assertEquals(screens.describe(), "PictureClipActivity", screens.topName());
        return screens.top();
    }

    private static String string(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    /** The phone has a video player app, which opens videos other apps hand it. */
    private static void installVideoPlayer() throws IntentFilter.MalformedMimeTypeException {
        ComponentName player = new ComponentName("org.example.player", "org.example.player.PlayerActivity");
        ShadowPackageManager packages = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        packages.addActivityIfNotPresent(player);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addCategory(Intent.CATEGORY_BROWSABLE);
        filter.addDataType("video/*");
        packages.addIntentFilterForActivity(player, filter);
    }

    /** The file behind a uri the app's file provider handed out (its external root). */
    private static File sharedFile(Uri uri) {
        assertEquals("content", uri.getScheme());
        assertEquals("com.zennono.hula.fileProvider", uri.getAuthority());
        String path = uri.getPath();
        return new File(Environment.getExternalStorageDirectory(), path.substring(path.indexOf('/', 1)));
    }

    private String text(String idName) {
        return ((TextView) screens.view(idName)).getText().toString();
    }

    private RecyclerView list(String idName) {
        return (RecyclerView) screens.view(idName);
    }

}
