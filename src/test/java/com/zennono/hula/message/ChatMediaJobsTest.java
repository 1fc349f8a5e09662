package com.zennono.hula.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;
import android.widget.TextView;

import com.zennono.hula.JobsTest;
import com.zennono.hula.Peer;
import com.zennono.hula.PhoneAudio;
import com.zennono.hula.contact.synchro.FriendsManager;
import com.zennono.hula.core.Server;
import com.zennono.hula.core.api2.Calls;
import com.zennono.hula.core.db.mgt.FriendDBManager;
import com.zennono.hula.core.db.model.IMExtendM;
import com.zennono.hula.core.db.model.IMExtendN;
import com.zennono.hula.core.db.model.IMMessage;

import java.io.InputStream;
import java.net.URL;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

/**
 * The chat's media messages with a friend (a Peer of the same server): a picture, a voice note and
 * a contact's card sent from the chat room, uploaded to the server and relayed to the friend, and
 * the friend's own shown in the chat. Pictures are decoded and scaled, so the graphics are native.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ChatMediaJobsTest extends JobsTest {

    /**
     * Pre-incremented, so the first peer gets 5552501; each peer is a new registration.
     */
    private static long sMobile = 5552500;

    @Test
    public void aPictureFromTheAlbumAndAPhotoReachTheFriendAndHerPictureShows() throws Exception {
        Peer bea = peer("Bea");
        Peer ann = peer("Ann");
        openChat(bea, ann);
        screens.storeMedia("cat.jpg", 0);

        screens.click("chat_more_switch_iv").clickRow("chat_room_more_option_rv", 0).allow();
        assertEquals(screens.describe(), "MediaGalleryActivity", screens.topName());
        screens.clickRow("media_gallery_grid_view", 0).click("custom_actionbar_menu_tv");
        IMMessage picture = bea.receive();
        assertEquals(5, picture.getContentType());
        // The width in the message's extension matches the file the server kept.
        assertEquals(96, picture.getIMExtend(IMExtendM.class).getImageWidth());
        assertEquals(96, kept(picture).getWidth());

        screens.click("chat_more_switch_iv").clickRow("chat_room_more_option_rv", 1);
        screens.allow().pass(1).takePhoto();
        IMMessage photo = bea.receive();
        assertEquals(5, photo.getContentType());
        assertEquals(64, kept(photo).getHeight());

        // 1000 is the code the server returns for a send that went through, as with say.
        assertEquals(1000, bea.sendPicture(ann.uid()));
        RecyclerView list = (RecyclerView) screens.view("chat_room_message_list_rv");
        // Four rows: "Hi Ann", the album picture, the photo and her picture. Settle runs on every
        // poll.
        Calls.await(() -> screens.settle() != null && list.getAdapter().getItemCount() == 4);
        // her picture from the server, in its shape (80x60), not the error holder
        Bitmap shown = ((BitmapDrawable) ((ImageView) screens.view("chat_item_left_image_content_iv"))
                .getDrawable()).getBitmap();
        // The message shows the size. The ratio 80:60 gives 80 * 3 / 60 = 4; a square holder would
        // give 3.
        assertEquals(shown.getWidth() + "x" + shown.getHeight(), 4, Math.round(shown.getWidth() * 3f / shown.getHeight()));
    }

    @Test
    public void aVoiceNoteHeldLongEnoughReachesTheFriendAndHersPlays() throws Exception {
        Peer bea = peer("Bea");
        Peer ann = peer("Ann");
        openChat(bea, ann);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        RecyclerView list = (RecyclerView) screens.view("chat_room_message_list_rv");

        // a touch shorter than a second is refused
        screens.click("chat_audio_switch_iv").hold("chat_audio_record_tv", 0);
        assertEquals("Too short to send",
                ((TextView) screens.view("chat_audio_recorder_tip_tv")).getText().toString());
        // Still only the "Hi Ann" row: nothing was sent.
        assertEquals(1, list.getAdapter().getItemCount());

        screens.pass(1).hold("chat_audio_record_tv", 2);
        IMMessage voice = bea.receive();
        assertEquals(2, voice.getContentType());
        assertEquals(2, voice.getIMExtend(IMExtendM.class).getAudioTime());
        // the server keeps the recording: two seconds of AMR frames at least
        assertTrue(kept(voice.getUrl()).length >= PhoneAudio.silence(2000).length);

        assertEquals(1000, bea.sendVoice(ann.uid(), 3));
        // Three rows: "Hi Ann", the user's voice note and hers.
        Calls.await(() -> screens.settle() != null && list.getAdapter().getItemCount() == 3);
        assertEquals("3\"", ((TextView) screens.view("chat_item_left_audio_time_tv")).getText().toString());
        // fetched as it came, it plays at a tap: its icon cycles until the three seconds end
        screens.click("chat_item_left_audio_view");
        Object frame = icon();
        // While it plays, the icon's frame changes after one step.
        assertTrue(frame != nextFrame());
        screens.pass(3);
        frame = icon();
        // After three seconds playback has ended, and the frame no longer changes.
        assertTrue(frame == nextFrame());
    }

    @Test
    public void aFriendsCardReachesTheOtherAndHersOpensThatUsersPage() throws Exception {
        Peer bea = peer("Bea");
        Peer cat = peer("Cat");
        Peer ann = peer("Ann");
        bea.befriend(ann);
        cat.befriend(ann);
        openChat(bea, ann);
        FriendsManager.getInstance().sync();
        // Both friends must be in the local list before the contacts screen is opened.
        Calls.await(() -> FriendDBManager.getInstance().getFriendList(ann.uid()).size() == 2);

        screens.click("chat_more_switch_iv").clickRow("chat_room_more_option_rv", 4);
        assertEquals(screens.describe(), "SelectContactsActivity", screens.topName());
        screens.clickRow("select_contacts_list_rv", 2);
        screens.type("chat_to_attach_et", "Cat from work").click("chat_to_confirm_tv");
        // The card arrives first; the words typed with it come as a message of their own, read
        // next.
        IMMessage card = chatMessage(bea);
        assertEquals(11, card.getContentType());
        assertEquals(cat.uid(), card.getIMExtend(IMExtendN.class).getUid());
        assertEquals("Cat", card.getIMExtend(IMExtendN.class).getName());
        assertEquals("Cat from work", chatMessage(bea).getContent());

        assertEquals(1000, bea.sendCard(ann.uid(), cat.uid()));
        RecyclerView list = (RecyclerView) screens.view("chat_room_message_list_rv");
        // Four rows: "Hi Ann", the card, its words and her card.
        Calls.await(() -> screens.settle() != null && list.getAdapter().getItemCount() == 4);
        assertEquals("Cat", ((TextView) screens.view("chat_item_left_name_card_title_tv")).getText().toString());
        screens.click("chat_item_left_name_card_view");
        assertEquals(screens.describe(), "HomePageActivityV2", screens.topName());
        assertEquals(cat.uid(), screens.top().getIntent().getIntExtra("uid", 0));
    }

    /** The app logs in as the user and opens the chat the friend's first message made. */
    private void openChat(Peer friend, Peer user) {
        logInAs(user);
        // Type 1, as in the messages chatMessage keeps.
        assertEquals(1000, friend.say(String.valueOf(user.uid()), 1, "Hi Ann"));
        RecyclerView chats = (RecyclerView) screens.view("message_page_list_rv");
        // the chat's row, above the system notifications'
        Calls.await(() -> screens.settle() != null && chats.getAdapter().getItemCount() == 2);
        // Row 0 is the chat, above the system notifications' row.
        screens.clickRow("message_page_list_rv", 0);
        assertEquals(screens.describe(), "ChatRoomActivity", screens.topName());
    }

    /** The next chat message pushed to the peer (its friends' notices, msgType 5, passed over). */
    private static IMMessage chatMessage(Peer peer) {
        IMMessage message;
        do {
            message = peer.receive();
        } while (message != null && message.getMsgType() != 1);
        return message;
    }

    /** The file the server keeps at that path. */
    private static byte[] kept(String path) throws Exception {
        // The stream is closed when reading ends, even if it fails.
        try (InputStream in = new URL(Server.getFileShowUrl() + "/" + path).openStream()) {
            return in.readAllBytes();
        }
    }

    private static Bitmap kept(IMMessage picture) throws Exception {
        byte[] file = kept(picture.getUrl());
        // Null if the kept bytes are not a picture.
        return BitmapFactory.decodeByteArray(file, 0, file.length);
    }

    /** The frame the voice note's icon shows. */
    private Object icon() {
        return ((ImageView) screens.view("chat_item_left_audio_icon_iv")).getDrawable();
    }

    /** The frame it shows 300 ms later (the animation's step). */
    private Object nextFrame() {
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        return icon();
    }

    private static Peer peer(String name) {
        return Peer.register(server, String.valueOf(++sMobile), name, 2);
    }
}
