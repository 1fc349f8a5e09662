package com.zennono.hula.core.db.model;

import org.json.JSONObject;

/**
 * Extend used for content type 26 in IMMessage.parseExtend: an event card with its description
 * and either a link or a game to open.
 */
public class IMExtendE extends IMExtend {
    private static final long serialVersionUID = 5873416651307294813L;

    private String desc;
    private String link;
    private int gameId;

    public IMExtendE(String content) {
        super(content);
    }

    public String getDesc() {
        return desc;
    }

    public String getLink() {
        return link;
    }

    public int getGameId() {
        return gameId;
    }

    @Override
    protected void parse(JSONObject content) {
        super.parse(content);
        // optString returns an empty string for a missing key, so after parse desc and link are
        // never null. A missing gameId reads as 0.
        desc = content.optString("desc");
        link = content.optString("link");
        gameId = content.optInt("gameId");
    }

    @Override
    protected void build(JSONObject content) {
        super.build(content);
        putString(content, "desc", desc);
        putString(content, "link", link);
        putInt(content, "gameId", gameId);
    }
}
