package com.zennono.hula.live.voiceLive;

import com.zennono.hula.core.utils.JsonUtils;

import org.json.JSONObject;

/**
 * A voice room message as it travels over the signal channel: toString gives the JSON text that
 * the String constructor reads back. type: 1 tip, 2 text, 3 image, 4 gift, 5 command only; a
 * non-zero cmd is a room command whose arguments are in extend. channel is set on messages sent
 * to one user, so the receiver can tell which room they belong to.
 */
public class VoiceLiveMessage {

    /**
     * The getters and setters only store values. Each field is written and read back under its own
     * name in toString and the String constructor.
     */
    private int type;
    private int from;
    private int cmd;
    private String content;
    private String extend;
    private String channel;

    public VoiceLiveMessage() {
    }

    /**
     * Text that is not a JSON object gives a message of type 0 with no command.
     */
    public VoiceLiveMessage(String text) {
        JSONObject json = JsonUtils.parseJsonObj(text);
        // optInt gives 0 for a missing or non-numeric key, so a message without "cmd" reads as
        // having no command.
        type = json.optInt("type");
        from = json.optInt("from");
        cmd = json.optInt("cmd");
        // Absent keys stay null here rather than becoming empty strings.
        content = json.optString("content", null);
        extend = json.optString("extend", null);
        channel = json.optString("channel", null);
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getFrom() {
        return from;
    }

    public void setFrom(int from) {
        this.from = from;
    }

    public int getCmd() {
        return cmd;
    }

    public void setCmd(int cmd) {
        this.cmd = cmd;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getExtend() {
        return extend;
    }

    public void setExtend(String extend) {
        this.extend = extend;
    }

    public String getChannel() {
        return channel;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    @Override
    public String toString() {
        // Key names must match those read in the String constructor, or that field is lost on the
        // way back.
        JSONObject json = new JSONObject();
        JsonUtils.put(json, "type", type);
        JsonUtils.put(json, "from", from);
        JsonUtils.put(json, "cmd", cmd);
        JsonUtils.put(json, "content", content);
        JsonUtils.put(json, "extend", extend);
        JsonUtils.put(json, "channel", channel);
        return json.toString();
    }
}
