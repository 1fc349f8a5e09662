package com.zennono.hula.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;

import com.zennono.hula.Screens;
import com.zennono.hula.app.EntryJobsTest;
import com.zennono.hula.core.AppData;
import com.zennono.hula.core.db.mgt.IMMessageDBManager;
import com.zennono.hula.core.db.model.IMMessage;
import com.zennono.hula.smilies.R;
import com.zennono.hula.smilies.view.StickerSpan;

import backend.BackendServer;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/**
 * The chat's jobs that one user does alone, in a chat room opened as the app opens it (by its
 * action, with the chat's id and type), against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatJobsTest {

    private static BackendServer server;
    private static long sMobile = 5551200;
    private Screens screens;

    @BeforeClass
    public static void startServer() throws Exception {
        server = BackendServer.start(BackendServer.DEFAULT_PORT);
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @After
    public void closeScreens() {
        if (screens != null) {
            screens.closeAll();
        }
    }

    @Test
    public void smiliesPanelPutsAStaticSmileyInTheTextAndSendsACommonOne() throws Exception {
        openChat("1");
        screens.click("chat_smilies_switch_iv");
        View panel = screens.view("chat_room_smilie_list_view");
        assertEquals(View.VISIBLE, panel.getVisibility());

        // the first page holds the static smilies: the first one goes into the text as its image
        clickCell(7, 0);
        EditText input = (EditText) screens.view("chat_message_input_et");
        assertEquals("[smile]", input.getText().toString());
        Spanned text = input.getText();
        assertEquals(1, text.getSpans(0, text.length(), StickerSpan.class).length);

        // the static page's last cell deletes the whole code
        clickCell(7, 20);
        assertEquals("", input.getText().toString());

        // the common smilies' page sends its smiley as a message of its own
        screens.click("smilies_common_view");
        clickCell(4, 0);
        List<IMMessage> sent = IMMessageDBManager.getInstance().getPage(AppData.getUid(), "1", 10);
        assertEquals(1, sent.size());
        // a smiley message (content type 15) names its smiley, which its row draws from the assets
        assertEquals(15, sent.get(0).getContentType());
        assertEquals("hi", sent.get(0).getUrl());
        assertEquals(1, ((RecyclerView) screens.view("chat_room_message_list_rv")).getAdapter().getItemCount());
    }

    @Test
    public void draftIsKeptWhenLeavingTheChat() throws Exception {
        openChat("1");
        screens.type("chat_message_input_et", "see you later");
        screens.click("custom_actionbar_home_iv");
        screens.start(chatIntent("1"));
        assertEquals("ChatRoomActivity", screens.topName());
        assertEquals("see you later", ((EditText) screens.view("chat_message_input_et")).getText().toString());
    }

    @Test
    public void emptyTextCannotBeSent() throws Exception {
        openChat("1");
        screens.type("chat_message_input_et", "   ");
        assertEquals(View.GONE, screens.view("chat_message_send_tv").getVisibility());
        screens.type("chat_message_input_et", "hello");
        assertEquals(View.VISIBLE, screens.view("chat_message_send_tv").getVisibility());
        screens.click("chat_message_send_tv");
        List<IMMessage> sent = IMMessageDBManager.getInstance().getPage(AppData.getUid(), "1", 10);
        assertEquals(1, sent.size());
        assertEquals("hello", sent.get(0).getContent());
        assertTrue(((EditText) screens.view("chat_message_input_et")).getText().toString().isEmpty());
    }

    private void openChat(String chatId) throws Exception {
        screens = EntryJobsTest.registerByPhone(server, String.valueOf(++sMobile));
        screens.start(chatIntent(chatId));
        assertEquals(screens.describe(), "ChatRoomActivity", screens.topName());
    }

    private static Intent chatIntent(String chatId) {
        return new Intent("com.zennono.hula.action.ChatRoomActivity")
                .putExtra("chat_id", chatId).putExtra("chat_type", 1);
    }

    /** Taps a cell of the smilies page with that many columns (7 static, 4 common). */
    private void clickCell(int columns, int cell) {
        ViewPager pager = (ViewPager) screens.view("smilies_list_vp");
        for (int i = 0; i < pager.getChildCount(); i++) {
            GridView grid = pager.getChildAt(i).findViewById(R.id.smilies_page_gv);
            if (grid.getNumColumns() == columns) {
                grid.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.AT_MOST));
                grid.layout(0, 0, 720, 2000);
                grid.getChildAt(cell).performClick();
                screens.settle();
                return;
            }
        }
        throw new AssertionError("no smilies page of " + columns + " columns");
    }
}
