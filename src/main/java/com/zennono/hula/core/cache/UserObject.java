package com.zennono.hula.core.cache;


import org.json.JSONException;
import org.json.JSONObject;

/**
 * A user's public profile as the server sends it; the JSON keys are the field names.
 */
public class UserObject implements CacheObject {

    /**
     * uid, unionId, exp and hits have no setters, so a profile made with the no-argument
     * constructor keeps them at 0.
     */
    private int uid;
    private int unionId;
    private String nickName;
    private String avatarUrl;
    private int sex;
    private int age;
    private String birthday;
    private String region;
    private String signature;
    private int level;
    private int exp;
    private int vip;
    private int follow;
    private int hits;

    public UserObject() {
    }

    /**
     * A null object leaves every field at its default.
     */
    public UserObject(JSONObject json) {
        if (json == null) {
            return;
        }
        // optInt gives 0 for a missing or non-numeric value, so 0 also stands for absent.
        uid = json.optInt("uid");
        unionId = json.optInt("unionId");
        // optString gives an empty string for a missing key. toString leaves null strings out, so
        // a profile read back from disk has empty strings where nulls were.
        nickName = json.optString("nickName");
        avatarUrl = json.optString("avatarUrl");
        sex = json.optInt("sex");
        age = json.optInt("age");
        birthday = json.optString("birthday");
        region = json.optString("region");
        signature = json.optString("signature");
        level = json.optInt("level");
        exp = json.optInt("exp");
        vip = json.optInt("vip");
        follow = json.optInt("follow");
        hits = json.optInt("hits");
    }

    public int getUid() {
        return uid;
    }

    public int getUnionId() {
        return unionId;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    public int getSex() {
        return sex;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public int getAge() {
        return age;
    }

    public void setAge(int age) {
        this.age = age;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public String getRegion() {
        return region;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    public String getSignature() {
        return signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public int getExp() {
        return exp;
    }

    public int getVip() {
        return vip;
    }

    public void setVip(int vip) {
        this.vip = vip;
    }

    public int getFollow() {
        return follow;
    }

    public void setFollow(int follow) {
        this.follow = follow;
    }

    public int getHits() {
        return hits;
    }

    /**
     * The JSON form the constructor reads; it is what the disk cache keeps.
     */
    @Override
    public String toString() {
        // Keys must match the constructor's, or cached profiles lose that field when read back.
        JSONObject json = new JSONObject();
        try {
            json.putOpt("uid", uid);
            json.putOpt("unionId", unionId);
            json.putOpt("nickName", nickName);
            json.putOpt("avatarUrl", avatarUrl);
            json.putOpt("sex", sex);
            json.putOpt("age", age);
            json.putOpt("birthday", birthday);
            json.putOpt("region", region);
            json.putOpt("signature", signature);
            json.putOpt("level", level);
            json.putOpt("exp", exp);
            json.putOpt("vip", vip);
            json.putOpt("follow", follow);
            json.putOpt("hits", hits);
        } catch (JSONException e) {
            // Only logged; the returned text then holds just the keys put before the failure.
            e.printStackTrace();
        }
        return json.toString();
    }
}
