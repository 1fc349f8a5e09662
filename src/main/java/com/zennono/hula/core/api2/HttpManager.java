/*
 * Owns one OkHttpClient with 30-second connect, write and read timeouts, plus a Handler on the
 * main looper. post() sends an encoded Packet asynchronously and gives the callback that Handler
 * and the packet's header, so results arrive on the main thread. cancel() cancels every queued and
 * running call on the client.
 */
package com.zennono.hula.core.api2;

import android.os.Handler;
import android.os.Looper;

import com.zennono.hula.core.protobuf.Packet;

import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;

/**
 * 功能描述：HttpManager
 */

public class HttpManager {

    private static final int CONNECT_TIMEOUT = 30;
    private static final int WHITE_TIMEOUT = 30;
    private static final int READ_TIMEOUT = 30;

    private final OkHttpClient mHttpClient;
    private final Handler mHandler;

    HttpManager() {

        mHttpClient = new OkHttpClient.Builder()
                .connectTimeout(CONNECT_TIMEOUT, TimeUnit.SECONDS)
                .writeTimeout(WHITE_TIMEOUT, TimeUnit.SECONDS)
                .readTimeout(READ_TIMEOUT, TimeUnit.SECONDS)
                .build();

        mHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * The header comes from the packet passed in, not from the result of encode(). The "hula" tag
     * plays no part in cancel().
     */
    public void post(HttpReceiver receiver, String url, Packet packet) {
        if (mHttpClient != null) {
            Request request = new Request.Builder()
                    .url(url)
                    .post(new HttpBody(packet.encode()))
                    .tag("hula")
                    .build();
            Call call = mHttpClient.newCall(request);
            call.enqueue(new HttpResult(mHandler,packet.getHeader(), receiver));
        }
    }

    public void cancel(){
        if(mHttpClient != null){
            // HttpResult skips its receiver for cancelled calls, so after cancel() no pending
            // request reports back. An exception while walking the dispatcher lists is printed and
            // ignored.
            synchronized (mHttpClient) {
                try {
                    for (Call call : mHttpClient.dispatcher().queuedCalls()) {
                        call.cancel();
                    }
                    for (Call call : mHttpClient.dispatcher().runningCalls()) {
                        call.cancel();
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        }
    }

}
