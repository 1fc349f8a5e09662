/*
 * OkHttp callback that turns each outcome into a BaseRespData through API.createResult and
 * delivers it to an HttpReceiver on the handler's thread. Failures and non-2xx responses become
 * SERVER_ERROR (802), and missing or truncated bodies become DATA_PARSE_ERROR (803). A well-formed
 * frame is unpacked into a Packet, decoded and paired with the HTTP status code. Cancelled calls
 * report nothing, and each instance delivers at most one result.
 */
package com.zennono.hula.core.api2;

import android.os.Handler;

import com.zennono.hula.core.data.BaseRespData;
import com.zennono.hula.core.protobuf.Packet;

import java.io.IOException;
import java.lang.ref.SoftReference;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;
import okhttp3.ResponseBody;

import okio.BufferedSource;

/**
 * 功能描述：HttpResult
 */

public class HttpResult implements Callback {

    /**
     * Held softly so that a pending request does not keep the receiver alive; if the receiver has
     * been collected by delivery time, the result is dropped.
     */
    private SoftReference<HttpReceiver> mReceiver;
    private Handler mHandler;
    private byte mHeader;

    HttpResult(Handler handler, byte header, HttpReceiver receiver) {
        mReceiver = new SoftReference<>(receiver);
        mHandler = handler;
        mHeader = header;
    }

    @Override
    public void onFailure(Call call, IOException e) {
        if(call != null && !call.isCanceled()) {
            onResult(API.createResult(mHeader, HttpConst.Code.SERVER_ERROR,null));
        }
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {

        if(call != null && !call.isCanceled()){
            if (response == null || !response.isSuccessful()) {
                if (response != null && response.body() != null) response.body().close();
                onResult(API.createResult(mHeader, HttpConst.Code.SERVER_ERROR,null));
                return;
            }
            ResponseBody bodyResp = response.body();
            if (bodyResp == null) {
                onResult(API.createResult(mHeader, HttpConst.Code.DATA_PARSE_ERROR,null));
                return;
            }
            // 11 bytes: body length (4), header (1), flags (1), id (4), lrc (1)
            long contentLength = bodyResp.contentLength();
            if (contentLength <= 11) {
                bodyResp.close();
                onResult(API.createResult(mHeader, HttpConst.Code.DATA_PARSE_ERROR,null));
                return;
            }
            BufferedSource source = bodyResp.source();
            int bodyLength = source.readInt();
            // The frame must hold the declared body: a bodyLength of 20 needs a contentLength of
            // at least 31. An unknown length (-1) was already rejected by the check above.
            if(contentLength < bodyLength + 11){
                bodyResp.close();
                onResult(API.createResult(mHeader, HttpConst.Code.DATA_PARSE_ERROR,null));
                return;
            }
            Packet packet = new Packet();
            packet.setHeader(source.readByte());
            packet.setFlags(source.readByte());
            packet.setId(source.readInt());
            packet.setLrc(source.readByte());
            packet.setBody(source.readByteArray(bodyLength));
            bodyResp.close();
            // The code passed here is the HTTP status, for example 200, not a value read from the
            // frame.
            BaseRespData data = API.createResult(mHeader, response.code(), packet.decode());
            onResult(data);
        }

    }

    private void onResult(final BaseRespData data){
        if(mHandler != null){
            mHandler.post(() -> {
                // Clearing the handler blocks further posts, and clearing the receiver after
                // delivery means a second queued runnable finds nothing, so the receiver is called
                // at most once.
                HttpResult.this.mHandler = null;
                if(HttpResult.this.mReceiver != null){
                    HttpReceiver receiver = HttpResult.this.mReceiver.get();
                    if(receiver != null){
                        receiver.onReceiveResult(mHeader, data);
                    }
                    HttpResult.this.mReceiver = null;
                }
            });
        }
    }
}
