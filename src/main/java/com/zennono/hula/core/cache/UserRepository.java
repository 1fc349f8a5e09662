/*
 * Caches user records in two layers: an in-memory LruCache in front of DiskManager text entries
 * keyed by type prefix plus uid. Reads fill the memory layer lazily from disk, and put writes both
 * layers, so a stored user is then served from memory. Single and batch refreshes fetch from the
 * user API, store each returned user through put, and post a CacheEvent after notifying the
 * listener. Only the single form locks the uid.
 */
package com.zennono.hula.core.cache;

import android.util.LruCache;

import com.zennono.hula.core.api2.API;
import com.zennono.hula.core.data.CommonGeneralReqData;
import com.zennono.hula.core.data.GetUserBasicRespData;
import com.zennono.hula.core.data.GetUserListRespData;
import com.zennono.hula.core.event.CacheEvent;
import com.zennono.hula.core.utils.JsonUtils;
import com.zennono.hula.core.utils.StringUtils;

import java.util.Collection;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

/**
 * 用户信息缓存，LRU实现
 * */
public class UserRepository extends BaseRepository<Integer, UserObject>{

    /**
     * Android LruCache counts each entry as size 1 unless sizeOf is overridden, so this caps the
     * memory layer at 1024 users.
     */
    private static final int MAX_CACHE = 1024;
    private LruCache<Integer, UserObject> mCache;
    private String mType;

    public UserRepository(String type){
        this.mType = type;
        this.mCache = new LruCache<Integer, UserObject>(MAX_CACHE) {
            // Called by LruCache on a miss. Returning null makes get return null without caching
            // anything, so a later disk write is still picked up.
            @Override
            protected UserObject create(Integer uid) {
                String json = DiskManager.get(mType + uid);
                if (!StringUtils.isEmpty(json)) {
                    JSONObject object = JsonUtils.toJsonObj(json);
                    return new UserObject(object);
                }

                return null;
            }
        };
    }

    @Override
    public boolean exists(Integer uid) {
        // Checks disk only, so it reports true for a user whose memory entry was evicted but whose
        // text is still stored.
        return DiskManager.contains(mType + uid);
    }

    @Override
    public UserObject get(Integer uid) {
        return mCache.get(uid);
    }

    @Override
    public void put(UserObject user) {
        mCache.put(user.getUid(), user);
        DiskManager.put(mType + user.getUid(), user.toString());
    }

    @Override
    public void update(CacheItemListener<UserObject> listener, Integer uid) {

        // A listener forces the request past the lock, while listener-less refreshes for a locked
        // uid are dropped.
        if (listener != null || !isLocked(uid)) {

            lock(uid);
            CommonGeneralReqData reqData = CommonGeneralReqData.newInstance();
            reqData.putInt("uid", uid);
            API.userApi((code, data) -> {
                // Unlocked before success is checked, so a failed response does not leave the uid
                // blocked.
                unLock(uid);
                if (data.isSuccess()) {
                    GetUserBasicRespData respData = (GetUserBasicRespData) data;
                    put(respData.getUser());
                    if (listener != null) {
                        listener.onItemUpdated(respData.getUser());
                    }

                    CacheEvent event = new CacheEvent();
                    event.setId(501);
                    event.put("userId", uid.intValue());
                    EventBus.getDefault().post(event);
                } else {
                    if (listener != null) {
                        listener.onItemUpdated(null);
                    }

                }

            }, (byte) 16, reqData);
        }
    }

    @Override
    public void update(CacheListListener listener, Collection<Integer> ids) {

        // No request is made and the listener is never called for an empty collection.
        if (!ids.isEmpty()) {
            CommonGeneralReqData reqData = CommonGeneralReqData.newInstance();
            reqData.put("uid", ids);
            API.userApi((code, data) -> {
                if (data.isSuccess()) {
                    GetUserListRespData respData = (GetUserListRespData) data;
                    for (UserObject user : respData.getUserList()) {
                        put(user);
                    }
                    if (listener != null) {
                        listener.onListUpdated(true);
                    }
                    CacheEvent event = new CacheEvent();
                    event.setId(502);
                    EventBus.getDefault().post(event);
                } else {
                    if (listener != null) {
                        listener.onListUpdated(false);
                    }

                }

            }, (byte) 15, reqData);
        }

    }

}
