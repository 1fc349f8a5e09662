// Part of the backend stand-in (the app's servers can't be had): the answer to one request, framed
// as HttpResult and SocketService2 read it.
package backend;

import com.zennono.hula.core.protobuf.auth.Auth;
import com.zennono.hula.core.protobuf.general.General;

import org.json.JSONException;
import org.json.JSONObject;

final class Reply {

    final int code;
    final JSONObject params = new JSONObject();
    /** Set when the reply opens a session (register, login). */
    int uid;
    String sid;

    Reply(int code) {
        this.code = code;
    }

    static Reply success() {
        return new Reply(Codes.SUCCESS);
    }

    /** The ResultRespData form. */
    static Reply result(boolean result) {
        return success().put("result", result);
    }

    Reply put(String key, Object value) {
        try {
            params.put(key, value);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        return this;
    }

    Frame toFrame(Request request) {
        int replyUid = sid != null ? uid : request.uid;
        String replySid = sid != null ? sid : request.sid;
        byte[] body;
        if (Headers.authReply(request.header)) {
            body = Auth.AuthResponse.newBuilder().setCode(code).setUid(replyUid).setSid(replySid)
                    .setParams(params.toString()).build().toByteArray();
        } else {
            body = general(request.header, code, replyUid, replySid, params.toString());
        }
        return new Frame(request.header, request.id, body);
    }

    static byte[] general(byte header, int code, int uid, String sid, String params) {
        return General.GeneralResponse.newBuilder().setHeader(header).setCode(code).setUid(uid)
                .setSid(sid).setParams(params).build().toByteArray();
    }
}
