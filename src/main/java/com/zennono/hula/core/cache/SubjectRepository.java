/*
 * Keeps subjects in the SubjectDBManager database, keyed by tid, and refreshes them one at a time
 * from the dynamic API. A refresh locks the tid, writes the returned subject with replaceInfo,
 * notifies the listener and then posts a CacheEvent carrying the tid on EventBus.
 */
package com.zennono.hula.core.cache;

import com.zennono.hula.core.api2.API;
import com.zennono.hula.core.data.CommonGeneralReqData;
import com.zennono.hula.core.data.GetSubjectRespData;
import com.zennono.hula.core.db.mgt.SubjectDBManager;
import com.zennono.hula.core.db.model.Subject;
import com.zennono.hula.core.event.CacheEvent;

import java.util.Collection;

import org.greenrobot.eventbus.EventBus;

public class SubjectRepository extends BaseRepository<String, Subject>{

    private String mType;

    public SubjectRepository(String type) {
        this.mType = type;
    }

    @Override
    public boolean exists(String tid) {
        return SubjectDBManager.getInstance().exists(tid);
    }

    @Override
    public Subject get(String tid) {
        return SubjectDBManager.getInstance().getItem(tid);
    }

    @Override
    public void put(Subject subject) {
        SubjectDBManager.getInstance().replaceInfo(subject);
    }

    @Override
    public void update(CacheItemListener<Subject> listener,String tid) {
        // Listener-less refreshes are skipped while the tid is locked; calls with a listener
        // always go out.
        if (listener != null || !isLocked(tid)) {
            lock(tid);

            CommonGeneralReqData reqData = CommonGeneralReqData.newInstance();
            reqData.putString("tid", tid);
            API.dynamicApi((code, data) -> {
                // Unlocked before the result is checked, so a failed response does not leave the
                // tid blocked.
                unLock(tid);
                if (data.isSuccess()) {
                    Subject subject = ((GetSubjectRespData) data).getSubject();
                    // A successful response with no subject stores nothing, posts no event and
                    // leaves the listener uncalled. A failed response, by contrast, reports null
                    // to the listener.
                    if (subject != null) {
                        put(subject);
                        if (listener != null) {
                            listener.onItemUpdated(subject);
                        }

                        CacheEvent event = new CacheEvent();
                        event.setId(505);
                        // Carries the tid so subscribers can tell which subject changed.
                        event.put("tid",subject.getTid());
                        EventBus.getDefault().post(event);
                    }
                } else {
                    if (listener != null) {
                        listener.onItemUpdated(null);
                    }
                }

            }, (byte) -24, reqData);
        }
    }

    @Override
    public void update(CacheListListener listener, Collection<String> ids) {

    }
}
