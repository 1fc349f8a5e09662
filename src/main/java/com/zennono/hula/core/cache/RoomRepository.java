/*
 * Caches room records on disk as text, under keys made of the type prefix plus the room id, and
 * refreshes them from the live API. A single-room refresh locks the id through BaseRepository,
 * stores the first room returned, posts a CacheEvent on EventBus and then notifies the listener. A
 * batch refresh stores every returned room and takes no lock. Reads go straight to DiskManager
 * with no memory layer in between.
 */
package com.zennono.hula.core.cache;

import com.zennono.hula.core.api2.API;
import com.zennono.hula.core.data.CommonGeneralReqData;
import com.zennono.hula.core.data.GetRoomBasicListRespData;
import com.zennono.hula.core.event.CacheEvent;
import com.zennono.hula.core.utils.JsonUtils;

import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

/**
 * 房间缓存
 * */
public class RoomRepository extends BaseRepository<Integer, RoomObject>{

    /**
     * Prefix for every DiskManager key, joined by plain concatenation: with prefix "room_" and rid
     * 42 the key is "room_42", so repositories built with different prefixes keep separate
     * entries.
     */
    private String mType;

    public RoomRepository(String type){
        this.mType = type;
    }


    @Override
    public boolean exists(Integer rid) {
        return DiskManager.contains(mType + rid);
    }

    @Override
    public RoomObject get(Integer rid) {
        // Reads without checking exists first, so what comes back for an unknown id depends on how
        // JsonUtils and RoomObject handle the missing text.
        JSONObject object = JsonUtils.toJsonObj(DiskManager.get(mType + rid));
        return new RoomObject(object);
    }

    @Override
    public void put(RoomObject room) {
        DiskManager.put(mType + room.getRid(), room.toString());
    }

    @Override
    public void update(CacheItemListener<RoomObject> listener, Integer rid) {
        // A call with a listener is always sent, even while the id is locked. Only listener-less
        // background refreshes are dropped while another fetch for the same id holds the lock.
        if (listener != null || !isLocked(rid)) {
            lock(rid);

            CommonGeneralReqData reqData = CommonGeneralReqData.newInstance();
            reqData.put("rid", Collections.singletonList(rid));
            API.liveApi((code, data) -> {

                // Released before the result is checked, so success, empty and failed responses
                // all free the id for the next refresh.
                unLock(rid);
                if(data.isSuccess()) {
                    List<RoomObject> list = ((GetRoomBasicListRespData) data).getRoomList();
                    if (list != null && !list.isEmpty()) {
                        // Only the first room is used, since the request names a single id.
                        RoomObject room = list.get(0);
                        put(room);
                        CacheEvent event = new CacheEvent();
                        event.setId(506);
                        EventBus.getDefault().post(event);
                        if (listener != null) {
                            listener.onItemUpdated(room);
                        }
                    } else if (listener != null) {
                        listener.onItemUpdated(null);
                    }
                } else {
                    if (listener != null) {
                        listener.onItemUpdated(null);
                    }
                }


            }, (byte) -86, reqData);
        }
    }

    @Override
    public void update(CacheListListener listener, Collection<Integer> ids) {
        // An empty id collection sends no request and never calls the listener.
        if (!ids.isEmpty()) {
            CommonGeneralReqData reqData = CommonGeneralReqData.newInstance();
            reqData.put("rid", ids);
            API.liveApi((code, data) -> {

                if(data.isSuccess()) {
                    GetRoomBasicListRespData respData = (GetRoomBasicListRespData) data;
                    for(RoomObject room : respData.getRoomList()) {
                        put(room);
                    }
                    CacheEvent event = new CacheEvent();
                    event.setId(507);
                    EventBus.getDefault().post(event);
                    if (listener != null) {
                        listener.onListUpdated(true);
                    }
                } else {
                    if (listener != null) {
                        listener.onListUpdated(false);
                    }
                }
            }, (byte) -86, reqData);
        }
    }
}
