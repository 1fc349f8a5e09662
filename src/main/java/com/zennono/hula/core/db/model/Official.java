package com.zennono.hula.core.db.model;

import com.zennono.hula.core.utils.JsonUtils;

import org.json.JSONObject;

/**
 * An official account (official_info) that talks to the user in an official chat.
 */
public class Official extends DBModel {
    private static final long serialVersionUID = 2290851937715520671L;

    /**
     * oid is text, unlike the int ids of the other models here.
     */
    private String oid;
    private String icon;
    private String name;
    private String title;
    private String content;
    private String params;
    private String extend;
    private int state;

    public Official() {
    }

    /**
     * A null json leaves all fields at null or 0. title, content, params, extend and state have no
     * setters, so only this constructor fills them. params and extend stay JSON text.
     */
    public Official(JSONObject json) {
        if (json != null) {
            oid = json.optString("oid");
            icon = json.optString("icon");
            name = json.optString("name");
            title = json.optString("title");
            content = json.optString("content");
            params = JsonUtils.parseString(json, "params");
            extend = JsonUtils.parseString(json, "extend");
            state = json.optInt("state");
        }
    }

    public String getOid() {
        return oid;
    }

    public void setOid(String oid) {
        this.oid = oid;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getParams() {
        return params;
    }

    public String getExtend() {
        return extend;
    }

    public int getState() {
        return state;
    }
}
