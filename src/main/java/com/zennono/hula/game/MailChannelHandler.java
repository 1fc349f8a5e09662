package com.zennono.hula.game;

import android.content.Context;

import com.zennono.hula.core.db.model.IMMessage;
import com.zennono.hula.core.event.GameEvent;
import com.zennono.hula.core.handler.ChannelHandler;

import org.greenrobot.eventbus.EventBus;

/**
 * Handles channel type 8 (game mail): each message is posted as a GameEvent with id 1204, and
 * GameService stores it and passes the new mail count on to the running game.
 */
public class MailChannelHandler extends ChannelHandler {

    /**
     * Offline and live messages are handled alike; offLine is not read.
     */
    @Override
    public void onChannelMessage(Context context, boolean offLine, IMMessage message) {
        GameEvent event = new GameEvent();
        event.setId(GameEvent.RECEIVE_NEW_MAIL_NUM);
        event.setObj(message);
        EventBus.getDefault().post(event);
    }

    @Override
    public int getType() {
        // Must match the channel type the server uses for game mail.
        return 8;
    }
}
