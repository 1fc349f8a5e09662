package backend;

import static com.zennono.hula.core.api2.Calls.call;
import static com.zennono.hula.core.api2.Calls.logIn;
import static com.zennono.hula.core.api2.Calls.params;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.zennono.hula.JobsTest;
import com.zennono.hula.core.TestApp;
import com.zennono.hula.core.api2.API;
import com.zennono.hula.core.api2.Calls;
import com.zennono.hula.core.data.AddVoiceRoomMemberRespData;
import com.zennono.hula.core.data.CommonGeneralReqData;
import com.zennono.hula.core.data.CreateVoiceRoomRespData;
import com.zennono.hula.core.data.EnterVoiceRoomRespData;
import com.zennono.hula.core.data.EntryRespData;
import com.zennono.hula.core.data.GetRoomBasicListRespData;
import com.zennono.hula.core.data.GetVoiceRoomListRespData;
import com.zennono.hula.core.data.GetVoiceRoomMemberRespData;
import com.zennono.hula.core.data.ResultRespData;
import com.zennono.hula.core.data.VoiceRoomInfo;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Voice rooms through the app's own API, as VoiceLiveManager and the room screens send them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestApp.class)
public class RoomsTest extends JobsTest {

    @Test
    public void roomMadeAndEnteredByASecondUserWhoTakesASeat() {
        EntryRespData ann = Calls.user(server, "Ann");
        EntryRespData bob = Calls.user(server, "Bob");
        logIn(ann);
        int rid = create();

        logIn(bob);
        EnterVoiceRoomRespData entered = enter(rid);
        VoiceRoomInfo room = entered.getRoomInfo();
        assertEquals(rid, room.getRid());
        assertEquals((int) ann.getUid(), room.getOwner());
        // Role 0 for a visitor; the owner reads 1 on entering.
        assertEquals(0, room.getRole());
        // An empty seat is present as 0; the -1 default tells a missing key apart.
        assertEquals(0, entered.getSeatInfo().optInt("3", -1));
        assertTrue(seat(API.VOICE_ROOM_TAKE_SEAT, rid, 3));

        logIn(ann);
        entered = enter(rid);
        assertEquals(1, entered.getRoomInfo().getRole());
        assertEquals((int) bob.getUid(), entered.getSeatInfo().optInt("3"));
        GetVoiceRoomListRespData list = (GetVoiceRoomListRespData) call(r -> API.liveApi(r, API.GET_VOICE_ROOM_LIST,
                params()));
        // Ann and Bob both entered, so the room counts 2 people.
        assertEquals(2, list.getList().get(0).getPeople());
    }

    @Test
    public void seatsFollowTheMicSettingAndOnlyTheOwnerOrAdminsRuleTheRoom() {
        EntryRespData ann = Calls.user(server, "Ann");
        EntryRespData bob = Calls.user(server, "Bob");
        EntryRespData cid = Calls.user(server, "Cid");
        logIn(ann);
        int rid = create();
        // Ann already has a room, so a second is refused.
        assertFalse(((CreateVoiceRoomRespData) call(r -> API.liveApi(r, API.CREATE_VOICE_ROOM,
                params("decorId", 1)))).isResult());
        enter(rid);
        assertTrue(seat(API.VOICE_ROOM_TAKE_SEAT, rid, 1));
        // Under mic 4 Bob cannot take seat 2; after mic 1 he can, so seats follow this setting.
        assertTrue(update(rid, "mic", 4));
        logIn(cid);
        enter(rid);
        logIn(bob);
        // rid + 1 names no room: 1700.
        assertEquals(1700, call(r -> API.liveApi(r, API.ENTER_VOICE_ROOM, params("lrid", rid + 1))).getCode());
        enter(rid);
        assertFalse(seat(API.VOICE_ROOM_TAKE_SEAT, rid, 2));
        // Only the owner or an admin changes settings or kicks users out.
        assertFalse(update(rid, "mic", 1));
        assertFalse(rule(API.VOICE_ROOM_KICK_OUT_ROOM, rid, cid.getUid()));

        logIn(ann);
        assertTrue(update(rid, "mic", 1));
        logIn(bob);
        // Seat 1 is Ann's already.
        assertFalse(seat(API.VOICE_ROOM_TAKE_SEAT, rid, 1));
        assertTrue(seat(API.VOICE_ROOM_TAKE_SEAT, rid, 2));

        logIn(ann);
        // Blacklisting Bob also empties his seat: seat 2 reads 0 below.
        assertTrue(call(r -> API.liveApi(r, API.UPDATE_VOICE_ROOM_BLACK_LIST, params("lrid", rid, "uid", bob.getUid(),
                "state", 1))).isSuccess());
        assertTrue(rule(API.VOICE_ROOM_KICK_OUT_ROOM, rid, cid.getUid()));
        assertEquals(0, enter(rid).getSeatInfo().optInt("2"));
        logIn(bob);
        // A blacklisted user still enters but is marked unwelcome and cannot sit.
        assertTrue(enter(rid).isUnwelcome());
        assertFalse(seat(API.VOICE_ROOM_TAKE_SEAT, rid, 2));
        GetRoomBasicListRespData basic = (GetRoomBasicListRespData) call(r -> API.liveApi(r,
                API.GET_VOICE_ROOM_BASIC_LIST, params("rid", new JSONArray().put(rid))));
        // Three users entered and Cid was kicked out, leaving 2.
        assertEquals(2, basic.getRoomList().get(0).getPeople());
    }

    @Test
    public void membersJoinAndTheOwnerGivesThemRolesThatAdminsCannotTouch() {
        EntryRespData ann = Calls.user(server, "Ann");
        EntryRespData bob = Calls.user(server, "Bob");
        EntryRespData cid = Calls.user(server, "Cid");
        logIn(ann);
        int rid = create();
        assertTrue(update(rid, "fee", 5));
        logIn(bob);
        // With a fee of 5 joining is refused with 1803; with the fee back at 0 both Bob and Cid
        // join.
        assertEquals(1803, call(r -> API.liveApi(r, API.ADD_VOICE_ROOM_MEMBER, params("lrid", rid))).getCode());
        logIn(ann);
        assertTrue(update(rid, "fee", 0));
        for (EntryRespData user : new EntryRespData[]{bob, cid}) {
            logIn(user);
            assertTrue(((AddVoiceRoomMemberRespData) call(r -> API.liveApi(r, API.ADD_VOICE_ROOM_MEMBER,
                    params("lrid", rid)))).isResult());
        }

        logIn(bob);
        // Bob is still a plain member, so he cannot give roles.
        assertFalse(rule(API.UPDATE_VOICE_ROOM_MEMBER, rid, cid.getUid(), "role", 2));
        logIn(ann);
        assertTrue(rule(API.UPDATE_VOICE_ROOM_MEMBER, rid, bob.getUid(), "role", 2));
        // Owner 1, admin 2, member 4, in the order the uids are asked.
        assertEquals("[1, 2, 4]", roles(rid, ann.getUid(), bob.getUid(), cid.getUid()));
        logIn(bob);
        // An admin cannot remove the owner but can remove a plain member.
        assertFalse(rule(API.DELETE_VOICE_ROOM_MEMBER, rid, ann.getUid()));
        assertTrue(rule(API.DELETE_VOICE_ROOM_MEMBER, rid, cid.getUid()));
        logIn(cid);
        assertFalse(rule(API.DELETE_VOICE_ROOM_MEMBER, rid, bob.getUid()));
        // Cid, removed, reads role 0.
        assertEquals("[1, 2, 0]", roles(rid, ann.getUid(), bob.getUid(), cid.getUid()));
    }

    private static int create() {
        CreateVoiceRoomRespData created = (CreateVoiceRoomRespData) call(r -> API.liveApi(r, API.CREATE_VOICE_ROOM,
                params("type", 1, "subclass", 0, "language", "en", "code", "us", "screen", 1, "privacy", 1,
                        "decorId", 1)));
        assertTrue(created.isResult());
        return created.getRid();
    }

    private static EnterVoiceRoomRespData enter(int rid) {
        EnterVoiceRoomRespData entered = (EnterVoiceRoomRespData) call(r -> API.liveApi(r, API.ENTER_VOICE_ROOM,
                params("lrid", rid)));
        assertTrue(entered.isSuccess());
        return entered;
    }

    /**
     * header picks the seat operation.
     */
    private static boolean seat(byte header, int rid, int index) {
        return ((ResultRespData) call(r -> API.liveApi(r, header, params("lrid", rid, "index", index)))).isResult();
    }

    private static boolean update(int rid, String key, Object value) {
        return ((ResultRespData) call(r -> API.liveApi(r, API.UPDATE_VOICE_ROOM_SETTING, params("lrid", rid, key, value))))
                .isResult();
    }

    /**
     * more holds key, value pairs added to the request; an odd count would throw on more[i + 1].
     */
    private static boolean rule(byte header, int rid, int uid, Object... more) {
        CommonGeneralReqData data = params("lrid", rid, "uid", uid);
        for (int i = 0; i < more.length; i += 2) {
            data.put((String) more[i], more[i + 1]);
        }
        return ((ResultRespData) call(r -> API.liveApi(r, header, data))).isResult();
    }

    private static String roles(int rid, int... uids) {
        JSONArray ids = new JSONArray();
        for (int uid : uids) {
            ids.put(uid);
        }
        GetVoiceRoomMemberRespData members = (GetVoiceRoomMemberRespData) call(r -> API.liveApi(r,
                API.GET_VOICE_ROOM_MEMBER, params("lrid", rid, "uid", ids)));
        StringBuilder roles = new StringBuilder();
        // Joins the roles with ", " in the reply's order.
        members.getList().forEach(member -> roles.append(roles.length() == 0 ? "" : ", ").append(member.getRole()));
        return "[" + roles + "]";
    }
}
