package com.zennono.hula.core.data;

import org.json.JSONObject;

/**
 * Voice room info as far as it is read: the number of room members.
 */
public class VoiceRoomInfoData {

    private int count;

    public VoiceRoomInfoData(JSONObject object) {
        if (object != null) {
            // 0 when the key is missing or the object is null.
            count = object.optInt("count");
        }
    }

    public int getCount() {
        return count;
    }
}
