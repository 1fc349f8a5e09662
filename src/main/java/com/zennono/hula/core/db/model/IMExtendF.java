package com.zennono.hula.core.db.model;

import org.json.JSONObject;

/**
 * Extend used for content type 13 in IMMessage.parseExtend: a friend event about user uid, state
 * 1 an application and 2 an acceptance, with its time and the remark for the new friend.
 */
public class IMExtendF extends IMExtend {
    private static final long serialVersionUID = -7768203592931447025L;

    private int uid;
    private int state;
    private long time;
    private String remark;

    public IMExtendF(String content) {
        super(content);
    }

    public int getUid() {
        return uid;
    }

    public int getState() {
        return state;
    }

    public long getTime() {
        return time;
    }

    public String getRemark() {
        return remark;
    }

    @Override
    protected void parse(JSONObject content) {
        super.parse(content);
        // Missing keys read as 0 and a missing remark as an empty string, so state 0 is neither an
        // application nor an acceptance.
        uid = content.optInt("uid");
        state = content.optInt("state");
        // Read with optLong to keep the full long value.
        time = content.optLong("time");
        remark = content.optString("remark");
    }

    @Override
    protected void build(JSONObject content) {
        super.build(content);
        putInt(content, "uid", uid);
        putInt(content, "state", state);
        putLong(content, "time", time);
        putString(content, "remark", remark);
    }
}
