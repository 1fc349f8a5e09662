package com.zennono.hula.core.db.model;

import org.json.JSONObject;

/**
 * A friend request from another user (fid): its message, state and time (in seconds), and whether
 * it has been seen.
 */
public class Apply extends DBModel {
    private static final long serialVersionUID = -3160741578425213342L;

    private int fid;
    private double time;
    private String content;
    private int state;
    private boolean read;

    public Apply() {
    }

    /**
     * read is not in the JSON, so it stays false for a request built from it.
     */
    public Apply(JSONObject json) {
        if (json != null) {
            fid = json.optInt("fid");
            // optDouble gives NaN, not 0, when time is missing, so check for that before comparing
            // or formatting it.
            time = json.optDouble("time");
            content = json.optString("content");
            state = json.optInt("state");
        }
    }

    public int getFid() {
        return fid;
    }

    public void setFid(int fid) {
        this.fid = fid;
    }

    public double getTime() {
        return time;
    }

    public void setTime(double time) {
        this.time = time;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public void setRead(boolean read) {
        this.read = read;
    }
}
