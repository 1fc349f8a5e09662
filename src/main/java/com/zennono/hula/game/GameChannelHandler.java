/*
 * Receives game-channel traffic and rebroadcasts it on the default EventBus as GameEvents.
 * Incoming messages are first stored for the current user and then posted with id 1201. Responses
 * are posted with id 1202, carrying the response id and code.
 */
package com.zennono.hula.game;

import android.content.Context;

import com.zennono.hula.core.AppData;
import com.zennono.hula.core.db.mgt.IMMessageDBManager;
import com.zennono.hula.core.db.model.IMMessage;
import com.zennono.hula.core.event.GameEvent;
import com.zennono.hula.core.handler.ChannelHandler;

import org.greenrobot.eventbus.EventBus;

public class GameChannelHandler extends ChannelHandler {

    @Override
    public void onChannelMessage(Context context, boolean offLine, IMMessage message) {
        IMMessageDBManager messageManager = IMMessageDBManager.getInstance();
        // Storing before posting means the message is already in the database when the event is
        // delivered.
        messageManager.insert(AppData.getUid(), message);

        GameEvent event = new GameEvent();
        event.setId(1201);
        event.setObj(message);
        EventBus.getDefault().post(event);
    }

    @Override
    public void onChannelResponse(Context context, int id, int code) {
        GameEvent event = new GameEvent();
        event.setId(1202);
        // The values travel in the event under the keys "id" and "code"; the event's own id stays
        // 1202.
        event.put("id", id);
        event.put("code", code);
        EventBus.getDefault().post(event);
    }

    /**
     * Returns the fixed channel type 6 for this handler.
     */
    @Override
    public int getType() {
        return 6;
    }
}
