/*
 * Model for a post (dynamic or topic) built from server JSON. The constructor stores imageList and
 * interact as raw JSON text, and parseJson must be called afterwards to turn them into the images
 * list and the like/comment/forward/flower counters. The extend text becomes a DyExtend. toString
 * serializes the main fields and rebuilds the imageList text from images. Before parseJson runs,
 * images is null and every counter is zero.
 */
package com.zennono.hula.core.db.model;

import com.zennono.hula.core.bean.MediaInfo;
import com.zennono.hula.core.utils.JsonUtils;
import com.zennono.hula.core.utils.StringUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Dynamic extends DBModel {
    private static final long serialVersionUID = -7367327498949670209L;
    /**
     * NEW_TOPIC and HOT_TOPIC are not the same set of values as the type constants below.
     */
    public static final int NEW_TOPIC = 1;
    public static final int HOT_TOPIC = 2;

    /**
     * Values for the type field.
     */
    public static final int TYPE_DYNAMIC = 1;
    public static final int TYPE_TOPIC = 2;

    /**
     * Values for the subclass field.
     */
    public static final int SUBCLASS_DYNAMIC = 0; // 动态
    public static final int SUBCLASS_GAME = 1; // 游戏
    public static final int SUBCLASS_ROOM = 2; // 房间
    public static final int SUBCLASS_URL = 3; // 链接
    public static final int SUBCLASS_ADVERTISING = 4; // 广告

    private String code;
    private String did;
    private String tid;
    private int type;
    private int subclass;
    private int owner;
    private String title;
    private String content;
    /**
     * Held as a double. optDouble returns NaN when "time" is missing, and toString checks for that
     * case.
     */
    private double time;

    private int permission;

    /**
     * images is the parsed form of imageList. parseJson fills images from imageList, and toString
     * writes imageList back from images.
     */
    private ArrayList<MediaInfo> images;
    private String imageList;

    /**
     * Raw JSON text for the interaction counters. Only parseJson reads it.
     */
    private String interact;
    private boolean isLike;
    private long comment;
    private long like;
    private long forward;
    private long flower;

    private boolean hideLabel; // 是否隐藏标签
    private boolean details; // 是否在详情显示标签

    private DyExtend extend;

    public Dynamic() {
    }

    /**
     * If the text does not parse to an object, the JSONObject constructor gets null and every
     * field keeps its default.
     */
    public Dynamic(String json) {
        this(JsonUtils.toJsonObj(json));
    }

    /**
     * Only the listed keys are read. code, hideLabel and details are never set from JSON.
     */
    public Dynamic(JSONObject json) {
        if (json != null) {
            this.setDid(json.optString("did"));
            this.setTid(json.optString("tid"));
            this.setOwner(json.optInt("owner"));
            this.setPermission(json.optInt("permission"));
            this.setType(json.optInt("type"));
            this.setSubclass(json.optInt("subclass"));
            this.setTitle(json.optString("title"));
            this.setContent(json.optString("content"));
            this.setImageList(json.optString("imageList"));
            this.setTime(json.optDouble("time"));
            this.setInteract(JsonUtils.parseString(json, "interact"));
            // An empty "extend" leaves extend null, so getExtend and getDyExtend return null.
            this.setExtend(json.optString("extend"));
        }
    }

    public String getTid() {
        return tid;
    }

    public void setTid(String tid) {
        this.tid = tid;
    }

    public String getDid() {
        return did;
    }

    public void setDid(String did) {
        this.did = did;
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

    public int getOwner() {
        return owner;
    }

    public void setOwner(int owner) {
        this.owner = owner;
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

    public double getTime() {
        return time;
    }

    public void setTime(double time) {
        this.time = time;
    }

    public int getPermission() {
        return permission;
    }

    public void setPermission(int permission) {
        this.permission = permission;
    }

    public void setInteract(String interact) {
        this.interact = interact;
    }

    public boolean isLike() {
        return isLike;
    }

    /**
     * This overload sets the isLike flag. The long overload of setLike below sets the like count
     * instead.
     */
    public void setLike(boolean isLike) {
        this.isLike = isLike;
    }

    public long getComment() {
        return comment;
    }

    public void setComment(long comment) {
        this.comment = comment;
    }

    public long getLike() {
        return like;
    }

    public void setLike(long like) {
        this.like = like;
    }

    public long getForward() {
        return forward;
    }

    public void setForward(long forward) {
        this.forward = forward;
    }

    public long getFlower() {
        return flower;
    }

    public void setFlower(long flower) {
        this.flower = flower;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public boolean isHideLabel() {
        return hideLabel;
    }

    public void setHideLabel(boolean hideLabel) {
        this.hideLabel = hideLabel;
    }

    public boolean isDetails() {
        return details;
    }

    public void setDetails(boolean details) {
        this.details = details;
    }

    public String getExtend() {
        return extend != null ? extend.getExtend() : null;
    }

    public void setExtend(String extend) {
        if (!StringUtils.isEmpty(extend)) {
            this.extend = new DyExtend(extend);
        }
    }

    public DyExtend getDyExtend() {
        return extend;
    }

    public void setDyExtend(DyExtend extend) {
        this.extend = extend;
    }

    public ArrayList<MediaInfo> getImages() {
        return images;
    }

    public String getImageList() {
        return imageList;
    }

    /**
     * Returns 0 until parseJson or setImages provides a list.
     */
    public int getImageCount() {
        if (images == null) {
            return 0;
        } else {
            return images.size();
        }
    }

    public void setImages(ArrayList<MediaInfo> images) {
        this.images = images;
    }

    public void setImageList(String imageList) {
        this.imageList = imageList;
    }

    /**
     * Each call replaces images with a fresh list, so calling it twice does not duplicate entries.
     * If imageList or interact is empty or does not parse, the matching fields are left unchanged.
     * The counters are read with optInt, so missing keys give 0. For example, imageList
     * "[{…},{…}]" gives two MediaInfo entries and getImageCount returns 2. It returns this so it
     * can follow the constructor in one chained call.
     */
    public Dynamic parseJson() {
        if (!StringUtils.isEmpty(this.imageList)) {
            JSONArray array = JsonUtils.toJsonArr(this.imageList);
            if (array != null) {
                this.images = new ArrayList<>();
                int length = array.length();
                for (int i = 0; i < length; i++) {
                    JSONObject json = array.optJSONObject(i);
                    this.images.add(new MediaInfo(json));
                }
            }
        }
        if (!StringUtils.isEmpty(this.interact)) {
            JSONObject json = JsonUtils.toJsonObj(this.interact);
            if (json != null) {
                this.isLike = json.optBoolean("isLike");
                this.comment = json.optInt("comment");
                this.like = json.optInt("like");
                this.forward = json.optInt("forward");
                this.flower = json.optInt("flower");
            }
        }
        return this;
    }

    @Override
    public String toString() {
        JSONObject json = new JSONObject();
        try {
            json.putOpt("code", this.code);
            json.putOpt("did", this.did);
            json.putOpt("tid", this.tid);
            json.putOpt("type", this.type);
            json.putOpt("subclass", this.subclass);
            json.putOpt("owner", this.owner);
            json.putOpt("title", this.title);
            json.putOpt("content", this.content);
            // This skips the NaN that optDouble leaves when "time" was absent.
            if (!Double.isNaN(this.time)) {
                json.putOpt("time", this.time);
            }
            json.putOpt("permission", this.permission);
            json.putOpt("extend", this.getExtend());
            // When images is non-empty, serializing also overwrites the imageList field with the
            // rebuilt array text. The interaction counters, hideLabel and details are never
            // written.
            if (this.images != null && !this.images.isEmpty()) {
                JSONArray imageList = new JSONArray();
                for (MediaInfo info : images) {
                    JSONObject json2 = new JSONObject();
                    info.buildJson(json2);
                    imageList.put(json2);
                }
                this.imageList = imageList.toString();
                json.putOpt("imageList", imageList);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }

}
