package com.zennono.hula.core.db.model;

import com.zennono.hula.core.utils.JsonUtils;

import org.json.JSONObject;

/**
 * A voice room theme (theme_info), a background that can be bought; only themes with state 1
 * are listed. extend is JSON text such as the "duration" a bought theme lasts.
 */
public class LiveTheme extends DBModel {
    private static final long serialVersionUID = 8214700381729966253L;

    private int tid;
    private int type;
    private String name;
    private String icon;
    /**
     * price is JSON text, not a number, so it must be parsed before amounts are compared.
     */
    private String price;
    private String title;
    private String desc;
    private String extend;
    private int sort;
    private String params;
    private int state;

    public LiveTheme() {
    }

    /**
     * A null json leaves every field at 0 or null, so the theme has state 0 and is not listed.
     * price, extend and params stay JSON text, while a missing name, icon, title or desc becomes
     * an empty string.
     */
    public LiveTheme(JSONObject json) {
        if (json != null) {
            tid = json.optInt("tid");
            type = json.optInt("type");
            name = json.optString("name");
            icon = json.optString("icon");
            price = JsonUtils.parseString(json, "price");
            title = json.optString("title");
            desc = json.optString("desc");
            extend = JsonUtils.parseString(json, "extend");
            sort = json.optInt("sort");
            params = JsonUtils.parseString(json, "params");
            state = json.optInt("state");
        }
    }

    /**
     * Reads an int from the extend JSON text, for example getExtend("duration") for how long a
     * bought theme lasts.
     */
    public int getExtend(String key) {
        return JsonUtils.getInt(extend, key);
    }

    public int getTid() {
        return tid;
    }

    public void setTid(int tid) {
        this.tid = tid;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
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

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getExtend() {
        return extend;
    }

    public void setExtend(String extend) {
        this.extend = extend;
    }

    public int getSort() {
        return sort;
    }

    public void setSort(int sort) {
        this.sort = sort;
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
