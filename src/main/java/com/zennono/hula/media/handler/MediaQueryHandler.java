/*
 * Runs a subclass's onQuery off the main thread and posts the result back. startQuery sends
 * message 0 to a worker handler on one HandlerThread shared by all instances; that handler calls
 * onQuery and replies to the caller's handler with message 1, whose Bundle holds the list under
 * "result". Context and reply handler are held weakly, so if either is gone the query or the reply
 * is dropped.
 */
package com.zennono.hula.media.handler;

import android.content.AsyncQueryHandler;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.Parcelable;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public abstract class MediaQueryHandler<T extends Parcelable> {

    private Handler mWorkerHandler;
    private final WeakReference<Handler> mHandler;
    private final WeakReference<Context> mContext;
    private static Looper sLooper;

    MediaQueryHandler(Context context, Handler handler) {
        mContext = new WeakReference<>(context);
        mHandler = new WeakReference<>(handler);

        // A class-wide lock guards creation of the shared looper, so constructors running at once
        // start only one thread, and nothing here ever quits it.
        synchronized (AsyncQueryHandler.class) {
            if (sLooper == null) {
                HandlerThread thread = new HandlerThread("MediaQueryHandler");
                thread.start();
                sLooper = thread.getLooper();
            }
        }
        mWorkerHandler = new WorkerHandler(sLooper);
    }

    public void startQuery() {
        mWorkerHandler.sendEmptyMessage(0);
    }

    public void cancel() {
        mWorkerHandler.removeMessages(0);
    }

    protected abstract ArrayList<T> onQuery(Context context);

    protected class WorkerHandler extends Handler {
        WorkerHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            Context context = mContext.get();
            if (context == null) {
                return;
            }
            ArrayList<T> data = onQuery(context);
            Bundle b = new Bundle();
            b.putParcelableArrayList("result", data);

            Handler handler = mHandler.get();
            if (handler == null) {
                return;
            }
            Message reply = handler.obtainMessage(1);
            reply.setData(b);
            reply.sendToTarget();
        }
    }
}
