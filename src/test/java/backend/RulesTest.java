package backend;

import static com.zennono.hula.core.api2.Calls.params;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.zennono.hula.JobsTest;
import com.zennono.hula.Peer;
import com.zennono.hula.core.Server;
import com.zennono.hula.core.TestApp;
import com.zennono.hula.core.api2.API;
import com.zennono.hula.core.data.CheckBlacklistRespData;
import com.zennono.hula.core.data.CreateGroupRespData;
import com.zennono.hula.core.data.GeneralReqData;
import com.zennono.hula.core.data.GetFansListRespData;
import com.zennono.hula.core.data.GetMessageListRespData;
import com.zennono.hula.core.data.GetNearbyPeopleRespData;
import com.zennono.hula.core.data.GetSelectedPeopleRespData;
import com.zennono.hula.core.data.GetUserDetailsInfoRespData;
import com.zennono.hula.core.data.GetUserSocialRespData;
import com.zennono.hula.core.data.NearbyUserData;
import com.zennono.hula.core.data.SearchRespData;
import com.zennono.hula.core.data.SelectedUserData;
import com.zennono.hula.core.db.model.IMExtendF;
import com.zennono.hula.core.db.model.IMMessage;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The rules the stand-in server keeps for friends, people, groups and messages, and what it
 * refuses, seen by users of the app's request and reply classes (Peers).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestApp.class)
public class RulesTest extends JobsTest {

    private static long sMobile = 5553000;

    @Test
    public void friendRequestsAreRefusedToOneselfStrangersFriendsAndBlockedUsers() {
        Peer ann = peer("Ann", 2);
        Peer bea = peer("Bea", 2);
        Peer cat = peer("Cat", 2);
        assertEquals(1117, ann.apply(ann.uid(), "me").getCode());
        assertEquals(1118, ann.apply(99_999, "nobody").getCode());
        // nothing to accept before a request
        assertEquals(1121, ann.accept(bea.uid()).getCode());
        befriend(ann, bea);
        assertEquals(1119, ann.apply(bea.uid(), "again").getCode());
        assertEquals(1121, bea.accept(ann.uid()).getCode());

        assertEquals(1000, code(cat, API.ADD_BLACK_LIST, "uid", ann.uid()));
        assertEquals(1124, code(cat, API.ADD_BLACK_LIST, "uid", ann.uid()));
        // either side of a block refuses both ways
        assertEquals(1122, ann.apply(cat.uid(), "hi").getCode());
        assertEquals(1122, cat.apply(ann.uid(), "hi").getCode());
        assertEquals(1122, ann.say(String.valueOf(cat.uid()), 1, "hi"));
        CheckBlacklistRespData check = (CheckBlacklistRespData) ann.call(Server.getUserUrl(), API.CHECK_BLACKLIST,
                params("uid", new JSONArray(List.of(bea.uid(), cat.uid()))));
        assertTrue(check.getArray().get(cat.uid()));
        assertFalse(check.getArray().get(bea.uid()));

        assertEquals(1000, code(cat, API.REMOVE_BLACK_LIST, "uid", ann.uid()));
        assertEquals(1000, ann.say(String.valueOf(cat.uid()), 1, "hi again"));
        assertEquals("hi again", cat.receive().getContent());
    }

    @Test
    public void deletingAFriendEndsTheFriendshipForBoth() {
        Peer ann = peer("Ann", 2);
        Peer bea = peer("Bea", 2);
        befriend(ann, bea);
        assertTrue(details(ann, bea).isFriend());
        assertEquals(1125, code(ann, API.UPDATE_FRIEND_INFO, "fuid", 99_999, "remark", "x"));
        assertEquals(1000, code(bea, API.DELETE_FRIEND, "uid", ann.uid()));
        assertEquals(List.of(), ann.friends());
        assertEquals(List.of(), bea.friends());
        assertFalse(details(ann, bea).isFriend());
        assertEquals(1125, code(ann, API.DELETE_FRIEND, "uid", bea.uid()));
    }

    @Test
    public void followingAgainStopsFollowingAndTheCountsFollow() {
        Peer ann = peer("Ann", 2);
        Peer bea = peer("Bea", 2);
        assertEquals(1116, code(ann, API.FOLLOW_USER, "uid", ann.uid()));
        assertEquals(1000, code(ann, API.FOLLOW_USER, "uid", bea.uid()));
        assertEquals(1, social(bea, bea).getFollower());
        assertEquals(1, social(bea, ann).getFollow());
        assertEquals(1, details(ann, bea).getUserModel().getFollow());
        GetFansListRespData fans = (GetFansListRespData) bea.call(Server.getUserUrl(), API.GET_FANS_LIST,
                GeneralReqData.newInstance());
        assertEquals(List.of(ann.uid()), fans.getList());
        SearchRespData found = (SearchRespData) bea.call(Server.getSearchUrl(), API.GLOBAL_SEARCH,
                params("type", 2, "keyword", "an"));
        assertEquals(ann.uid(), found.getList().get(0).getUid());

        assertEquals(1000, code(ann, API.FOLLOW_USER, "uid", bea.uid()));
        assertEquals(0, social(bea, bea).getFollower());
    }

    @Test
    public void nearbyPeopleAreTheUsersWhoSentALocationNearestFirst() {
        Peer ann = peer("Ann", 2);
        Peer paris = peer("Pia", 2);
        Peer near = peer("Nel", 2);
        peer("Noa", 2);
        locate(ann, 52.5200, 13.4050);
        locate(paris, 48.8566, 2.3522);
        locate(near, 52.5300, 13.4100);
        GetNearbyPeopleRespData nearby = (GetNearbyPeopleRespData) ann.call(Server.getLocationUrl(),
                API.GET_NEARBY_PEOPLE, params("lat", 52.5200, "lon", 13.4050));
        List<NearbyUserData> list = nearby.getList();
        assertEquals(2, list.size());
        assertEquals(near.uid(), list.get(0).getUid());
        assertEquals(paris.uid(), list.get(1).getUid());
        assertTrue(list.get(0).getDis() > 1000 && list.get(0).getDis() < 1500);
        assertTrue(nearby.isLastFlag());
    }

    @Test
    public void peopleOneMayKnowComeFromTheAddressBookAndFromMutualFriends() throws Exception {
        Peer ann = peer("Ann", 2);
        Peer inBook = peer("Bea", 2);
        Peer friend = peer("Cat", 2);
        Peer friendOfFriend = peer("Dee", 2);
        befriend(ann, friend);
        befriend(friend, friendOfFriend);
        assertEquals(1000, code(ann, API.IMPORT_CONTACT, "contact", new JSONObject().put(inBook.mobile(), "Bea")));
        GetSelectedPeopleRespData people = (GetSelectedPeopleRespData) ann.call(Server.getUserUrl(),
                API.GET_SELECTED_PEOPLE, GeneralReqData.newInstance());
        List<SelectedUserData> list = people.getList();
        assertEquals(2, list.size());
        assertEquals(inBook.uid(), list.get(0).getUid());
        assertEquals(2, list.get(0).getType());
        assertEquals(friendOfFriend.uid(), list.get(1).getUid());
        assertEquals(1, list.get(1).getType());
        assertEquals(1, list.get(1).getCount());
    }

    @Test
    public void onlyMembersUseTheGroupAndOnlyItsOwnerRemovesMembers() {
        Peer owner = peer("Ann", 2);
        Peer bea = peer("Bea", 2);
        Peer cat = peer("Cat", 2);
        Peer stranger = peer("Dee", 2);
        String gid = group(owner, bea, cat);
        assertEquals(1216, code(stranger, API.GET_GROUP_MEMBER_LIST, "gid", gid));
        assertEquals(1216, stranger.say(gid, 2, "let me in"));
        assertEquals(1206, code(owner, API.ADD_GROUP_MEMBER, "gid", gid, "member", json(owner.uid())));
        assertEquals(1212, code(owner, API.ADD_GROUP_MEMBER, "gid", gid, "member", json(bea.uid())));
        assertEquals(1203, code(bea, API.REMOVE_GROUP_MEMBER, "gid", gid, "member", json(cat.uid())));
        assertEquals(1208, code(owner, API.REMOVE_GROUP_MEMBER, "gid", gid, "member", json(owner.uid())));

        assertEquals(1000, code(owner, API.REMOVE_GROUP_MEMBER, "gid", gid, "member", json(cat.uid())));
        // the removed member is told so, the others see the member go
        assertEquals(2016, event(cat.receive()));
        assertEquals(2002, event(bea.receive()));
        assertEquals(1216, cat.say(gid, 2, "still here?"));
        assertEquals(1000, bea.say(gid, 2, "just us"));
        assertEquals("just us", owner.receive().getContent());
    }

    @Test
    public void ownerHandsTheGroupOnBeforeLeavingIt() {
        Peer owner = peer("Ann", 2);
        Peer bea = peer("Bea", 2);
        Peer cat = peer("Cat", 2);
        String gid = group(owner, bea, cat);
        assertEquals(1202, code(owner, API.QUIT_CHAT_GROUP, "gid", gid));
        assertEquals(1204, code(owner, API.UPDATE_GROUP_OWNER, "gid", gid, "muid", 99_999));
        assertEquals(1000, code(owner, API.UPDATE_GROUP_OWNER, "gid", gid, "muid", bea.uid()));
        assertEquals(2014, event(bea.receive()));
        assertEquals(2014, event(cat.receive()));
        assertEquals(1000, code(owner, API.QUIT_CHAT_GROUP, "gid", gid));
        assertEquals(2010, event(bea.receive()));
        assertEquals(2010, event(cat.receive()));
        assertEquals(1203, code(cat, API.UPDATE_GROUP_INFO, "gid", gid, "notice", "mine now"));
    }

    @Test
    public void messagesKeptForALoggedOutUserAreHandedOutOncePageByPage() {
        Peer ann = peer("Ann", 2);
        Peer bea = peer("Bea", 2);
        bea.logOut();
        for (int i = 1; i <= 25; i++) {
            assertEquals(1000, ann.say(String.valueOf(bea.uid()), 1, "message " + i));
        }
        bea.logIn(server);
        GetMessageListRespData first = offline(bea);
        assertEquals(20, first.getList().size());
        assertEquals("message 1", first.getList().get(0).getContent());
        assertFalse(first.isLastFlag());
        GetMessageListRespData second = offline(bea);
        assertEquals("message 25", second.getList().get(4).getContent());
        assertTrue(second.isLastFlag());
        assertTrue(offline(bea).isEmpty());
        assertEquals(1009, ann.say("99999", 1, "anyone?"));
    }

    private static Peer peer(String name, int sex) {
        return Peer.register(server, String.valueOf(++sMobile), name, sex);
    }

    /** The code a friend header (below 50, on the user server) or a group header answers. */
    private static int code(Peer peer, byte header, Object... keysAndValues) {
        String url = header < 50 ? Server.getUserUrl() : Server.getMsgUrl();
        return peer.call(url, header, params(keysAndValues)).getCode();
    }

    private static void befriend(Peer one, Peer other) {
        assertEquals(1000, one.apply(other.uid(), "hello").getCode());
        assertEquals(1000, other.accept(one.uid()).getCode());
        assertEquals(one.uid(), other.receive().getIMExtend(IMExtendF.class).getUid());
        one.receive();
    }

    private static GetUserSocialRespData social(Peer asking, Peer of) {
        return (GetUserSocialRespData) asking.call(Server.getUserUrl(), API.GET_USER_SOCIAL, params("uid", of.uid()));
    }

    private static GetUserDetailsInfoRespData details(Peer asking, Peer of) {
        return (GetUserDetailsInfoRespData) asking.call(Server.getUserUrl(), API.GET_USER_DETAILS_INFO,
                params("uid", of.uid()));
    }

    /** As LocationService sends it. */
    private static void locate(Peer peer, double lat, double lon) {
        peer.call(Server.getLocationUrl(), API.UPDATE_LOCATION, params("lat", lat, "lon", lon, "coo", "GCJ02"));
    }

    private static JSONArray json(int... uids) {
        JSONArray array = new JSONArray();
        for (int uid : uids) {
            array.put(uid);
        }
        return array;
    }

    /** A group the owner makes with the members, each of whom hears of it. */
    private static String group(Peer owner, Peer... members) {
        JSONArray uids = json(owner.uid());
        for (Peer member : members) {
            uids.put(member.uid());
        }
        CreateGroupRespData group = (CreateGroupRespData) owner.call(Server.getMsgUrl(), API.CREATE_CHAT_GROUP,
                params("member", uids, "icon", uids));
        for (Peer member : members) {
            assertEquals(2000, event(member.receive()));
        }
        return group.getGid();
    }

    private static int event(IMMessage message) {
        message.getIMContent().parseExtend();
        return message.getIMContent().getEvent();
    }

    private static GetMessageListRespData offline(Peer peer) {
        return (GetMessageListRespData) peer.call(Server.getMsgUrl(), API.GET_OFFLINE_MESSAGE_LIST,
                GeneralReqData.newInstance());
    }
}
