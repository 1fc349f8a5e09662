package com.zennono.hula.core.cache;

import com.zennono.hula.core.utils.JsonUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A voice room's public card as the server sends it; the JSON keys are the field names.
 */
public class RoomObject implements CacheObject {

    private int rid;
    private int roomId;
    private int owner;
    private String title;
    private String content;
    private String icon;
    private String code;
    private int[] tag;
    private int decorId;
    private int people;
    private double score;

    /**
     * Fields left at defaults here. roomId, owner, code, people and score have no setters, so they
     * change only by parsing.
     */
    public RoomObject() {
    }

    /**
     * A null object leaves every field at its default.
     */
    public RoomObject(JSONObject json) {
        if (json == null) {
            return;
        }
        rid = json.optInt("rid");
        roomId = json.optInt("roomId");
        owner = json.optInt("owner");
        // optString gives an empty string for a missing key. A null string left out by toString
        // therefore reads back from disk as an empty string.
        title = json.optString("title");
        content = json.optString("content");
        icon = json.optString("icon");
        code = json.optString("code");
        tag = JsonUtils.getIntArray(json, "tag");
        decorId = json.optInt("decorId");
        people = json.optInt("people");
        // The 0 fallback matters: optDouble's default is NaN, and a NaN score would make putOpt in
        // toString throw.
        score = json.optDouble("score", 0);
    }

    public int getRid() {
        return rid;
    }

    public void setRid(int rid) {
        this.rid = rid;
    }

    public int getRoomId() {
        return roomId;
    }

    public int getOwner() {
        return owner;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getCode() {
        return code;
    }

    public int[] getTag() {
        return tag;
    }

    public void setTag(int[] tag) {
        this.tag = tag;
    }

    public int getDecorId() {
        return decorId;
    }

    public void setDecorId(int decorId) {
        this.decorId = decorId;
    }

    public int getPeople() {
        return people;
    }

    public double getScore() {
        return score;
    }

    /**
     * The JSON form the constructor reads; it is what the disk cache keeps.
     */
    @Override
    public String toString() {
        // A key renamed here must be renamed in the constructor too, or cached cards lose that
        // field when read back.
        JSONObject json = new JSONObject();
        try {
            json.putOpt("rid", rid);
            json.putOpt("roomId", roomId);
            json.putOpt("owner", owner);
            json.putOpt("title", title);
            json.putOpt("content", content);
            json.putOpt("icon", icon);
            json.putOpt("code", code);
            // A null tag is left out rather than written as an empty array.
            json.putOpt("tag", tag == null ? null : JsonUtils.toJsonArr(tag));
            json.putOpt("decorId", decorId);
            json.putOpt("people", people);
            json.putOpt("score", score);
        } catch (JSONException e) {
            // Only logged; the returned text then holds just the keys put before the failure.
            e.printStackTrace();
        }
        return json.toString();
    }
}
