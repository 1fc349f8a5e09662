package com.zennono.hula.core.db.model;

import org.json.JSONObject;

/**
 * Extend used for content type 25 in IMMessage.parseExtend: a call record, with the call type
 * (1 video, 2 audio), the code of how it ended and the call time.
 */
public class IMExtendC extends IMExtend {
    private static final long serialVersionUID = -2528871392640520183L;

    private int type;
    private int code;
    /**
     * Kept as a long and read with optLong, so times beyond the int range survive, while type and
     * code are ints.
     */
    private long time;

    public IMExtendC() {
        super();
    }

    public IMExtendC(String content) {
        super(content);
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    @Override
    protected void parse(JSONObject content) {
        // Missing keys read as 0, so a record without a type matches neither 1 nor 2.
        super.parse(content);
        type = content.optInt("type");
        code = content.optInt("code");
        time = content.optLong("time");
    }

    @Override
    protected void build(JSONObject content) {
        super.build(content);
        putInt(content, "type", type);
        putInt(content, "code", code);
        putLong(content, "time", time);
    }
}
