/*
 * Handles incoming IM messages for the contact channel. Only messages with fromType 3 and content
 * type 13 whose IMExtendF carries a nonzero uid are acted on. Extend state 1 stores a new unread
 * application and posts apply event 301. State 2 sets the stored application to state 2, records
 * the friend with its remark, notifies TaskTrigger and posts event 305. ApplyListActivity listens
 * for both events.
 */
package com.zennono.hula.contact;

import android.content.Context;

import com.zennono.hula.core.AppData;
import com.zennono.hula.core.db.mgt.ApplyDBManager;
import com.zennono.hula.core.db.mgt.FriendDBManager;
import com.zennono.hula.core.db.model.Apply;
import com.zennono.hula.core.db.model.IMExtendF;
import com.zennono.hula.core.db.model.IMMessage;
import com.zennono.hula.core.event.ApplyEvent;
import com.zennono.hula.core.handler.ChannelHandler;
import com.zennono.hula.core.tools.TaskTrigger;

import org.greenrobot.eventbus.EventBus;

public class ContactChannelHandler extends ChannelHandler {

    @Override
    public void onChannelMessage(Context context, boolean delay, IMMessage message) {
        if (message.getFromType() != 3)
            return;
        switch (message.getContentType())
        {
            case 13:
                IMExtendF extend = message.getIMExtend(IMExtendF.class);
                // A missing extend or a zero uid drops the message silently.
                if (extend != null && extend.getUid() != 0)
                {
                    onEvent(message, extend);
                }
                break;
        }
    }

    private void onEvent(IMMessage message, IMExtendF f) {
        switch (f.getState())
        {
            case 1:
                Apply apply = new Apply();
                // The application's text is the message content, while the sender id, state and
                // time come from the extend.
                apply.setContent(message.getContent());
                apply.setRead(false);
                apply.setFid(f.getUid());
                apply.setState(f.getState());
                apply.setTime(f.getTime());
                ApplyDBManager.getInstance().insertOrUpdate(AppData.getUid(), apply);
                // Subscribers receive the applicant's id under "userId"; ApplyListActivity reloads
                // its list from the database on 301.
                ApplyEvent applyEvent = new ApplyEvent();
                applyEvent.setId(301);
                applyEvent.put("userId", apply.getFid());
                EventBus.getDefault().post(applyEvent);
                break;
            case 2:
                // The database is updated before event 305 is posted, so subscribers that re-read
                // it see state 2.
                ApplyDBManager.getInstance().updateState(AppData.getUid(), f.getUid(), 2);
                FriendDBManager.getInstance().insertOrReplace(AppData.getUid(), f.getUid(), f.getRemark());
                TaskTrigger.onAddFriendOK();
                ApplyEvent applyEvent2 = new ApplyEvent();
                applyEvent2.setId(305);
                applyEvent2.put("userId", f.getUid());
                EventBus.getDefault().post(applyEvent2);
                break;
        }
    }

    @Override
    public int getType() {
        return 5;
    }
}
