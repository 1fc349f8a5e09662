/*
 * Represents one chat message: sender and receiver identifiers, a moId, a content type, a body
 * held as IMContent, and extra data held as an IMExtend subclass chosen from the content type. A
 * message can be built from a JSONObject or through setters. Several serializers turn it back into
 * JSON strings and differ in which fields they include. Content and extend are kept as parsed
 * objects but exposed as raw strings through getContent and getExtend. Because the extend subclass
 * depends on contentType, contentType has to be set before setExtend is called with a string.
 */
package com.zennono.hula.core.db.model;

import com.zennono.hula.core.AppData;
import com.zennono.hula.core.utils.StringUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IMMessage extends DBModel {
    private static final long serialVersionUID = -5215416965101694457L;

    public IMMessage() {
        super();
    }

    /**
     * contentType is read before setExtend below, so parseExtend sees the right type. The moId
     * comes from the lower-case "moid" key. Missing keys default to 0 or "" through the opt*
     * getters, and a null object leaves every field at its default.
     */
    public IMMessage(JSONObject jsonObject) {
        if (jsonObject != null) {
            chatId = jsonObject.optString("chatId");
            fromType = jsonObject.optInt("fromType");
            from = jsonObject.optInt("from");
            toType = jsonObject.optInt("toType");
            to = jsonObject.optString("to");
            contentType = jsonObject.optInt("contentType");
            setContent(jsonObject.optString("content"));
            url = jsonObject.optString("url");
            time = jsonObject.optLong("time");
            moId = jsonObject.optString("moid");
            msgType = jsonObject.optInt("msgType");
            style = jsonObject.optString("style");
            animation = jsonObject.optString("animation");
            setExtend(jsonObject.optString("extend"));
        }
    }

    /**
     * Matches on moId alone. Two messages with null moIds count as the same, one null and one set
     * never match, and otherwise the strings are compared with equals. A null argument returns
     * false.
     */
    public boolean isThis(IMMessage msg) {
        if (msg != null) {
            if (msg.getMoid() == null && moId == null) {
                return true;
            } else if (msg.getMoid() != null && moId != null) {
                return moId.equals(msg.getMoid());
            }
        }
        return false;
    }

    private String chatId;
    private int fromType;
    private int from;
    private int toType;
    private String to;

    private String moId;
    private int msgType;

    private int contentType;
    private IMContent content;

    private String url;

    private IMExtend extend;

    private long time;
    private String style;
    private String animation;

    /**
     * The JSON constructor does not fill read, state or member. When member is set, it must hold a
     * JSON array string, because the serializers parse it with new JSONArray.
     */
    private boolean read;
    private int state;
    private String member;

    public String getChatId() {
        return chatId;
    }

    public void setChatId(String chatId) {
        this.chatId = chatId;
    }

    public int getFromType() {
        return fromType;
    }

    public void setFromType(int fromType) {
        this.fromType = fromType;
    }

    public int getFrom() {
        return from;
    }

    public void setFrom(int from) {
        this.from = from;
    }

    public int getToType() {
        return toType;
    }

    public void setToType(int toType) {
        this.toType = toType;
    }

    public String getTo() {
        return to;
    }

    public void setTo(String to) {
        this.to = to;
    }

    public int getContentType() {
        return contentType;
    }

    public void setContentType(int contentType) {
        this.contentType = contentType;
    }

    /**
     * Returns "" when no body exists, so the serializers then write an empty content value instead
     * of dropping the key.
     */
    public String getContent() {
        return content == null ? "" : content.getExtend();
    }

    public IMContent getIMContent() {
        return content;
    }

    public void setIMContent(IMContent content) {
        this.content = content;
    }

    /**
     * Creates the IMContent lazily, otherwise reuses it, and hands the raw string to its
     * setExtend.
     */
    public void setContent(String content) {
        if (this.content == null) {
            this.content = new IMContent();
        }
        this.content.setExtend(content, false);
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public String getMoid() {
        return moId;
    }

    public void setMoid(String moId) {
        this.moId = moId;
    }

    public int getMsgType() {
        return msgType;
    }

    public void setMsgType(int msgType) {
        this.msgType = msgType;
    }

    public String getStyle() {
        return style;
    }

    public void setStyle(String style) {
        this.style = style;
    }

    public String getAnimation() {
        return animation;
    }

    public void setAnimation(String animation) {
        this.animation = animation;
    }

    public boolean isRead() {
        return read;
    }

    public void setRead(boolean read) {
        this.read = read;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public String getMember() {
        return member;
    }

    public void setMember(String member) {
        this.member = member;
    }

    /**
     * If the held extend already is an instance of clazz, it is returned as is. Otherwise a new
     * clazz instance is built by reflection and given the raw extend string, for example a plain
     * IMExtend requested as IMExtendM. The converted copy is not stored, so each such call builds
     * a fresh object. clazz needs an accessible no-argument constructor. A failure is printed and
     * yields null, as does a null extend.
     */
    @SuppressWarnings("unchecked")
    public <T extends IMExtend> T getIMExtend(Class<T> clazz) {
        IMExtend ext;
        if (extend != null) {
            if (clazz.isInstance(extend)) {
                ext = extend;
                return (T) ext;
            } else {
                try {
                    ext = clazz.newInstance();
                    ext.setExtend(extend.getExtend());
                    return (T) ext;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }

    public IMExtend getIMExtend() {
        return extend;
    }

    public void setIMExtend(IMExtend ext) {
        extend = ext;
    }

    public String getExtend() {
        return extend != null ? extend.getExtend() : null;
    }

    /**
     * A null or empty string returns early and keeps the current extend. Any other string replaces
     * the extend object with a new one.
     */
    public void setExtend(String content) {
        if (StringUtils.isEmpty(content)) {
            return;
        }

        parseExtend(content);
    }

    // Picks the extend subclass that matches the content type
    private void parseExtend(String content) {
        // For example, contentType 3 gives IMExtendM, 20 gives IMExtendD and 6 gives IMExtendS.
        // Any type not listed, such as 1, falls back to the plain IMExtend.
        switch (contentType) {
        case 11: {
            extend = new IMExtendN(content);
            break;
        }
        case 2:
        case 3:
        case 4:
        case 5: {
            extend = new IMExtendM(content);
            break;
        }
        case 13: {
            extend = new IMExtendF(content);
            break;
        }
        case 6: {
            extend = new IMExtendS(content);
            break;
        }
        case 25: {
            extend = new IMExtendC(content);
            break;
        }
        case 26: {
            extend = new IMExtendE(content);
            break;
        }
        case 10: {
            extend = new IMExtendI(content);
            break;
        }
        case 17: {
            extend = new IMExtendA(content);
            break;
        }
        case 19:
        case 20:
        case 21: {
            extend = new IMExtendD(content);
            break;
        }
        default: {
            extend = new IMExtend(content);
            break;
        }
        }
    }

    /**
     * Writes a shorter form: moId, sender, content type, content, url, extend and time. putOpt
     * omits moId, url and extend when they are null.
     */
    public String toJsonStr() {
        JSONObject json = new JSONObject();
        try {
            json.putOpt("moId", moId);
            json.putOpt("from", from);
            json.putOpt("contentType", contentType);
            json.putOpt("content", getContent());
            json.putOpt("url", url);
            json.putOpt("extend", getExtend());
            json.putOpt("time", time);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return json.toString();
    }

    /**
     * Full form including the routing fields and msgType, with member parsed into a nested array.
     * If member is not valid JSON, the exception is caught, and the returned string lacks only the
     * member key, since that key is written last.
     */
    public String toJsonStr2() {
        JSONObject json = new JSONObject();
        try {
            json.putOpt("chatId", chatId);
            json.putOpt("fromType", fromType);
            json.putOpt("from", from);
            json.putOpt("toType", toType);
            json.putOpt("to", to);
            json.putOpt("contentType", contentType);
            json.putOpt("content", getContent());
            json.putOpt("url", url);
            json.putOpt("extend", getExtend());
            json.putOpt("time", time);
            json.putOpt("msgType", msgType);
            if (!StringUtils.isEmpty(member)) {
                json.putOpt("member", new JSONArray(member));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return json.toString();
    }

    public String toJsonData() {
        JSONObject json = new JSONObject();
        try {
            // For toType 2 the stored chatId is sent. For any other toType, the current uid from
            // AppData is sent in its place.
            json.putOpt("chatId", toType == 2 ? chatId : AppData.getUid());
            json.putOpt("fromType", fromType);
            json.putOpt("from", from);
            json.putOpt("toType", toType);
            json.putOpt("to", to);
            json.putOpt("contentType", contentType);
            json.putOpt("content", getContent());
            json.putOpt("url", url);
            json.putOpt("extend", getExtend());
            json.putOpt("time", time);
            json.putOpt("msgType", msgType);

            if (!StringUtils.isEmpty(member)) {
                json.putOpt("member", new JSONArray(member));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return json.toString();
    }

    /**
     * Gives the same field set as toJsonStr2, so printing a message shows its JSON form.
     */
    @Override
    public String toString() {
        JSONObject json = new JSONObject();
        try {
            json.putOpt("chatId", chatId);
            json.putOpt("fromType", fromType);
            json.putOpt("from", from);
            json.putOpt("toType", toType);
            json.putOpt("to", to);
            json.putOpt("contentType", contentType);
            json.putOpt("content", getContent());
            json.putOpt("url", url);
            json.putOpt("extend", getExtend());
            json.putOpt("time", time);
            json.putOpt("msgType", msgType);

            if (!StringUtils.isEmpty(member)) {
                json.putOpt("member", new JSONArray(member));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return json.toString();
    }
}
