package backend;

import static com.zennono.hula.core.api2.Calls.await;
import static com.zennono.hula.core.api2.Calls.call;
import static com.zennono.hula.core.api2.Calls.logIn;
import static com.zennono.hula.core.api2.Calls.params;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.zennono.hula.JobsTest;
import com.zennono.hula.core.api2.API;
import com.zennono.hula.core.api2.Calls;
import com.zennono.hula.core.bean.MediaInfo;
import com.zennono.hula.core.data.BaseRespData;
import com.zennono.hula.core.data.CommentData;
import com.zennono.hula.core.data.DeleteDynamicRespData;
import com.zennono.hula.core.data.DynamicResultRespData;
import com.zennono.hula.core.data.EntryRespData;
import com.zennono.hula.core.data.GetCommentRespData;
import com.zennono.hula.core.data.GetDynamicRespData;
import com.zennono.hula.core.data.LikeRespData;
import com.zennono.hula.core.data.SimpleGeneralReqData;
import com.zennono.hula.core.db.model.DMessage;
import com.zennono.hula.core.db.model.Dynamic;
import com.zennono.hula.discover.core.data.MomentListImporter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Moments through the app's own API: posted, liked and commented by another user, read back, and
 * the dynamic channel's messages to the author.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = RecordingApp.class)
public class MomentsTest extends JobsTest {

    /**
     * MESSAGES is static and shared by all tests, so it is emptied before each; the await counts
     * only this test's messages.
     */
    @Before
    public void forgetMessages() {
        RecordingApp.MESSAGES.clear();
    }

    @Test
    public void momentLikedAndCommentedByAnotherUserIsReadBackWithItsCountsAndTheAuthorIsTold() throws Exception {
        EntryRespData ann = Calls.user(server, "Ann");
        EntryRespData bob = Calls.user(server, "Bob");
        logIn(ann);
        // Ann's channel is connected before Bob acts; the like and comment messages to her are
        // awaited at the end.
        Calls.connect();
        // Permission 0 lets others see the moment; 1, used in the next test, keeps it to its
        // author.
        String did = post(0, "At the sea");

        logIn(bob);
        LikeRespData like = (LikeRespData) call(r -> API.dynamicApi(r, API.ADD_DYNAMIC_LIKE, params("did", did)));
        assertTrue(like.isLike());
        assertEquals(1, like.getCount());
        // owner is the comment's writer, as read back below.
        DynamicResultRespData comment = (DynamicResultRespData) call(r -> API.dynamicApi(r, API.ADD_DYNAMIC_COMMENT,
                params("did", did, "owner", bob.getUid(), "content", "Lovely")));
        assertEquals(1, comment.getCount());
        MomentListImporter feed = new MomentListImporter();
        // Only Ann's moment exists, so the first row is it; isLike here is Bob's own like.
        feed.parse(call(r -> API.dynamicApi(r, API.GET_DYNAMIC_LIST, params())).getParams());
        Dynamic listed = (Dynamic) feed.getResultList().get(0).getData();
        assertEquals(did, listed.getDid());
        assertTrue(listed.isLike());

        logIn(ann);
        Dynamic read = read(did);
        assertEquals("At the sea", read.getContent());
        assertEquals(1, read.getLike());
        assertEquals(1, read.getComment());
        // isLike is per reader: Bob liked the moment, Ann did not.
        assertFalse(read.isLike());
        List<CommentData> comments = ((GetCommentRespData) call(r -> API.dynamicApi(r, API.GET_DYNAMIC_COMMENT,
                params("did", did)))).getData().getCommentList();
        assertEquals("Lovely", comments.get(0).getContent());
        assertEquals((int) bob.getUid(), comments.get(0).getOwner());

        // The like message comes before the comment's, and the asserts take them in that order.
        await(() -> RecordingApp.MESSAGES.size() == 2);
        DMessage liked = DMessage.of(RecordingApp.MESSAGES.get(0));
        DMessage commented = DMessage.of(RecordingApp.MESSAGES.get(1));
        assertEquals(7, RecordingApp.MESSAGES.get(0).getMsgType());
        assertEquals(21, liked.getType());
        assertEquals(20, commented.getType());
        assertEquals((int) bob.getUid(), commented.getFrom());
        assertEquals(did, commented.getDid());
        assertEquals(1, commented.getDynamicType());
        assertEquals("Lovely", commented.getContent());
        // The cid in the message ties it to the comment read back above.
        assertEquals(comments.get(0).getCid(), commented.getDMExtend().getCid());
    }

    @Test
    public void privateMomentsStayTheirAuthorsAndOnlyWritersOrAuthorsDeleteComments() throws Exception {
        EntryRespData ann = Calls.user(server, "Ann");
        EntryRespData bob = Calls.user(server, "Bob");
        EntryRespData cid = Calls.user(server, "Cid");
        logIn(ann);
        String secret = post(1, "Only me");
        String open = post(0, "Everyone");

        logIn(bob);
        // Bob cannot like a moment he is not allowed to see.
        assertFalse(((LikeRespData) call(r -> API.dynamicApi(r, API.ADD_DYNAMIC_LIKE, params("did", secret)))).isResult());
        MomentListImporter feed = new MomentListImporter();
        feed.parse(call(r -> API.dynamicApi(r, API.GET_DYNAMIC_LIST, params())).getParams());
        // No row of Bob's feed may be the private moment.
        for (Object row : rows(feed)) {
            assertFalse(secret.equals(((Dynamic) row).getDid()));
        }
        call(r -> API.dynamicApi(r, API.ADD_DYNAMIC_COMMENT, params("did", open, "content", "Hi")));
        // Bob's comment is the only one on the open moment, so it is the first id.
        String bobs = commentIds(open).get(0);
        // Only the author deletes a moment.
        assertFalse(((DynamicResultRespData) call(r -> API.dynamicApi(r, API.DELETE_ONE_DYNAMIC,
                params("did", open)))).isResult());
        // rid names the comment replied to; "c0" is expected to match no comment, and the reply is
        // refused with 1002.
        assertEquals(1002, call(r -> API.dynamicApi(r, API.ADD_DYNAMIC_COMMENT,
                params("did", open, "content", "Re", "rid", "c0"))).getCode());
        // a second like takes the first back
        call(r -> API.dynamicApi(r, API.ADD_DYNAMIC_LIKE, params("did", open)));
        LikeRespData unlike = (LikeRespData) call(r -> API.dynamicApi(r, API.ADD_DYNAMIC_LIKE, params("did", open)));
        assertFalse(unlike.isLike());
        assertEquals(0, unlike.getCount());

        logIn(cid);
        // Cid neither wrote the comment nor owns the moment; Ann owns the moment, so her delete
        // goes through.
        assertFalse(deleteComment(open, bobs));
        logIn(ann);
        assertTrue(deleteComment(open, bobs));
        assertEquals(0, read(open).getComment());
        assertTrue(((DynamicResultRespData) call(r -> API.dynamicApi(r, API.DELETE_ONE_DYNAMIC,
                params("did", open)))).isResult());
        // A deleted moment is no longer found: 1001.
        assertEquals(1001, call(r -> API.dynamicApi(r, API.GET_DYNAMIC_BY_ID, params("did", open))).getCode());
    }

    @Test
    public void aTopicNeedsAKnownSubjectAndIsListedUnderIt() throws Exception {
        logIn(Calls.user(server, "Ann"));
        // Subject 99 is unknown and refused with 1002; subject 2 is known.
        assertEquals(1002, topic("99").getCode());
        String did = ((DynamicResultRespData) topic("2")).getDid();
        BaseRespData list = call(r -> API.dynamicApi(r, API.GET_NEW_SUBJECT_TOPIC_LIST, params("tid", "2", "code", "en")));
        assertEquals(did, new JSONObject(list.getParams()).getJSONArray("list").getJSONObject(0).getString("did"));
        BaseRespData other = call(r -> API.dynamicApi(r, API.GET_NEW_SUBJECT_TOPIC_LIST, params("tid", "1", "code", "en")));
        // The topic is listed under its own subject only.
        assertEquals(0, new JSONObject(other.getParams()).getJSONArray("list").length());
    }

    private static String post(int permission, String content) throws Exception {
        Dynamic moment = new Dynamic();
        moment.setContent(content);
        moment.setPermission(permission);
        // Type 1 is an ordinary moment; topic() sends type 2.
        moment.setType(1);
        moment.setTime(System.currentTimeMillis());
        ArrayList<MediaInfo> images = new ArrayList<>();
        images.add(new MediaInfo(new JSONObject().put("type", 1).put("url", "image/1.jpg")));
        moment.setImages(images);
        SimpleGeneralReqData data = new SimpleGeneralReqData();
        // The whole moment travels as the string toString gives, in one params value, not as key
        // and value pairs.
        data.setParams(moment.toString());
        DynamicResultRespData posted = (DynamicResultRespData) call(r -> API.dynamicApi(r, API.CREATE_NEW_DYNAMIC, data));
        assertTrue(posted.isResult());
        return posted.getDid();
    }

    private static BaseRespData topic(String subject) {
        Dynamic topic = new Dynamic();
        topic.setTid(subject);
        topic.setContent("My trip");
        topic.setType(2);
        topic.setCode("en");
        SimpleGeneralReqData data = new SimpleGeneralReqData();
        data.setParams(topic.toString());
        return call(r -> API.dynamicApi(r, API.CREATE_NEW_TOPIC, data));
    }

    private static Dynamic read(String did) {
        return ((GetDynamicRespData) call(r -> API.dynamicApi(r, API.GET_DYNAMIC_BY_ID, params("did", did)))).getDynamic();
    }

    private static List<String> commentIds(String did) {
        List<String> ids = new ArrayList<>();
        for (CommentData comment : ((GetCommentRespData) call(r -> API.dynamicApi(r, API.GET_DYNAMIC_COMMENT,
                params("did", did)))).getData().getCommentList()) {
            ids.add(comment.getCid());
        }
        return ids;
    }

    private static boolean deleteComment(String did, String cid) {
        return ((DeleteDynamicRespData) call(r -> API.dynamicApi(r, API.DEL_DYNAMIC_COMMENT,
                params("did", did, "cid", cid)))).isResult();
    }

    private static List<Object> rows(MomentListImporter feed) {
        List<Object> rows = new ArrayList<>();
        feed.getResultList().forEach(row -> {
            // Rows whose data is not a Dynamic are left out, so the cast in the caller holds.
            if (row.getData() instanceof Dynamic) {
                rows.add(row.getData());
            }
        });
        return rows;
    }
}
