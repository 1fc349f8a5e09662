package com.zennono.hula.core.db.model;

import com.zennono.hula.core.utils.JsonUtils;

import org.json.JSONObject;

/**
 * An advertising banner (banner_info). Its extend is JSON text carrying what a tap opens, such as
 * "url" or the topic id "tid".
 */
public class Banner extends DBModel {
    /**
     * Fixed so that serialized banners stay readable.
     */
    private static final long serialVersionUID = 6071420391648227553L;

    private int adId;
    private String icon;
    private String name;
    private String details;
    private int sort;
    private int state;
    private String extend;

    public Banner() {
    }

    public Banner(JSONObject json) {
        if (json != null) {
            // The JSON key is aid, while the field is adId.
            adId = json.optInt("aid");
            icon = json.optString("icon");
            name = json.optString("name");
            details = json.optString("details");
            // 0 when missing, so banners without a sort key share one place in the ordering.
            sort = json.optInt("sort");
            state = json.optInt("state");
            // Kept as text. Nothing in it is read here except tid, which getTid reads on demand.
            extend = JsonUtils.parseString(json, "extend");
        }
    }

    /**
     * Parses extend again on every call rather than keeping the result.
     */
    public String getTid() {
        return JsonUtils.getString(extend, "tid");
    }

    public int getAdId() {
        return adId;
    }

    public void setAdId(int adId) {
        this.adId = adId;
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

    public String getDetails() {
        return details;
    }

    public void setDetails(String details) {
        this.details = details;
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

    public String getExtend() {
        return extend;
    }

    public void setExtend(String extend) {
        this.extend = extend;
    }
}
