/*
 * Forwards chat-channel callbacks: messages from other users go to onGetMessage, send results go
 * to IM.onSendResponse, and both connection changes post the same ChannelEvent.
 */
package com.zennono.hula.im;

import android.content.Context;

import com.zennono.hula.core.AppData;
import com.zennono.hula.core.db.model.IMMessage;
import com.zennono.hula.core.event.ChannelEvent;

import org.greenrobot.eventbus.EventBus;

public class ChatChannelHandler extends IMChannelHandler {

    @Override
    public void onChannelMessage(Context context, boolean isHistory, IMMessage message) {
        // Messages whose sender is the current uid are dropped, so the user's own echoed messages
        // are not handled again as incoming.
        if (message.getFrom() != AppData.getUid()) {
            onGetMessage(isHistory, message);
        }
    }

    @Override
    public void onChannelResponse(Context context, int id, int result) {
        IM.onSendResponse(id, result);
    }

    @Override
    public void onChannelInactive(Context context) {
        updateChannel();
    }

    @Override
    public void onChannelActive(Context context) {
        updateChannel();
    }

    private void updateChannel() {
        ChannelEvent event = new ChannelEvent();
        event.setId(701);
        EventBus.getDefault().post(event);
    }

    @Override
    public int getType() {
        return 1;
    }
}
