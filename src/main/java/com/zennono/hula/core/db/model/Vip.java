package com.zennono.hula.core.db.model;

import com.zennono.hula.core.utils.JsonUtils;

import org.json.JSONObject;

/**
 * A VIP grade (vip_info); permission is the JSON array of permission ids it grants.
 */
public class Vip extends DBModel {
    private static final long serialVersionUID = -7125283015470719824L;

    private int vid;
    private String name;
    private int level;
    private String permission;
    private String price;
    private int duration;
    private String icon;
    private String desc;
    private String params;
    private int state;

    public Vip() {
    }

    /**
     * A null json leaves every field at its default, 0 or null. A missing key reads as 0 through
     * optInt and as an empty string through optString.
     */
    public Vip(JSONObject json) {
        if (json != null) {
            vid = json.optInt("vid");
            name = json.optString("name");
            level = json.optInt("level");
            // The permission id array is kept as text here and is not parsed into ids.
            permission = JsonUtils.parseString(json, "permission");
            // Price is kept as text, not as a number.
            price = JsonUtils.parseString(json, "price");
            duration = json.optInt("duration");
            icon = json.optString("icon");
            desc = json.optString("desc");
            params = JsonUtils.parseString(json, "params");
            state = json.optInt("state");
        }
    }

    public int getVid() {
        return vid;
    }

    public void setVid(int vid) {
        this.vid = vid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public String getPermission() {
        return permission;
    }

    public void setPermission(String permission) {
        this.permission = permission;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getParams() {
        return params;
    }

    public void setParams(String params) {
        this.params = params;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }
}
