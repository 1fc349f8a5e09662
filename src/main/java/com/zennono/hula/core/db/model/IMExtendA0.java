package com.zennono.hula.core.db.model;

import org.json.JSONObject;

/**
 * Extend of a system notification: the target page its click opens (the "target" key that
 * Navigator reads) and, for target 9, the game to enter.
 */
public class IMExtendA0 extends IMExtendA {
    private static final long serialVersionUID = -4409127786154236350L;

    /**
     * These keys share one JSON object with int0 to int2, so they must not clash with the parent's
     * keys.
     */
    private int target;
    private int gameId;

    public void setTarget(int target) {
        this.target = target;
    }

    public int getGameId() {
        return gameId;
    }

    @Override
    protected void parse(JSONObject content) {
        // A missing target or gameId reads as 0.
        super.parse(content);
        target = content.optInt("target");
        gameId = content.optInt("gameId");
    }

    @Override
    protected void build(JSONObject content) {
        super.build(content);
        putInt(content, "target", target);
        putInt(content, "gameId", gameId);
    }
}
