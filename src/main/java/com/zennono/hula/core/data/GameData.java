package com.zennono.hula.core.data;

import org.json.JSONObject;

/**
 * One line of a user's game statistics. With type 1 the value is a language key, otherwise plain
 * text.
 */
public class GameData {

    private String icon;
    private String title;
    private int type;
    private String value;

    /**
     * A null object leaves the strings null rather than empty.
     */
    public GameData(JSONObject object) {
        if (object != null) {
            icon = object.optString("icon");
            title = object.optString("title");
            // A missing type reads as 0, so the value is then shown as plain text.
            type = object.optInt("type");
            value = object.optString("value");
        }
    }

    public String getIcon() {
        return icon;
    }

    public String getTitle() {
        return title;
    }

    public int getType() {
        return type;
    }

    public String getValue() {
        return value;
    }
}
