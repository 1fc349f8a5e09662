package com.zennono.hula.core.db.model;

import com.zennono.hula.core.utils.JsonUtils;

import org.json.JSONObject;

/**
 * An item such as a gift (items_info). icon, price and extend are JSON text: icon holds the image
 * urls by key ("icon1"...), price the currency and amount, extend more by key such as the score a
 * gift gives ("hits") and its "animation".
 */
public class Item extends DBModel {
    private static final long serialVersionUID = 1877020369428460914L;

    private int iid;
    private int type;
    private int subclass;
    private String name;
    private String icon;
    private String price;
    /**
     * count is text like price, not a number.
     */
    private String count;
    private String promotion;
    private String condition;
    private String description;
    private String extend;
    private int sort;

    public Item() {
    }

    /**
     * A null json leaves every field at 0 or null. Fields kept as JSON text go through
     * JsonUtils.parseString. name and description use optString and become empty strings when
     * missing.
     */
    public Item(JSONObject json) {
        if (json != null) {
            iid = json.optInt("iid");
            type = json.optInt("type");
            subclass = json.optInt("subclass");
            name = json.optString("name");
            icon = JsonUtils.parseString(json, "icon");
            price = JsonUtils.parseString(json, "price");
            count = JsonUtils.parseString(json, "count");
            promotion = JsonUtils.parseString(json, "promotion");
            condition = JsonUtils.parseString(json, "condition");
            description = json.optString("description");
            extend = JsonUtils.parseString(json, "extend");
            sort = json.optInt("sort");
        }
    }

    /**
     * Looks key up inside the icon JSON text, for example getIcon("icon1") for the first image
     * url.
     */
    public String getIcon(String key) {
        return JsonUtils.getString(icon, key);
    }

    /**
     * Same lookup as getIcon, but inside the extend text, for example getExtend("animation").
     */
    public String getExtend(String key) {
        return JsonUtils.getString(extend, key);
    }

    /**
     * Shortcut for the "hits" key of extend, returned as an int.
     */
    public int getHits() {
        return JsonUtils.getInt(extend, "hits");
    }

    public int getIid() {
        return iid;
    }

    public void setIid(int iid) {
        this.iid = iid;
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

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getCount() {
        return count;
    }

    public void setCount(String count) {
        this.count = count;
    }

    public String getPromotion() {
        return promotion;
    }

    public void setPromotion(String promotion) {
        this.promotion = promotion;
    }

    public String getCondition() {
        return condition;
    }

    public void setCondition(String condition) {
        this.condition = condition;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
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
}
