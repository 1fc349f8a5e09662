/*
 * Confirms a barrage item before it is shown by making sure the users and room it names are
 * available in the cache. It then reports through Callback with the item, or with null when a
 * lookup fails. An item with a failed field check, or a type other than 1 or 2, gets no callback
 * at all.
 */
package com.zennono.hula.live.barrage;

import com.zennono.hula.core.cache.Cache;

public class BarrageChecker {

    public interface Callback {

        void onCallback(BarrageItem item);
    }

    public BarrageChecker() {

    }

    public void check(BarrageItem item, Callback callback) {
        if(item != null) {
            switch (item.getType()) {
                case 1:
                    checkVipItem(item, callback);
                    break;
                case 2:
                    checkGiftItem(item, callback);
                    break;
            }
        }
    }

    private void checkVipItem(BarrageItem item, Callback callback) {
        // Needs a positive user id and VIP level; the repository then checks the user, and a null
        // result reports null.
        if(item.getUid() > 0 && item.getVip() > 0) {
            Cache.getUserRepository().check(o -> {
                if(o != null) {
                    if(callback != null) {
                        callback.onCallback(item);
                    }
                } else {
                    if(callback != null) {
                        callback.onCallback(null);
                    }
                }
            }, item.getUid());
        }
    }

    private void checkGiftItem(BarrageItem item, Callback callback) {
        // Gift items chain two checks, both users first and then the room, so the callback fires
        // once, at whichever step decides.
        if(item.getUid() > 0 && item.getTarget() > 0) {
            Cache.getUserRepository().checkList(ok -> {
                if(ok) {
                    checkRoom(item, callback);
                } else {
                    if(callback != null) {
                        callback.onCallback(null);
                    }
                }
            }, item.getUid(), item.getTarget());
        }
    }

    private void checkRoom(BarrageItem item, Callback callback) {
        // A non-positive room id ends the chain without any callback.
        if(item.getRid() > 0) {
            Cache.getRoomRepository().check(o -> {
                if(o != null) {
                    if(callback != null) {
                        callback.onCallback(item);
                    }
                } else {
                    if(callback != null) {
                        callback.onCallback(null);
                    }
                }
            }, item.getRid());
        }
    }
}
