package com.zennono.hula.core.db.model;

import com.zennono.hula.core.utils.JsonUtils;
import com.zennono.hula.core.utils.StringUtils;

import org.json.JSONObject;

/**
 * A game (games_info). Its icon is JSON text kept parsed as a GameIcon: getIcon gives the parsed
 * icon (null when there is none) and getGameIcon the text.
 */
public class Game extends DBModel {
    /**
     * Fixed so that serialized games stay readable; changing it breaks reading them back.
     */
    private static final long serialVersionUID = -5297730216381409436L;

    private int gameId;
    private String name;
    private GameIcon icon;
    private int state;
    private int type;
    private String details;
    private String params;
    private String extend;

    public Game() {
    }

    public Game(JSONObject json) {
        if (json != null) {
            gameId = json.optInt("gameId");
            name = json.optString("name");
            // Goes through setIcon so that empty icon text gives a null icon rather than a
            // GameIcon built from nothing.
            setIcon(JsonUtils.parseString(json, "icon"));
            state = json.optInt("state");
            type = json.optInt("type");
            // details, params and extend are kept as text and are not parsed here.
            details = JsonUtils.parseString(json, "details");
            params = JsonUtils.parseString(json, "params");
            extend = JsonUtils.parseString(json, "extend");
        }
    }

    public GameIcon getIcon() {
        return icon;
    }

    /**
     * Null when the game has no icon, so the text is only available while a parsed icon exists.
     */
    public String getGameIcon() {
        return icon != null ? icon.getExtend() : null;
    }

    /**
     * Empty text leaves the game without an icon.
     */
    public void setIcon(String icon) {
        this.icon = StringUtils.isEmpty(icon) ? null : new GameIcon(icon);
    }

    public int getGameId() {
        return gameId;
    }

    public void setGameId(int gameId) {
        this.gameId = gameId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getDetails() {
        return details;
    }

    public void setDetails(String details) {
        this.details = details;
    }

    public String getParams() {
        return params;
    }

    public void setParams(String params) {
        this.params = params;
    }

    public String getExtend() {
        return extend;
    }

    public void setExtend(String extend) {
        this.extend = extend;
    }
}
