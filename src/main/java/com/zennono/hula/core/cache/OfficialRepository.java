package com.zennono.hula.core.cache;

import com.zennono.hula.core.AppData;
import com.zennono.hula.core.api2.API;
import com.zennono.hula.core.data.CommonGeneralReqData;
import com.zennono.hula.core.data.GetOfficialRespData;
import com.zennono.hula.core.db.mgt.OfficialDBManager;
import com.zennono.hula.core.db.model.Official;
import com.zennono.hula.core.event.CacheEvent;

import java.util.Collection;

import org.greenrobot.eventbus.EventBus;

/**
 * Official account cache backed by the logged-in user's official table; a fetched account posts
 * event 504.
 */
public class OfficialRepository extends BaseRepository<String, Official> {

    @Override
    public boolean exists(String oid) {
        return OfficialDBManager.getInstance().exists(AppData.getUid(), oid);
    }

    @Override
    public Official get(String oid) {
        return OfficialDBManager.getInstance().getItem(AppData.getUid(), oid);
    }

    @Override
    public void put(Official official) {
        OfficialDBManager.getInstance().replaceInfo(AppData.getUid(), official);
    }

    @Override
    public void update(CacheItemListener<Official> listener, String oid) {
        // A call with a listener always fetches so it gets an answer. A call without one is
        // skipped while a fetch for that oid is in flight.
        if (listener != null || !isLocked(oid)) {
            lock(oid);

            CommonGeneralReqData reqData = CommonGeneralReqData.newInstance();
            reqData.putString("oid", oid);
            API.msgApi((code, data) -> {
                // Unlocked first, so a failed fetch does not block later ones.
                unLock(oid);
                Official official = data.isSuccess()
                        ? ((GetOfficialRespData) data).getOfficial() : null;
                if (official != null) {
                    // Stored before the event, so receivers reading the cache see the new account.
                    put(official);

                    CacheEvent event = new CacheEvent();
                    // Unlike group event 503, this carries no id, so receivers cannot tell which
                    // account changed.
                    event.setId(504);
                    EventBus.getDefault().post(event);
                }
                if (listener != null) {
                    listener.onItemUpdated(official);
                }
            }, (byte) 107, reqData);
        }
    }

    @Override
    public void update(CacheListListener listener, Collection<String> oids) {

    }
}
