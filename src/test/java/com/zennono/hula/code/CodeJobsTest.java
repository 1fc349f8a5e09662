package com.zennono.hula.code;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.webkit.WebView;
import android.widget.ImageView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeWriter;
import com.zennono.hula.JobsTest;
import com.zennono.hula.Peer;
import com.zennono.hula.app.EntryJobsTest;
import com.zennono.hula.code.utils.QRCodeUtils;
import com.zennono.hula.code.utils.QRDataUtils;
import com.zennono.hula.core.AppData;
import com.zennono.hula.core.Config;
import com.zennono.hula.core.db.model.ChatGroup;
import com.zennono.hula.core.ui.base.BaseActivity;
import com.zennono.hula.core.ui.nav.Navigation;

import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/**
 * The QR code jobs, as a new user does them: the app from its manifest, registered through the
 * entry screens against the stand-in server, then the code screens. Codes are drawn onto a canvas,
 * so the graphics are Robolectric's native ones.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CodeJobsTest extends JobsTest {

    /**
     * Each registration takes a new mobile from this class's own counter.
     */
    private static long sMobile = 5552100;

    @Test
    public void myQrCodeCarriesMyUserId() throws Exception {
        screens = EntryJobsTest.registerByPhone(server, String.valueOf(++sMobile));
        int uid = AppData.getUid();
        screens.start(new Intent("com.zennono.hula.action.QRCodeActivity").putExtra("uid", uid));
        assertEquals(screens.describe(), "QRCodeActivity", screens.topName());

        // The code's text must be deciphered into its keys; type is "1" for a user's code and "2"
        // for a group's, as these tests assert.
        Map<String, String> code = QRDataUtils.decipher(decode(shownCode()));
        assertEquals("1", code.get("type"));
        assertEquals(String.valueOf(uid), code.get("uid"));
    }

    @Test
    public void scanningMySavedCodeFromTheAlbumOpensMyHomePage() throws Exception {
        screens = EntryJobsTest.registerByPhone(server, String.valueOf(++sMobile));
        int uid = AppData.getUid();
        screens.start(new Intent("com.zennono.hula.action.QRCodeActivity").putExtra("uid", uid));
        // Saving puts the code in the album, where the scanner's gallery shows it at position 0.
        screens.click("qr_code_save_tv").back();

        // add a friend by scanning: the code is taken from the album, where it was saved
        screens.start(new Intent("com.zennono.hula.action.AddFriendActivity"));
        screens.click("add_friend_by_scan_code_view");
        assertEquals(screens.describe(), "CaptureActivity", screens.topName());
        screens.click("custom_actionbar_menu_tv");
        assertEquals(screens.describe(), "MediaGalleryActivity", screens.topName());
        screens.clickRow("media_gallery_grid_view", 0);

        // the home page of the code's user
        assertEquals(screens.describe(), "HomePageActivityV2", screens.topName());
        Intent home = screens.top().getIntent();
        // The action is HomePageActivity's while the screen opened is HomePageActivityV2, so that
        // action leads to V2.
        assertEquals("com.zennono.hula.action.HomePageActivity", home.getAction());
        assertEquals(uid, home.getIntExtra("uid", 0));
    }

    @Test
    public void scannedCodesOfOthersGoToTheBrowserOrSayTheyAreNotRecognised() throws Exception {
        screens = EntryJobsTest.registerByPhone(server, String.valueOf(++sMobile));
        // The gallery lists newest first, so sky.jpg, stored last, is position 0, site.png 1 and
        // note.png 2.
        screens.storePicture("note.png", otherAppsCode("Meet at noon"));
        screens.storePicture("site.png", otherAppsCode("https://example.com/hula"));
        screens.storeMedia("sky.jpg", 0);
        screens.start(new Intent("com.zennono.hula.action.AddFriendActivity"));

        // plain text is no code of the app's and no web address
        scanFromAlbum(2);
        assertEquals(screens.describe(), "AddFriendActivity", screens.topName());
        // Unrecognised text gives this toast and leaves the user on the add-friend screen.
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.parse_qr_code_failed),
                ShadowToast.getTextOfLatestToast());

        // a web address opens in the browser screen
        scanFromAlbum(1);
        assertEquals(screens.describe(), "BrowserActivity", screens.topName());
        WebView web = (WebView) screens.view("browser_web_view");
        assertEquals("https://example.com/hula", shadowOf(web).getLastLoadedUrl());
        screens.back();

        // a picture with no code in it: the scanner stays, scanning on, and hands nothing back
        int toasts = ShadowToast.shownToastCount();
        scanFromAlbum(0);
        assertEquals(screens.describe(), "CaptureActivity", screens.topName());
        assertEquals(toasts, ShadowToast.shownToastCount());
    }

    @Test
    public void aGroupsCodeFromItsChatScannedOpensTheGroup() throws Exception {
        Peer bea = peer("Bea");
        Peer cat = peer("Cat");
        int me = logInAs(peer("Ann"));
        // Ann is in this group; the chess group holds only Bea and Cat, so Ann is no member of it.
        String gid = bea.makeGroup("Code club", List.of(me));
        String chess = bea.makeGroup("Chess club", List.of(cat.uid()));

        // the group's chat (as the message page opens it), its info, its code
        Navigation.startChatRoomActivity((BaseActivity) screens.top(), gid, 2);
        screens.settle().click("custom_actionbar_menu_iv");
        assertEquals(screens.describe(), "ChatInfoActivity", screens.topName());
        screens.click("chat_info_group_qr_code_rl");
        Dialog dialog = screens.dialog();
        assertNotNull(screens.describe(), dialog);
        // The code is read from the dialog's image as drawn, then saved as a photo below.
        Bitmap code = ((BitmapDrawable) ((ImageView) dialog.findViewById(R.id.qr_code_image_iv))
                .getDrawable()).getBitmap();
        Map<String, String> data = QRDataUtils.decipher(decode(code));
        assertEquals("2", data.get("type"));
        assertEquals(gid, data.get("gid"));
        dialog.dismiss();

        // a photo of the code, scanned from the album: a member lands in the group's chat
        screens.storePicture("club.png", code);
        screens.start(new Intent("com.zennono.hula.action.AddFriendActivity"));
        screens.click("add_friend_by_scan_code_view").click("custom_actionbar_menu_tv").allow();
        screens.clickRow("media_gallery_grid_view", 0);
        assertEquals(screens.describe(), "ChatRoomActivity", screens.topName());
        assertEquals(gid, screens.top().getIntent().getStringExtra("chat_id"));
        screens.back();

        // the code of a group one is not in (a member's phone made it) shows the group to join
        screens.storePicture("chess.png", QRCodeUtils.createQRCodeBitmap(QRDataUtils.synthesize(
                Config.getCodeUrl(), Config.TYPE_KEY, Config.TYPE_GROUP, Config.GROUP_KEY, chess,
                Config.CODE_ID, bea.uid())));
        // chess.png, stored last, is the newest picture, so it is at position 0.
        scanFromAlbum(0);
        assertEquals(screens.describe(), "ChatGroupInfoActivity", screens.topName());
        Intent info = screens.top().getIntent();
        assertEquals(chess, ((ChatGroup) info.getSerializableExtra("data")).getGid());
        assertEquals(bea.uid(), info.getIntExtra("id", 0));
    }

    private static Peer peer(String name) {
        return Peer.register(server, String.valueOf(++sMobile), name, 2);
    }

    /** From the add-friend screen, the scanner reads the album's picture at that position. */
    private void scanFromAlbum(int position) {
        screens.click("add_friend_by_scan_code_view").click("custom_actionbar_menu_tv");
        assertEquals(screens.describe(), "MediaGalleryActivity", screens.topName());
        screens.clickRow("media_gallery_grid_view", position);
    }

    /** A QR code another app made of that text. */
    private static Bitmap otherAppsCode(String text) throws WriterException {
        // The writer gives a 200x200 matrix; each set cell is painted black and every other cell
        // white, a plain two-colour code.
        BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 200, 200);
        Bitmap code = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        for (int y = 0; y < 200; y++) {
            for (int x = 0; x < 200; x++) {
                code.setPixel(x, y, matrix.get(x, y) ? Color.BLACK : Color.WHITE);
            }
        }
        return code;
    }

    private Bitmap shownCode() {
        ImageView image = (ImageView) screens.view("qr_code_image_iv");
        // Asserting first makes a missing drawable fail with the screen dump, not a
        // NullPointerException.
        assertNotNull(screens.describe(), image.getDrawable());
        return ((BitmapDrawable) image.getDrawable()).getBitmap();
    }


    /** Reads a code as any scanner would, with zxing. */
    static String decode(Bitmap bitmap) throws Exception {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        // A stride of width fills the array row by row: a 200x200 code gives 40000 pixels.
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        RGBLuminanceSource source = new RGBLuminanceSource(width, height, pixels);
        // zxing throws NotFoundException when the picture holds no code, so the test fails there.
        return new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
    }
}
