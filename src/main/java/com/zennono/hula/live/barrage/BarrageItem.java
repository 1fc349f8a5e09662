package com.zennono.hula.live.barrage;

/**
 * One barrage to show in the room: type 1 is a VIP user's entrance (uid, vip), type 2 a gift sent
 * in some room (uid to target in room rid, gift item id and count).
 */
public class BarrageItem {

    /**
     * Fields a type does not use stay 0 unless set: vip for gifts, and target, rid, gift and count
     * for entrances.
     */
    private int type;
    private int uid;
    private int vip;
    private int target;
    private int rid;
    private int gift;
    private int count;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getUid() {
        return uid;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public int getVip() {
        return vip;
    }

    public void setVip(int vip) {
        this.vip = vip;
    }

    public int getTarget() {
        return target;
    }

    public void setTarget(int target) {
        this.target = target;
    }

    public int getRid() {
        return rid;
    }

    public void setRid(int rid) {
        this.rid = rid;
    }

    public int getGift() {
        return gift;
    }

    public void setGift(int gift) {
        this.gift = gift;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }
}
