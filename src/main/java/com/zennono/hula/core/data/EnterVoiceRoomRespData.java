/*
 * Decodes the response to entering a room: room details wrapped in VoiceRoomInfo, the raw "anchor"
 * object as seat info, and the unwelcome and upper flags.
 */
package com.zennono.hula.core.data;

import com.zennono.hula.core.utils.JsonUtils;
import com.zennono.hula.core.utils.StringUtils;

import org.json.JSONObject;

public class EnterVoiceRoomRespData extends BaseRespData {
    private VoiceRoomInfo roomInfo;
    private JSONObject seatInfo;
    private boolean unwelcome;
    private boolean upper;

    public JSONObject getSeatInfo() {
        return seatInfo;
    }

    public VoiceRoomInfo getRoomInfo() {
        return roomInfo;
    }

    public boolean isUnwelcome() {
        return unwelcome;
    }

    public boolean isUpper() {
        return upper;
    }

    @Override
    public void onSetParams(String params) {
        if (!StringUtils.isEmpty(params)) {
            JSONObject json = JsonUtils.toJsonObj(params);
            if (json != null) {
                JSONObject roomObj = json.optJSONObject("room");
                // VoiceRoomInfo is constructed even when "room" is absent, in which case it
                // receives null.
                roomInfo = new VoiceRoomInfo(roomObj);
                // The "anchor" object is kept as an unparsed JSONObject for callers to read, and
                // is null when missing.
                seatInfo = json.optJSONObject("anchor");
                unwelcome = json.optBoolean("unwelcome");
                upper = json.optBoolean("upper");
            }
        }
    }
}
