// Part of the backend stand-in (the app's servers can't be had): one request, the Auth or General
// message of a frame with its JSON params.
package backend;

import com.google.protobuf.InvalidProtocolBufferException;
import com.zennono.hula.core.protobuf.auth.Auth;
import com.zennono.hula.core.protobuf.general.General;

import org.json.JSONException;
import org.json.JSONObject;

final class Request {

    /** Answers one header of a category. */
    interface Handler {
        Reply handle(Request request);
    }

    final byte header;
    final int id;
    final boolean auth;
    final int uid;
    final String sid;
    final int authType;
    final String principal;
    final String credential;
    /** The General request's paging window (first index, time or score); 0 for Auth requests. */
    final double start;
    final double end;
    final String rawParams;
    final JSONObject params;
    /** The account of the request's session, set once the session is checked. */
    Account account;

    Request(Frame frame) throws InvalidProtocolBufferException {
        header = frame.header;
        id = frame.id;
        auth = Headers.authRequest(header);
        if (auth) {
            Auth.AuthRequest request = Auth.AuthRequest.parseFrom(frame.body);
            uid = request.getUid();
            sid = request.getSid();
            authType = request.getAuthTypeValue();
            principal = request.getPrincipal();
            credential = request.getCredential();
            start = 0;
            end = 0;
            rawParams = request.getParams();
        } else {
            General.GeneralRequest request = General.GeneralRequest.parseFrom(frame.body);
            uid = request.getUid();
            sid = request.getSid();
            authType = 0;
            principal = "";
            credential = "";
            start = request.getStart();
            end = request.getEnd();
            rawParams = request.getParams();
        }
        params = parse(rawParams);
    }

    private static JSONObject parse(String json) {
        try {
            return new JSONObject(json);
        } catch (JSONException e) {
            return new JSONObject();
        }
    }
}
