/*
 * Extension data for a Dynamic post, read from and written to JSON text through the Extend base's
 * parse and build. It carries a source (id, owner, name), an extraId and origin details (title,
 * text, URL, id). fromSource reports whether the post came from another source. copy carries only
 * the extra and origin fields over from another instance.
 */
package com.zennono.hula.core.db.model;

import com.zennono.hula.core.bean.Extend;
import com.zennono.hula.core.utils.StringUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class DyExtend extends Extend {
    private String sourceID;
    private int sourceOwner;
    private String source;
    private String extraId;
    private String originTitle;
    private String original;
    private String originUrl;
    private int originId;

    /**
     * Creates an empty extension whose strings stay null and ints 0 until setters are called.
     */
    public DyExtend() {
    }

    public DyExtend(String json) {
        super(json);
    }

    public String getExtraId() {
        return extraId;
    }

    public void setExtraId(String extraId) {
        this.extraId = extraId;
    }

    public String getOriginTitle() {
        return originTitle;
    }

    public void setOriginTitle(String originTitle) {
        this.originTitle = originTitle;
    }

    public String getOriginal() {
        return original;
    }

    public void setOriginal(String original) {
        this.original = original;
    }

    public String getOriginUrl() {
        return originUrl;
    }

    public void setOriginUrl(String originUrl) {
        this.originUrl = originUrl;
    }

    public int getOriginId() {
        return originId;
    }

    public void setOriginId(int originId) {
        this.originId = originId;
    }

    public String getSourceID() {
        return sourceID;
    }

    public void setSourceID(String sourceID) {
        this.sourceID = sourceID;
    }

    public int getSourceOwner() {
        return sourceOwner;
    }

    public void setSourceOwner(int sourceOwner) {
        this.sourceOwner = sourceOwner;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    /**
     * True only when both a positive owner and a non-empty source id are set. For example,
     * sourceOwner 0 with sourceID "x" gives false.
     */
    public boolean fromSource() {
        return sourceOwner > 0 && !StringUtils.isEmpty(sourceID);
    }

    /**
     * A null argument does nothing. sourceID, sourceOwner and source are not copied, so this
     * object keeps its own source.
     */
    public void copy(DyExtend extend) {
        if (extend != null) {
            this.extraId = extend.getExtraId();
            this.originId = extend.getOriginId();
            this.originTitle = extend.getOriginTitle();
            this.original = extend.getOriginal();
            this.originUrl = extend.getOriginUrl();
        }
    }

    @Override
    protected void parse(JSONObject json) {
        // optString and optInt turn missing keys into "" and 0, so after parsing no string field
        // is null.
        this.sourceID = json.optString("sourceID");
        this.sourceOwner = json.optInt("sourceOwner");
        this.source = json.optString("source");
        this.extraId = json.optString("extraId");
        this.originTitle = json.optString("originTitle");
        this.original = json.optString("original");
        this.originUrl = json.optString("originUrl");
        this.originId = json.optInt("originId");
    }

    @Override
    protected void build(JSONObject json) {
        try {
            // putOpt drops null strings but always writes the ints, so an unset originId or
            // sourceOwner goes out as 0. A JSONException is printed, and the keys put so far are
            // kept.
            json.putOpt("sourceID", this.sourceID);
            json.putOpt("sourceOwner", this.sourceOwner);
            json.putOpt("source", this.source);
            json.putOpt("extraId", this.extraId);
            json.putOpt("originTitle", this.originTitle);
            json.putOpt("original", this.original);
            json.putOpt("originId", this.originId);
            json.putOpt("originUrl", this.originUrl);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

}
