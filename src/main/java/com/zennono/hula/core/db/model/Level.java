package com.zennono.hula.core.db.model;

import com.zennono.hula.core.utils.JsonUtils;

import org.json.JSONObject;

/**
 * A user level (level_info) with the experience it needs; params is the JSON array of the
 * permission ids it grants.
 */
public class Level extends DBModel {
    private static final long serialVersionUID = 3391275436101839152L;

    private int lid;
    /**
     * exp, total and next are read as given; nothing here checks how they relate.
     */
    private int exp;
    private int total;
    private int next;
    private String params;

    public Level() {
    }

    /**
     * A null json leaves lid, exp, total and next at 0 and params null. params is kept as array
     * text and is not decoded here.
     */
    public Level(JSONObject json) {
        if (json != null) {
            lid = json.optInt("lid");
            exp = json.optInt("exp");
            total = json.optInt("total");
            next = json.optInt("next");
            params = JsonUtils.parseString(json, "params");
        }
    }

    public int getLid() {
        return lid;
    }

    public void setLid(int lid) {
        this.lid = lid;
    }

    public int getExp() {
        return exp;
    }

    public void setExp(int exp) {
        this.exp = exp;
    }

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public int getNext() {
        return next;
    }

    public void setNext(int next) {
        this.next = next;
    }

    public String getParams() {
        return params;
    }

    public void setParams(String params) {
        this.params = params;
    }
}
