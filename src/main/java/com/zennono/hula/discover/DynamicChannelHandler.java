/*
 * Handles incoming channel messages by turning each one not sent by the current user into a
 * DMessage and branching on its type. Depending on the type, it sets a new-dynamic flag or topic
 * counters in Prefs, or stores the message through DMessageDBManager for the current user. It then
 * posts a DynamicEvent on the default EventBus so subscribers can react.
 */
package com.zennono.hula.discover;

import android.content.Context;

import com.zennono.hula.core.AppData;
import com.zennono.hula.core.db.mgt.DMessageDBManager;
import com.zennono.hula.core.db.model.DMExtend;
import com.zennono.hula.core.db.model.DMessage;
import com.zennono.hula.core.db.model.IMMessage;
import com.zennono.hula.core.event.DynamicEvent;
import com.zennono.hula.core.handler.ChannelHandler;
import com.zennono.hula.core.tools.Prefs;

import org.greenrobot.eventbus.EventBus;

public class DynamicChannelHandler extends ChannelHandler {

    @Override
    public void onChannelMessage(Context context, boolean delay, IMMessage imMessage) {
        // Messages whose sender equals the current uid are skipped entirely: nothing is stored or
        // posted.
        if (imMessage.getFrom() != AppData.getUid()) {
            DMessage message = DMessage.of(imMessage);
            switch (message.getType()) {
                case 19:
                    // Only sets a persistent flag; the event posted here carries no payload,
                    // unlike the other cases.
                    Prefs.setNewDynamic(true);
                    DynamicEvent newEvent = new DynamicEvent();
                    newEvent.setId(1001);
                    EventBus.getDefault().post(newEvent);
                    break;
                case 20:
                    // Both branches post an identical 1002 event with the dynamic and message ids;
                    // they differ only in where the data is kept.
                    if (message.getDynamicType() != 1) {// 话题评论消息
                        DMExtend extend = message.getDMExtend();
                        // Each topic message raises the count by one, while only the latest
                        // dynamic and comment ids survive; the comment id becomes null when the
                        // message has no extension.
                        Prefs.setTopicMessageCount(Prefs.getTopicMessageCount() + 1);
                        Prefs.setTopicDynamicId(message.getDid());
                        Prefs.setTopicCommentId(extend == null ? null : extend.getCid());

                        DynamicEvent event = new DynamicEvent();
                        event.setId(1002);
                        event.put("dynamicId", message.getDid());
                        event.put("moId", message.getMid());
                        EventBus.getDefault().post(event);
                    } else {// 动态评论消息
                        // Unlike type 21, this insert runs without an existence check.
                        DMessageDBManager.getInstance().insertItem(AppData.getUid(), message);
                        DynamicEvent event = new DynamicEvent();
                        event.setId(1002);
                        event.put("dynamicId", message.getDid());
                        event.put("moId", message.getMid());
                        EventBus.getDefault().post(event);
                    }
                    break;
                case 21:
                    // A message already stored for this user is dropped silently, with no insert
                    // and no event.
                    if (!DMessageDBManager.getInstance().exists(AppData.getUid(), message)) {
                        DMessageDBManager.getInstance().insertItem(AppData.getUid(), message);
                        DynamicEvent event = new DynamicEvent();
                        event.setId(1003);
                        event.put("dynamicId", message.getDid());
                        event.put("moId", message.getMid());
                        EventBus.getDefault().post(event);
                    }
                    break;
            }
        }
    }

    @Override
    public int getType() {
        return 7;
    }
}
