package com.zennono.hula.core.bean;

import com.zennono.hula.core.utils.JsonUtils;

import org.json.JSONObject;

import java.io.Serializable;

/**
 * A model kept as JSON text (a message's content or extend, a dynamic's extend...). The text is
 * parsed into the subclass's fields by parse, at once or later through parseExtend, and
 * buildJson writes the fields back to the text through build.
 */
public abstract class Extend implements Serializable {

    private String extend;
    /**
     * Reset whenever the text changes, so isParsed tells whether the fields match the current
     * text.
     */
    private boolean parsed;

    public Extend() {
    }

    public Extend(String json) {
        setExtend(json);
    }

    public String getExtend() {
        return extend;
    }

    public void setExtend(String json) {
        setExtend(json, true);
    }

    /**
     * Keeps the text; with parse false the fields are read only when parseExtend is called.
     */
    public void setExtend(String json, boolean parse) {
        extend = json;
        parsed = false;
        if (parse) {
            parseExtend();
        }
    }

    public boolean isParsed() {
        return parsed;
    }

    /**
     * Text that is not a JSON object leaves the fields as they are.
     */
    public void parseExtend() {
        // Set even when the text is not a JSON object, so isParsed does not mean the fields were
        // filled.
        parsed = true;
        JSONObject json = JsonUtils.toJsonObj(extend);
        if (json != null) {
            parse(json);
        }
    }

    public String buildJson() {
        JSONObject json = new JSONObject();
        build(json);
        // The text becomes the built form, so getExtend and the fields agree afterwards.
        extend = json.toString();
        parsed = true;
        return extend;
    }

    protected abstract void parse(JSONObject json);

    protected abstract void build(JSONObject json);
}
