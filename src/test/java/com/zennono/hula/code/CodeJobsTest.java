package com.zennono.hula.code;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.zennono.hula.JobsTest;
import com.zennono.hula.app.EntryJobsTest;
import com.zennono.hula.code.utils.QRDataUtils;
import com.zennono.hula.core.AppData;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The QR code jobs, as a new user does them: the app from its manifest, registered through the
 * entry screens against the stand-in server, then the code screens. Codes are drawn onto a canvas,
 * so the graphics are Robolectric's native ones.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CodeJobsTest extends JobsTest {

    private static long sMobile = 5552100;

    @Test
    public void myQrCodeCarriesMyUserId() throws Exception {
        screens = EntryJobsTest.registerByPhone(server, String.valueOf(++sMobile));
        int uid = AppData.getUid();
        screens.start(new Intent("com.zennono.hula.action.QRCodeActivity").putExtra("uid", uid));
        assertEquals(screens.describe(), "QRCodeActivity", screens.topName());

        Map<String, String> code = QRDataUtils.decipher(decode(shownCode()));
        assertEquals("1", code.get("type"));
        assertEquals(String.valueOf(uid), code.get("uid"));
    }

    @Test
    public void scanningMySavedCodeFromTheAlbumOpensMyHomePage() throws Exception {
        screens = EntryJobsTest.registerByPhone(server, String.valueOf(++sMobile));
        int uid = AppData.getUid();
        screens.start(new Intent("com.zennono.hula.action.QRCodeActivity").putExtra("uid", uid));
        screens.click("qr_code_save_tv").back();

        // add a friend by scanning: the code is taken from the album, where it was saved
        screens.start(new Intent("com.zennono.hula.action.AddFriendActivity"));
        screens.click("add_friend_by_scan_code_view");
        assertEquals(screens.describe(), "CaptureActivity", screens.topName());
        screens.click("custom_actionbar_menu_tv");
        assertEquals(screens.describe(), "MediaGalleryActivity", screens.topName());
        screens.clickRow("media_gallery_grid_view", 0);

        // the home page screen is another module's and not built yet: the app asks for it
        assertEquals(screens.describe(), "AddFriendActivity", screens.topName());
        Intent home = screens.outside();
        assertEquals("com.zennono.hula.action.HomePageActivity", home.getAction());
        assertEquals(uid, home.getIntExtra("uid", 0));
    }

    private Bitmap shownCode() {
        ImageView image = (ImageView) screens.view("qr_code_image_iv");
        assertNotNull(screens.describe(), image.getDrawable());
        return ((BitmapDrawable) image.getDrawable()).getBitmap();
    }


    /** Reads a code as any scanner would, with zxing. */
    static String decode(Bitmap bitmap) throws Exception {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        RGBLuminanceSource source = new RGBLuminanceSource(width, height, pixels);
        return new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
    }
}
