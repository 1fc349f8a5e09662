package com.zennono.hula.core.db.model;

import com.zennono.hula.core.utils.JsonUtils;

import org.json.JSONObject;

/**
 * A topic subject (subject_info2) that posts belong to; its time is the cursor for paging the
 * list.
 */
public class Subject extends DBModel {
    private static final long serialVersionUID = 6620359179180125571L;

    /**
     * tid is text here, unlike the int tid of LiveTag and LiveTheme.
     */
    private String tid;
    private String title;
    private String content;
    private String image;
    /**
     * Filled from the JSON key "description", not "desc".
     */
    private String desc;
    private String extend;
    private String icon;
    private int index;
    private int posts;
    /**
     * The paging cursor, read as a long; a missing time reads as 0.
     */
    private long time;
    private int state;

    public Subject() {
    }

    /**
     * A null json leaves every field at null or 0. Only extend goes through JsonUtils.parseString,
     * while the other text fields use optString and become empty strings when missing.
     */
    public Subject(JSONObject json) {
        if (json != null) {
            tid = json.optString("tid");
            title = json.optString("title");
            content = json.optString("content");
            image = json.optString("image");
            desc = json.optString("description");
            extend = JsonUtils.parseString(json, "extend");
            icon = json.optString("icon");
            index = json.optInt("index");
            posts = json.optInt("posts");
            time = json.optLong("time");
            state = json.optInt("state");
        }
    }

    public String getTid() {
        return tid;
    }

    public void setTid(String tid) {
        this.tid = tid;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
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

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public int getPosts() {
        return posts;
    }

    public void setPosts(int posts) {
        this.posts = posts;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }
}
