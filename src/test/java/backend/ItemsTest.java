package backend;

import static com.zennono.hula.core.api2.Calls.await;
import static com.zennono.hula.core.api2.Calls.call;
import static com.zennono.hula.core.api2.Calls.logIn;
import static com.zennono.hula.core.api2.Calls.params;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.zennono.hula.JobsTest;
import com.zennono.hula.core.api2.API;
import com.zennono.hula.core.api2.Calls;
import com.zennono.hula.core.data.CreateVoiceRoomRespData;
import com.zennono.hula.core.data.EntryRespData;
import com.zennono.hula.core.data.GetGiftRecordRespData;
import com.zennono.hula.core.data.GetProfitRespData;
import com.zennono.hula.core.data.GetRankingListRespData;
import com.zennono.hula.core.data.GetRankingListRespData2;
import com.zennono.hula.core.data.GiftRecordData;
import com.zennono.hula.core.data.GiveItemRespData;
import com.zennono.hula.core.db.model.IMMessage;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Gifts through the app's own API, as SendGiftActivity and VoiceLiveManager give them; the giver
 * earns the gold to pay with by signing in. The rose costs 50 gold and brings 5 charm.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = RecordingApp.class)
public class ItemsTest extends JobsTest {

    private static final int ROSE = 2;


    /**
     * MESSAGES is static and outlives each test, so it is emptied first; the awaits below then
     * count only this test's messages.
     */
    @Before
    public void forgetMessages() {
        RecordingApp.MESSAGES.clear();
    }

    @Test
    public void giftLowersTheGiversGoldAndShowsInTheReceiversRecord() {
        EntryRespData ann = Calls.user(server, "Ann");
        EntryRespData bob = Calls.user(server, "Bob");
        logIn(ann);
        // Signing in is what gives Ann the gold to pay with: 100, as the refusals test shows left
        // whole.
        call(r -> API.userApi(r, API.USER_SIGN_IN, params()));
        GiveItemRespData given = give(bob.getUid(), ROSE, 1, 8, 1);
        assertTrue(given.isResult());
        // 100 gold from signing in less one 50-gold rose leaves 50; the reply and a fresh currency
        // read must agree.
        assertEquals(50, given.getGold());
        assertEquals(50, Calls.currency().getGold());

        logIn(bob);
        GetGiftRecordRespData record = (GetGiftRecordRespData) call(r -> API.userApi(r, API.GET_GIFT_RECORD, params()));
        assertEquals(1, record.getCount());
        GiftRecordData gift = record.getList().get(0);
        assertEquals((int) ann.getUid(), gift.getUid());
        assertEquals(ROSE, gift.getIid());
        // Hits is the charm the gift brought: one rose, 5.
        assertEquals(5, gift.getHits());
        GetRankingListRespData givers = (GetRankingListRespData) call(r -> API.userApi(r, API.GET_GIFT_FRIEND_LIST,
                params("uid", bob.getUid(), "type", 0)));
        assertEquals((int) ann.getUid(), givers.getList().get(0).getUid());
    }

    @Test
    public void aGiftIsRefusedForAnUnknownItemOrReceiverOneselfOrAShortBalance() {
        EntryRespData ann = Calls.user(server, "Ann");
        EntryRespData bob = Calls.user(server, "Bob");
        logIn(ann);
        call(r -> API.userApi(r, API.USER_SIGN_IN, params()));
        // Item 99 is no item here; every refused gift must leave the 100 gold whole, as checked at
        // the end.
        assertEquals(1802, give(bob.getUid(), 99, 1, 8, 1).getCode());
        // No user has Bob's uid plus 100 in this test.
        assertEquals(1009, give(bob.getUid() + 100, ROSE, 1, 8, 1).getCode());
        assertEquals(1800, give(ann.getUid(), ROSE, 1, 8, 1).getCode());
        // A count of 0 is refused with the same code as giving to oneself.
        assertEquals(1800, give(bob.getUid(), ROSE, 0, 8, 1).getCode());
        // Three roses cost 150 gold against the 100 Ann has.
        assertEquals(1803, give(bob.getUid(), ROSE, 3, 8, 1).getCode());
        assertEquals(100, Calls.currency().getGold());
    }

    @Test
    public void aGiftInARoomReachesTheUsersInRoomsAndCountsForTheRoom() throws Exception {
        EntryRespData ann = Calls.user(server, "Ann");
        EntryRespData bob = Calls.user(server, "Bob");
        logIn(bob);
        // Bob's channel is connected before any gift, as the barrage below is awaited on the
        // channel.
        Calls.connect();
        int rid = ((CreateVoiceRoomRespData) call(r -> API.liveApi(r, API.CREATE_VOICE_ROOM, params("decorId", 1))))
                .getRid();
        call(r -> API.liveApi(r, API.ENTER_VOICE_ROOM, params("lrid", rid)));

        logIn(ann);
        call(r -> API.userApi(r, API.USER_SIGN_IN, params()));
        // The only room made here is rid, so rid + 1 names none; 1700 is also what entering an
        // unknown room gets.
        assertEquals(1700, give(bob.getUid(), ROSE, 1, 3, rid + 1).getCode());
        assertTrue(give(bob.getUid(), ROSE, 2, 3, rid).isResult());
        // The message comes over the channel apart from the call's reply, so it is awaited;
        // exactly one, as the refused gift sent none.
        await(() -> RecordingApp.MESSAGES.size() == 1);
        IMMessage barrage = RecordingApp.MESSAGES.get(0);
        assertEquals(3, barrage.getMsgType());
        assertEquals(11, barrage.getToType());
        JSONObject extend = new JSONObject(barrage.getExtend());
        assertEquals((int) ann.getUid(), extend.getInt("uid"));
        assertEquals(rid, extend.getInt("lrid"));
        // count is the number of roses in this one gift, 2.
        assertEquals(2, extend.getInt("count"));
        GetRankingListRespData2 ranking = (GetRankingListRespData2) call(r -> API.userApi(r,
                API.GET_LIVE_ROOM_RANKING_LIST, params("lrid", rid, "subclass", 5, "uid", bob.getUid())));
        // Two roses at 5 charm each make 10 for Bob in this room, which ranks him first.
        assertEquals(10, ranking.getTotal());
        assertEquals(1, ranking.getRank());

        logIn(bob);
        GetProfitRespData profit = (GetProfitRespData) call(r -> API.userApi(r, API.GET_USER_PROFIT, params()));
        // The same 10 charm shows as Bob's room profit today and his profit this month.
        assertEquals(10, profit.getRoomToday());
        assertEquals(10, profit.getUserThisMonth());
    }

    /**
     * With conType 3, typeArg carries the room id, as the room test gives it.
     */
    private static GiveItemRespData give(int uid, int iid, int count, int conType, int typeArg) {
        return (GiveItemRespData) call(r -> API.userApi(r, API.GIVE_USER_ITEM,
                params("uid", uid, "iid", iid, "count", count, "conType", conType, "typeArg", typeArg)));
    }
}
