package com.zennono.hula.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.app.AlertDialog;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;

import com.zennono.hula.Screens;
import com.zennono.hula.app.EntryJobsTest;
import com.zennono.hula.core.AppData;
import com.zennono.hula.core.db.mgt.ChatSettingDBManager;
import com.zennono.hula.core.db.mgt.IMMessageDBManager;
import com.zennono.hula.core.db.model.IMMessage;
import com.zennono.hula.core.tools.Prefs;
import com.zennono.hula.smilies.R;
import com.zennono.hula.smilies.view.StickerSpan;

import backend.BackendServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.concurrent.TimeUnit;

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
        // One server for the whole class; each test registers its own user on it.
        server = BackendServer.start(BackendServer.DEFAULT_PORT);
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @After
    public void closeScreens() {
        // A test that failed before opening a chat leaves screens null.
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
        // The text holds the smiley's code, drawn by one StickerSpan.
        assertEquals("[smile]", input.getText().toString());
        Spanned text = input.getText();
        assertEquals(1, text.getSpans(0, text.length(), StickerSpan.class).length);

        // the static page's last cell deletes the whole code
        clickCell(7, 20);
        // One tap removes the whole code, not a single character.
        assertEquals("", input.getText().toString());

        // the common smilies' page sends its smiley as a message of its own
        screens.click("smilies_common_view");
        clickCell(4, 0);
        // Newest first, at most ten of this user's messages in chat "1".
        List<IMMessage> sent = IMMessageDBManager.getInstance().getPage(AppData.getUid(), "1", 10);
        assertEquals(1, sent.size());
        // a smiley message (content type 15) names its smiley, which its row draws from the assets
        assertEquals(15, sent.get(0).getContentType());
        assertEquals("hi", sent.get(0).getUrl());
        // One row, the smiley; no other message was sent.
        assertEquals(1, ((RecyclerView) screens.view("chat_room_message_list_rv")).getAdapter().getItemCount());
    }

    @Test
    public void draftIsKeptWhenLeavingTheChat() throws Exception {
        openChat("1");
        screens.type("chat_message_input_et", "see you later");
        screens.click("custom_actionbar_home_iv");
        screens.start(chatIntent("1"));
        assertEquals("ChatRoomActivity", screens.topName());
        // The same intent reopens the chat, and the text typed before leaving is back.
        assertEquals("see you later", ((EditText) screens.view("chat_message_input_et")).getText().toString());
    }

    @Test
    public void emptyTextCannotBeSent() throws Exception {
        openChat("1");
        screens.type("chat_message_input_et", "   ");
        // Text of spaces alone keeps the send button hidden.
        assertEquals(View.GONE, screens.view("chat_message_send_tv").getVisibility());
        screens.type("chat_message_input_et", "hello");
        assertEquals(View.VISIBLE, screens.view("chat_message_send_tv").getVisibility());
        screens.click("chat_message_send_tv");
        List<IMMessage> sent = IMMessageDBManager.getInstance().getPage(AppData.getUid(), "1", 10);
        assertEquals(1, sent.size());
        assertEquals("hello", sent.get(0).getContent());
        // The input is emptied after a send.
        assertTrue(((EditText) screens.view("chat_message_input_et")).getText().toString().isEmpty());
    }

    @Test
    public void recordSearchFromChatInfoFindsASentMessageAndOpensTheChatAtIt() throws Exception {
        openChat("1");
        send("hello there");
        // A second message within half a second is refused, so the clock is moved on between
        // sends.
        waitASecond();
        send("goodbye");
        // The page is newest first, so get(1) is "hello there".
        String moId = IMMessageDBManager.getInstance().getPage(AppData.getUid(), "1", 10).get(1).getMoid();

        screens.click("custom_actionbar_menu_iv");
        assertEquals(screens.describe(), "ChatInfoActivity", screens.topName());
        screens.click("chat_info_find_record_rl");
        assertEquals(screens.describe(), "ChatRecordSearchActivity", screens.topName());
        // Upper case still finds "hello there": the search ignores case.
        screens.type("chat_record_search_input_et", "HELLO");
        RecyclerView list = (RecyclerView) screens.view("chat_record_search_list_rv");
        // One row: "goodbye" does not match.
        assertEquals(1, list.getAdapter().getItemCount());
        screens.type("chat_record_search_input_et", "nothing like it");
        assertEquals(View.VISIBLE, screens.view("chat_record_search_empty_tv").getVisibility());

        screens.type("chat_record_search_input_et", "hello");
        // RecyclerView rows exist only after layout; without measure and layout the view holder at
        // position 0 would be null.
        list.measure(0, 0);
        list.layout(0, 0, 720, 1280);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        screens.settle();
        assertEquals(screens.describe(), "ChatRoomActivity", screens.topName());
        // The chat reopens with the found message's id in the "id" extra.
        assertEquals(moId, screens.top().getIntent().getStringExtra("id"));
    }

    @Test
    public void clearingTheRecordsFromChatInfoEmptiesTheChat() throws Exception {
        openChat("1");
        send("hello there");
        screens.click("custom_actionbar_menu_iv").click("chat_info_clear_record_rl");
        ((AlertDialog) screens.dialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        screens.settle();
        assertTrue(IMMessageDBManager.getInstance().getPage(AppData.getUid(), "1", 10).isEmpty());
        screens.click("custom_actionbar_home_iv");
        assertEquals(screens.describe(), "ChatRoomActivity", screens.topName());
        assertEquals(0, ((RecyclerView) screens.view("chat_room_message_list_rv")).getAdapter().getItemCount());
    }

    @Test
    public void aBackgroundPickedInChatInfoIsThatChatsOwn() throws Exception {
        openChat("1");
        ImageView background = (ImageView) screens.view("chat_room_background_iv");
        // With no background the drawable holds a null bitmap.
        assertNull(((BitmapDrawable) background.getDrawable()).getBitmap());
        screens.click("custom_actionbar_menu_iv").click("chat_info_set_background_rl")
                .click("setting_chat_back_select_background_rl").clickRow("setting_select_chat_background_gv", 2);
        // Two backs close the picker screens; home leaves the chat's info screen.
        screens.back().back().click("custom_actionbar_home_iv");
        assertEquals(screens.describe(), "ChatRoomActivity", screens.topName());
        // The same view, taken before leaving, now holds a bitmap: the chat room was not
        // recreated.
        assertNotNull(((BitmapDrawable) background.getDrawable()).getBitmap());
        // The chat's setting is JSON whose "value" is the grid row picked.
        assertEquals(2, new JSONObject(ChatSettingDBManager.getInstance().getBackground(AppData.getUid(), "1")).getInt("value"));
        // the other chats keep the global one (none)
        assertTrue(Prefs.getChatGlobalBackground().isEmpty());
    }

    @Test
    public void aSecondMessageWithinHalfASecondIsRefusedWithATip() throws Exception {
        openChat("1");
        send("one");
        // Sent straight after "one", so it is refused.
        send("two");
        assertEquals(1, IMMessageDBManager.getInstance().getPage(AppData.getUid(), "1", 10).size());
        assertEquals(RuntimeEnvironment.getApplication().getString(
                com.zennono.hula.message.R.string.chat_often_limit_tip), ShadowToast.getTextOfLatestToast());
        // One second passes, more than the half second that refused "two".
        waitASecond();
        send("three");
        // Newest first, so "three" is at index 0.
        assertEquals("three", IMMessageDBManager.getInstance().getPage(AppData.getUid(), "1", 10).get(0).getContent());
    }

    /** The user pauses before the next step. */
    private void waitASecond() {
        // Moves the main looper's clock on by a second and runs what falls due.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    private void send(String text) {
        screens.type("chat_message_input_et", text).click("chat_message_send_tv");
    }

    private void openChat(String chatId) throws Exception {
        screens = EntryJobsTest.registerByPhone(server, String.valueOf(++sMobile));
        screens.start(chatIntent(chatId));
        assertEquals(screens.describe(), "ChatRoomActivity", screens.topName());
    }

    private static Intent chatIntent(String chatId) {
        // The chat is opened by its action, with the chat's id and type 1.
        return new Intent("com.zennono.hula.action.ChatRoomActivity")
                .putExtra("chat_id", chatId).putExtra("chat_type", 1);
    }

    /** Taps a cell of the smilies page with that many columns (7 static, 4 common). */
    private void clickCell(int columns, int cell) {
        ViewPager pager = (ViewPager) screens.view("smilies_list_vp");
        // Only pages the ViewPager has already created are its children; a page not yet built is
        // not found and the loop falls through to the error.
        for (int i = 0; i < pager.getChildCount(); i++) {
            GridView grid = pager.getChildAt(i).findViewById(R.id.smilies_page_gv);
            if (grid.getNumColumns() == columns) {
                // A GridView creates cells only in layout: exact width 720 and at most 2000 high,
                // so every cell of a page fits and gets a child view.
                grid.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.AT_MOST));
                grid.layout(0, 0, 720, 2000);
                // The cell index is a child index, valid only while all the page's cells are laid
                // out at once.
                grid.getChildAt(cell).performClick();
                screens.settle();
                return;
            }
        }
        throw new AssertionError("no smilies page of " + columns + " columns");
    }
}
