/*
 * On any broadcast, checks the current connectivity through NetworkUtils and posts a
 * BroadcastEvent with id 401. Its connected entry holds that result, and the intent itself is
 * ignored.
 */
package com.zennono.hula.core.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zennono.hula.core.event.BroadcastEvent;
import com.zennono.hula.core.utils.NetworkUtils;

import org.greenrobot.eventbus.EventBus;

public class ConnectivityReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		boolean connected = NetworkUtils.isConnected(context);
		BroadcastEvent event = new BroadcastEvent();
		event.setId(401);
		event.put("connected", connected);
		EventBus.getDefault().post(event);
	}
}
