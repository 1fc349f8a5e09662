package com.zennono.hula.core.db.model;

import com.zennono.hula.core.utils.JsonUtils;

import org.json.JSONObject;

/**
 * A permission (permission_info) that a level or VIP grade grants; params is JSON text with its
 * settings.
 */
public class Permission extends DBModel {
    private static final long serialVersionUID = 5578911632016353420L;

    private int pid;
    /**
     * type and subclass are kept as given; nothing here checks them.
     */
    private int type;
    private int subclass;
    private String name;
    private String icon;
    private String desc;
    private String params;
    private int state;

    public Permission() {
    }

    /**
     * A null json leaves every field at 0 or null, so state is 0. params stays JSON text, while a
     * missing name, icon or desc becomes an empty string.
     */
    public Permission(JSONObject json) {
        if (json != null) {
            pid = json.optInt("pid");
            type = json.optInt("type");
            subclass = json.optInt("subclass");
            name = json.optString("name");
            icon = json.optString("icon");
            desc = json.optString("desc");
            params = JsonUtils.parseString(json, "params");
            state = json.optInt("state");
        }
    }

    public int getPid() {
        return pid;
    }

    public void setPid(int pid) {
        this.pid = pid;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getSubclass() {
        return subclass;
    }

    public void setSubclass(int subclass) {
        this.subclass = subclass;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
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
