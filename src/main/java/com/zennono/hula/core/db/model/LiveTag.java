package com.zennono.hula.core.db.model;

import com.zennono.hula.core.utils.JsonUtils;

import org.json.JSONObject;

/**
 * A voice room tag (tag_info); only tags with state 1 are listed.
 */
public class LiveTag extends DBModel {
    private static final long serialVersionUID = -1570921093457723118L;

    private int tid;
    private String name;
    private String icon;
    private String params;
    private int sort;
    private int state;

    public LiveTag() {
    }

    /**
     * A null json leaves every field at 0 or null, and with state 0 such a tag is not listed. A
     * missing name or icon becomes an empty string, and params stays JSON text.
     */
    public LiveTag(JSONObject json) {
        if (json != null) {
            tid = json.optInt("tid");
            name = json.optString("name");
            icon = json.optString("icon");
            params = JsonUtils.parseString(json, "params");
            sort = json.optInt("sort");
            state = json.optInt("state");
        }
    }

    public int getTid() {
        return tid;
    }

    public void setTid(int tid) {
        this.tid = tid;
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

    public String getParams() {
        return params;
    }

    public void setParams(String params) {
        this.params = params;
    }

    public int getSort() {
        return sort;
    }

    public void setSort(int sort) {
        this.sort = sort;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }
}
