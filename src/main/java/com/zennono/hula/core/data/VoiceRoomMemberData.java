package com.zennono.hula.core.data;

import org.json.JSONObject;

/**
 * A voice room member: the member's role in the room and last active time (0 for unknown).
 */
public class VoiceRoomMemberData {

    private int uid;
    private int role;
    private long time;

    /**
     * For a member known only by uid. Role and time stay 0, and time 0 reads as unknown until it
     * is set.
     */
    public VoiceRoomMemberData(int uid) {
        this.uid = uid;
    }

    public VoiceRoomMemberData(JSONObject object) {
        if (object != null) {
            uid = object.optInt("uid");
            role = object.optInt("role");
            time = object.optLong("time");
        }
    }

    public int getUid() {
        return uid;
    }

    public int getRole() {
        return role;
    }

    public void setRole(int role) {
        this.role = role;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }
}
