package com.zennono.hula.contact;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.zennono.hula.JobsTest;
import com.zennono.hula.Peer;
import com.zennono.hula.Screens;
import com.zennono.hula.core.AppData;
import com.zennono.hula.core.api2.API;
import com.zennono.hula.core.api2.Calls;
import com.zennono.hula.core.data.CommonGeneralReqData;
import com.zennono.hula.core.data.GeneralReqData;
import com.zennono.hula.core.data.GetFriendListRespData;
import com.zennono.hula.core.data.ResultRespData;
import com.zennono.hula.core.db.mgt.ApplyDBManager;
import com.zennono.hula.core.db.mgt.FriendDBManager;
import com.zennono.hula.core.db.model.IMExtendF;
import com.zennono.hula.core.db.model.IMMessage;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Friend requests between the app's user and a second user (a Peer of the same server), through
 * the app as it starts (HulaApp, its socket and channel handlers) and the app's API.
 */
@RunWith(RobolectricTestRunner.class)
public class FriendJobsTest extends JobsTest {

    /**
     * Static, so each peer in this class gets a number no earlier peer in this JVM was given; the
     * first is 5551001.
     */
    private static long sMobile = 5551000;

    @Test
    public void requestReachesTheOtherUserWhoAcceptsAndThenEachHasTheOtherAsFriend() {
        // Bea is registered through the server directly, so the app never holds her session.
        Peer bea = peer("Bea");
        int me = logIn(peer("Ann"));
        CommonGeneralReqData apply = new CommonGeneralReqData();
        apply.putInt("fuid", bea.uid());
        apply.putString("content", "Hi, I am Ann");
        apply.putString("remark", "Bea from work");
        // Calls.call drives the main looper until the app's HTTP reply comes back, so the request
        // has reached the server before Bea reads her messages.
        assertTrue(((ResultRespData) Calls.call(r -> API.userApi(r, API.APPLY_MAKE_FRIENDS, apply))).isResult());

        IMMessage request = bea.receive();
        assertEquals("Hi, I am Ann", request.getContent());
        assertEquals(me, request.getIMExtend(IMExtendF.class).getUid());
        assertEquals(1, request.getIMExtend(IMExtendF.class).getState());

        assertEquals(1000, bea.accept(me).getCode());
        // the acceptance reaches the app's contact channel, which keeps the friend with its remark
        Calls.await(() -> FriendDBManager.getInstance().isFriend(me, bea.uid()));
        assertEquals("Bea from work", FriendDBManager.getInstance().getRemark(me, bea.uid()));
        GetFriendListRespData mine = (GetFriendListRespData) Calls.call(
                r -> API.userApi(r, API.GET_FRIEND_LIST, GeneralReqData.newInstance()));
        // get(0) relies on Ann being freshly registered, so Bea is her only friend.
        assertEquals(bea.uid(), mine.getList().get(0).getUid());
        assertEquals(List.of(me), bea.friends());
    }

    @Test
    public void requestFromAnotherUserShowsInTheAppsRequestList() {
        int me = logIn(peer("Ann"));
        Peer cat = peer("Cat");
        assertEquals(1000, cat.apply(me, "Cat here").getCode());
        // The request arrives over the app's socket, so the test polls the database until the
        // channel handler has stored it.
        Calls.await(() -> ApplyDBManager.getInstance().getList(me).contains(cat.uid()));
        assertEquals("Cat here", ApplyDBManager.getInstance().getContent(me, cat.uid()));
    }

    private static Peer peer(String name) {
        return Peer.register(server, String.valueOf(++sMobile), name, 2);
    }

    /** The app logs in as the user (whose session there ends); gives the uid. */
    private int logIn(Peer user) {
        // server::sentCode lets the login screen fill in the code the server sent to that phone.
        screens = Screens.launch().logIn(user.mobile(), server::sentCode);
        // describe() is the failure message, showing which screen ended up on top.
        assertEquals(screens.describe(), "MainActivity", screens.topName());
        return AppData.getUid();
    }
}
