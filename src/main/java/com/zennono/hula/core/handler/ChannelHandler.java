/*
 * Turns channel events into Android messages on the looper of the thread that builds the handler,
 * then republishes each one on the default EventBus when it is handled. Subscribers therefore get
 * events in queue order wherever they were posted from. The on* callbacks and getType are empty
 * defaults for subclasses to override.
 */
package com.zennono.hula.core.handler;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.zennono.hula.core.db.model.IMMessage;
import com.zennono.hula.core.event.Event;

import org.greenrobot.eventbus.EventBus;

public abstract class ChannelHandler extends Handler {

	protected static final int EVENT_MODE_SERIAL = 2;
	protected static final int EVENT_MODE_REPLACE = 1;
	
	public ChannelHandler() {
		super(Looper.myLooper());
	}

	/**
	 * With EVENT_MODE_REPLACE, pending messages with the same event id are removed first, so only
	 * the newest event of that id is delivered. Any other mode queues every event.
	 */
	protected void postAsyncEvent(Event event, int mode) {
		if (mode == EVENT_MODE_REPLACE) {
			this.removeMessages(event.getId());
		}
		Message msg = new Message();
		msg.what = event.getId();
		msg.obj = event;
		this.sendMessage(msg);
	}

	@Override
	public void handleMessage(Message msg) {
		Event event = (Event) msg.obj;
		EventBus.getDefault().post(event);
	}

	public void onChannelResponse(Context context, int requestId, int code) {
	}

	public void onChannelMessage(Context context, boolean delay,
			IMMessage message) {
	}

	public void onChannelActive(Context context) {
	}

	public void onChannelInactive(Context context) {
	}
	
	public int getType() {
		return 0;
	}
}
