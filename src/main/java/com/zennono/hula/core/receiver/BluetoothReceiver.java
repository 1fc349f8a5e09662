/*
 * Reacts to any broadcast by posting a BroadcastEvent with id 403 on the default EventBus. The
 * intent's contents are never read.
 */
package com.zennono.hula.core.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zennono.hula.core.event.BroadcastEvent;

import org.greenrobot.eventbus.EventBus;

public class BluetoothReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		BroadcastEvent event = new BroadcastEvent();
		event.setId(403);
		EventBus.getDefault().post(event);
	}
}
