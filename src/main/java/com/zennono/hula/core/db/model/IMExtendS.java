/*
 * Extends the base alias and id-list data with game fields: game and room ids, a fighting flag,
 * and extra, link and desc strings. Each override calls the parent first, so the base keys are
 * read and written before these.
 */
package com.zennono.hula.core.db.model;

import org.json.JSONObject;

public class IMExtendS extends IMExtend {
    private static final long serialVersionUID = 726275339226052079L;

    private int gameId;
    private boolean fighting;
    private String link;
    private String extra;
    private int roomId;
    private String desc;

    public IMExtendS() {
        super();
    }

    public IMExtendS(String content) {
        super(content);
    }

    public int getGameId() {
        return gameId;
    }

    public void setGameId(int gameId) {
        this.gameId = gameId;
    }

    public boolean isFighting() {
        return fighting;
    }

    public void setFighting(boolean fighting) {
        this.fighting = fighting;
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public int getRoomId() {
        return roomId;
    }

    public void setRoomId(int roomId) {
        this.roomId = roomId;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    @Override
    protected void parse(JSONObject content) {
        super.parse(content);
        gameId = content.optInt("gameId");
        roomId = content.optInt("roomId");
        fighting = content.optBoolean("fighting");
        // optString yields "" for a missing key, which build then omits, so absent strings stay
        // absent across a round trip.
        extra = content.optString("extra");
        link = content.optString("link");
        desc = content.optString("desc");
    }

    @Override
    protected void build(JSONObject content) {
        super.build(content);
        // Zero ids and a false flag are skipped by the parent helpers, and parse maps their
        // absence back to 0 and false.
        putInt(content, "gameId", gameId);
        putInt(content, "roomId", roomId);
        putBoolean(content, "fighting", fighting);
        putString(content, "extra", extra);
        putString(content, "link", link);
        putString(content, "desc", desc);
    }
}
