package com.zennono.hula.core.cache;

import com.zennono.hula.core.AppData;
import com.zennono.hula.core.api2.API;
import com.zennono.hula.core.data.CommonGeneralReqData;
import com.zennono.hula.core.data.GetGroupBasicRespData;
import com.zennono.hula.core.db.mgt.IMGroupDBManager;
import com.zennono.hula.core.db.model.ChatGroup;
import com.zennono.hula.core.event.CacheEvent;

import java.util.Collection;

import org.greenrobot.eventbus.EventBus;

/**
 * Chat group cache backed by the logged-in user's group table; a fetched group posts event 503
 * with its "groupId".
 */
public class GroupRepository extends BaseRepository<String, ChatGroup> {

    @Override
    public boolean exists(String gid) {
        // Keyed by the logged-in uid, so the same gid can be missing after a user switch.
        return IMGroupDBManager.getInstance().exists(AppData.getUid(), gid);
    }

    @Override
    public ChatGroup get(String gid) {
        return IMGroupDBManager.getInstance().getGroup(AppData.getUid(), gid);
    }

    @Override
    public void put(ChatGroup group) {
        IMGroupDBManager.getInstance().replaceInfo(AppData.getUid(), group);
    }

    @Override
    public void update(CacheItemListener<ChatGroup> listener, String gid) {
        // A call with a listener always fetches so it gets an answer. A call without one is
        // skipped while a fetch for that gid is in flight.
        if (listener != null || !isLocked(gid)) {
            lock(gid);

            CommonGeneralReqData reqData = CommonGeneralReqData.newInstance();
            reqData.putString("gid", gid);
            API.msgApi((code, data) -> {
                // Unlocked first, so a failed fetch does not block later ones.
                unLock(gid);
                ChatGroup group = data.isSuccess()
                        ? ((GetGroupBasicRespData) data).getGroup() : null;
                if (group != null) {
                    // Stored before the event, so receivers reading the cache see the new group.
                    put(group);

                    CacheEvent event = new CacheEvent();
                    event.setId(503);
                    event.put("groupId", gid);
                    EventBus.getDefault().post(event);
                }
                // Null when the request failed or brought no group.
                if (listener != null) {
                    listener.onItemUpdated(group);
                }
            }, (byte) 55, reqData);
        }
    }

    @Override
    public void update(CacheListListener listener, Collection<String> gids) {

    }
}
