/*
 * Builds protobuf auth and general requests and wraps each serialized message in a Packet that
 * carries the header byte and flags. Each packet goes to one shared HttpManager, which the static
 * initializer creates. Auth requests take uid and sid from the caller's AuthReqData, while general
 * requests take them from AppData. cancel() stops every call that is queued or running on the
 * shared client.
 */
package com.zennono.hula.core.api2;

import com.google.protobuf.Message;
import com.zennono.hula.core.AppData;
import com.zennono.hula.core.data.AuthReqData;
import com.zennono.hula.core.data.GeneralReqData;
import com.zennono.hula.core.protobuf.Packet;
import com.zennono.hula.core.protobuf.auth.Auth;
import com.zennono.hula.core.protobuf.general.General;

/**
 * 功能描述：APIBase
 */

public class APIBase {
    private static HttpManager sHttpManager;

    static {
        sHttpManager = new HttpManager();
    }

    /**
     * The header byte goes into both the message and the Packet, and HttpManager hands it to
     * HttpResult, so the receiver can tell which request a result answers.
     */
    public static void auth(HttpReceiver receiver,String url, byte header, AuthReqData req) {
        Auth.AuthRequest.Builder builder = Auth.AuthRequest.newBuilder();
        builder.setHeader(header);
        builder.setUid(req.getUid());
        builder.setSid(req.getSid());
        builder.setAuthTypeValue(req.getAuthType());
        builder.setCredential(req.getCredential());
        builder.setPrincipal(req.getPrincipal());
        builder.setParams(req.getParams());
        Message message = builder.build();

        Packet packet = new Packet(header);
        packet.setBody(message.toByteArray());
        // every header except 1 gets flag 2
        if (header != 1) {
            packet.addFlag((byte) 2);
        }
        request(receiver,url,packet);
    }


    /**
     * Package-private. Unlike auth(), it sets flags 1 and 2 for every header, chaining through
     * addFlag's return value.
     */
    static void general(HttpReceiver receiver,String url, byte header, GeneralReqData req) {
        General.GeneralRequest.Builder builder = General.GeneralRequest.newBuilder();
        builder.setHeader(header);
        builder.setUid(AppData.getUid());
        builder.setSid(AppData.getSid());
        builder.setStart(req.getStart());
        builder.setEnd(req.getEnd());
        builder.setParams(req.getParams());
        Message message = builder.build();

        Packet packet = new Packet(header);
        packet.setBody(message.toByteArray());
        packet.addFlag((byte) 1).addFlag((byte) 2);
        request(receiver,url,packet);
    }

    private static void request(HttpReceiver receiver,String url, Packet packet) {
        if (sHttpManager != null) {
            sHttpManager.post(receiver,url, packet);
        }
    }

    public static void cancel() {
        if (sHttpManager != null) {
            sHttpManager.cancel();
        }
    }


}
