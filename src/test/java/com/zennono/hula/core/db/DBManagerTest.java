package com.zennono.hula.core.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.zennono.hula.core.AppData;
import com.zennono.hula.core.TestApp;
import com.zennono.hula.core.cache.UserObject;
import com.zennono.hula.core.data.FriendData;
import com.zennono.hula.core.db.mgt.AccountDBManager;
import com.zennono.hula.core.db.mgt.FriendDBManager;
import com.zennono.hula.core.db.mgt.GameDBManager;
import com.zennono.hula.core.db.mgt.IMMessageDBManager;
import com.zennono.hula.core.db.model.Account;
import com.zennono.hula.core.db.model.Game;
import com.zennono.hula.core.db.model.IMExtendA;
import com.zennono.hula.core.db.model.IMMessage;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.Collections;

/**
 * The DB managers on the database DBHelper creates (through the SQLCipher stand-in), called as the
 * app calls them: rows are kept per logged-in user and read back as they were written.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestApp.class)
public class DBManagerTest {
    private static final int UID = 7;
    private static final int OTHER_UID = 8;

    private static FriendData friend(int uid, String remark) throws JSONException {
        return new FriendData(new JSONObject().put("uid", uid).put("remark", remark));
    }

    @Test
    public void loginsKeepTheThreeLatestAccountsAndLogoutLeavesNoneLoggedIn() throws JSONException {
        AccountDBManager accounts = AccountDBManager.getInstance();
        accounts.clearAll();
        for (int uid = 1; uid <= 4; uid++) {
            // as EntryManager stores an account once the server accepts it
            Account account = new Account();
            account.setUid(uid);
            account.setSid("sid" + uid);
            account.setAccount("1380000000" + uid);
            account.setLoginKey("key" + uid);
            account.setLoginState(Account.STATE_LOGIN);
            account.setLoginTime(uid * 1000L);
            AppData.onLogin(uid, "sid" + uid, account, new UserObject(new JSONObject().put("uid", uid)));
        }

        assertEquals(3, accounts.getAccountCount());
        assertEquals(2, accounts.getFirstId());
        Account current = accounts.getAccountInfo();
        assertEquals("13800000004 key4 sid4", current.getAccount() + " " + current.getLoginKey()
                + " " + current.getSid());

        AppData.onLogout();
        assertNull(accounts.getAccountInfo());
        assertTrue(accounts.existsAccount());
    }

    @Test
    public void chatMessageIsStoredOnceAndReadBackWithTheExtendOfItsType() throws JSONException {
        IMMessageDBManager messages = IMMessageDBManager.getInstance();
        messages.clearAll();
        // a gift in a group chat, as the socket hands it to the IM channel handler
        IMMessage gift = new IMMessage(new JSONObject().put("chatId", "g1").put("fromType", 1)
                .put("from", 9).put("toType", 2).put("to", "g1").put("contentType", 17)
                .put("content", "gift").put("moid", "m1").put("time", 1000L)
                .put("extend", "{\"alias\":\"Ann\",\"int0\":5,\"int1\":42,\"int2\":3}"));
        messages.insert(UID, gift);
        gift.setContent("changed");
        messages.insert(UID, gift);

        IMMessage stored = messages.getItem(UID, "m1");
        assertEquals("gift", stored.getContent());
        assertEquals(1000L, stored.getTime());
        assertFalse(stored.isRead());
        IMExtendA extend = (IMExtendA) stored.getIMExtend();
        assertEquals("Ann 5 42 3", extend.getAlias() + " " + extend.getInt0() + " "
                + extend.getInt1() + " " + extend.getInt2());
        assertNull(messages.getItem(OTHER_UID, "m1"));

        messages.updateRead(UID, "m1", true);
        assertTrue(messages.getItem(UID, "m1").isRead());
    }

    @Test
    public void friendListSyncKeepsRemarksPerUser() throws JSONException {
        FriendDBManager friends = FriendDBManager.getInstance();
        friends.clearAll();
        friends.insertList(UID, Arrays.asList(friend(9, "Bob"), friend(10, "")));
        friends.insertList(OTHER_UID, Collections.singletonList(friend(11, "Cid")));
        // the next sync drops a friend who left and renames another
        friends.deleteList(UID, Collections.singletonList(10));
        friends.insertList(UID, Collections.singletonList(friend(9, "Bobby")));
        // an accepted application adds a friend; tryInsert keeps the stored remark
        friends.insertOrReplace(UID, 12, "Dan");
        friends.tryInsert(UID, 12);

        assertEquals(Arrays.asList(9, 12), friends.getFriendList(UID));
        assertEquals("Bobby", friends.getRemark(UID, 9));
        assertEquals("Dan", friends.getRemark(UID, 12));
        assertFalse(friends.isFriend(UID, 11));
        assertTrue(friends.isFriend(OTHER_UID, 11));

        friends.clearCache(UID);
        assertFalse(friends.isFriend(OTHER_UID, 11));
        assertTrue(friends.isFriend(UID, 9));
    }

    @Test
    public void aGameListThatFailsPartwayIsNotStoredInPart() {
        // as GamePageFragment2 stores the lobby's list; game_id is the key, so the repeat fails
        GameDBManager games = GameDBManager.getInstance();
        games.clearAll();
        Game[] list = new Game[3];
        for (int i = 0; i < list.length; i++) {
            list[i] = new Game();
            list[i].setGameId(i == 2 ? 1 : i + 1);
        }
        games.insertList(Arrays.asList(list));

        assertNull(games.getItem(1));
    }
}
