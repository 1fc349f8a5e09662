/*
 * Base model for a message's extra JSON data, carrying an alias and a list of int ids, with put
 * helpers that subclasses reuse in their build overrides. Each helper writes a key only when the
 * value is non-default, so zero numbers, false, null or empty strings and empty arrays never reach
 * the JSON. parse reads them back as 0, false or "" through the opt* getters.
 */
package com.zennono.hula.core.db.model;

import com.zennono.hula.core.bean.Extend;
import com.zennono.hula.core.utils.JsonUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class IMExtend extends Extend {
    private static final long serialVersionUID = -198649468663867160L;

    private String alias;
    private int[] atList;

    public IMExtend() {
        super();
    }

    public IMExtend(String content) {
        super(content);
    }

    /**
     * The Integer is unboxed for the comparison, so the value must be non-null. The same holds for
     * the Long, Float and Double helpers below.
     */
    public void putInt(JSONObject json, String name, Integer value) {
        if (value != 0) {
            put(json, name, value);
        }
    }

    public void putLong(JSONObject json, String name, Long value) {
        if (value != 0) {
            put(json, name, value);
        }
    }

    public void putFloat(JSONObject json, String name, Float value) {
        if (value != 0) {
            put(json, name, value);
        }
    }

    public void putDouble(JSONObject json, String name, Double value) {
        if (value != 0) {
            put(json, name, value);
        }
    }

    public void putString(JSONObject json, String name, String value) {
        if (value != null && value.length() > 0) {
            put(json, name, value);
        }
    }

    public void putBoolean(JSONObject json, String name, boolean value) {
        if (value) {
            put(json, name, true);
        }
    }

    public void putIntArray(JSONObject json, String name, int[] value) {
        if (value != null && value.length > 0) {
            put(json, name, JsonUtils.toJsonArr(value));
        }
    }

    /**
     * A null target is a no-op, and putOpt itself skips a null name or value. JSON errors are
     * printed and swallowed.
     */
    public void put(JSONObject json, String name, Object value) {
        if (json != null) {
            try {
                json.putOpt(name, value);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public String getAlias() {
        return alias;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public int[] getAtList() {
        return atList;
    }

    public void setAtList(int[] atList) {
        this.atList = atList;
    }

    @Override
    protected void parse(JSONObject content) {
        alias = content.optString("alias");
        // atList is replaced only when the key exists, so parsing JSON without it keeps any
        // earlier array.
        if (content.has("atList")) {
            atList = JsonUtils.toIntArray(content.optJSONArray("atList"));
        }
    }

    @Override
    protected void build(JSONObject content) {
        putString(content, "alias", alias);
        putIntArray(content, "atList", atList);
    }
}
