/*
 * Stored form of one dynamic-related message. It is built from an IMMessage by copying its fields
 * and, when present, its IMExtendD extension. The extension text is held as a parsed DMExtend, and
 * toString writes the main fields back out as JSON text.
 */
package com.zennono.hula.core.db.model;

import com.zennono.hula.core.utils.StringUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class DMessage extends DBModel {
    private static final long serialVersionUID = -4945220174558871000L;
    private String mid;
    private String did;
    private int from;
    private int type;
    private boolean read;
    private String content;
    private DMExtend extend;
    private long time;
    private int dynamicType;

    /**
     * The IMMessage's moid becomes mid and its contentType becomes type. read always starts false.
     * did and dynamicType are set only when an IMExtendD extension is present; otherwise they stay
     * null and 0.
     */
    public static DMessage of(IMMessage msg) {
        DMessage message = new DMessage();
        message.setMid(msg.getMoid());
        message.setContent(msg.getContent());
        message.setExtend(msg.getExtend());
        message.setFrom(msg.getFrom());
        message.setType(msg.getContentType());
        message.setRead(false);
        message.setTime(msg.getTime());
        IMExtendD extend = msg.getIMExtend(IMExtendD.class);
        if (extend != null) {
            message.setDid(extend.getDid());
            message.setDynamicType(extend.getType());
        }
        return message;
    }

    public String getMid() {
        return mid;
    }

    public void setMid(String mid) {
        this.mid = mid;
    }

    public String getDid() {
        return did;
    }

    public void setDid(String did) {
        this.did = did;
    }

    public int getFrom() {
        return from;
    }

    public void setFrom(int from) {
        this.from = from;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public boolean isRead() {
        return read;
    }

    public void setRead(boolean read) {
        this.read = read;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    /**
     * Returns the raw extension text from the parsed DMExtend, or null when no extension was set.
     */
    public String getExtend() {
        return extend != null ? extend.getExtend() : null;
    }

    public DMExtend getDMExtend() {
        return extend;
    }

    /**
     * Null or empty text leaves any previous extension in place rather than clearing it.
     */
    public void setExtend(String extend) {
        if (!StringUtils.isEmpty(extend)) {
            this.extend = new DMExtend(extend);
        }
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public int getDynamicType() {
        return dynamicType;
    }

    public void setDynamicType(int dynamicType) {
        this.dynamicType = dynamicType;
    }

    @Override
    public String toString() {
        // putOpt skips null values, so a null mid, content or extension is omitted. did and
        // dynamicType are not written at all.
        JSONObject json = new JSONObject();
        try {
            json.putOpt("mid", mid);
            json.putOpt("from", from);
            json.putOpt("type", type);
            json.putOpt("read", read);
            json.putOpt("content", content);
            json.putOpt("extend", getExtend());
            json.putOpt("time", time);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return json.toString();
    }

}
