/*
 * Posts a BroadcastEvent with id 402 on the default EventBus for every broadcast received,
 * ignoring the intent's contents.
 */
package com.zennono.hula.core.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zennono.hula.core.event.BroadcastEvent;

import org.greenrobot.eventbus.EventBus;

public class HeadsetReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		BroadcastEvent event = new BroadcastEvent();
		event.setId(402);
		EventBus.getDefault().post(event);
	}
}
