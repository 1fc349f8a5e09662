package com.zennono.hula.core.bean;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;

/**
 * An image, video or audio item: the server's url or source, the local file, and its size and
 * duration. The JSON keys are the field names.
 */
public class MediaInfo implements Serializable {

    private int type;
    private String url;
    private String source;
    private String file;
    private int width;
    private int height;
    /**
     * A long, read with optLong, so a large value is not cut to int range.
     */
    private long duration;

    public MediaInfo() {
    }

    /**
     * A null object leaves every field at its default.
     */
    public MediaInfo(JSONObject json) {
        if (json == null) {
            return;
        }
        type = json.optInt("type");
        // optString gives an empty string, not null, for a missing key. A null string that
        // buildJson left out therefore comes back as an empty string after a round trip.
        url = json.optString("url");
        source = json.optString("source");
        file = json.optString("file");
        width = json.optInt("width");
        height = json.optInt("height");
        duration = json.optLong("duration");
    }

    /**
     * Writes the fields the constructor reads; null ones are left out.
     */
    public void buildJson(JSONObject json) {
        try {
            // Numbers are always written, zero included, so a reader cannot tell a zero from an
            // unset field.
            json.putOpt("type", type);
            json.putOpt("url", url);
            json.putOpt("source", source);
            json.putOpt("file", file);
            json.putOpt("width", width);
            json.putOpt("height", height);
            json.putOpt("duration", duration);
        } catch (JSONException e) {
            // A failure is only logged; json keeps the keys put before it and is still used by the
            // caller.
            e.printStackTrace();
        }
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public String getFile() {
        return file;
    }

    public void setFile(String file) {
        this.file = file;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }
}
