/*
 * Holds a voice room's settings (icon, title, content, tag ids, mic, fee, bonus and theme id) as a
 * mutable bean. It is filled either from a JSONObject in the constructor or field by field through
 * the setters.
 */
package com.zennono.hula.core.data;

import com.zennono.hula.core.utils.JsonUtils;

import org.json.JSONObject;

public class VoiceRoomSettingData {

    private String icon;
    private String title;
    private String content;
    private int[] tag;
    private int mic;
    private int fee;
    private int bonus;
    private int themeId;

    public VoiceRoomSettingData() {
    }

    /**
     * A null json returns at once, which leaves every field at its Java default: null for the
     * strings and the array, and 0 for the ints.
     */
    public VoiceRoomSettingData(JSONObject json) {
        if (json == null) {
            return;
        }
        // optString gives an empty string, not null, for an absent key, so these fields differ
        // from the nulls left by the no-argument constructor.
        icon = json.optString("icon");
        title = json.optString("title");
        content = json.optString("content");
        tag = JsonUtils.getIntArray(json, "tag");
        // optInt gives 0 for a missing or non-numeric key, so a stored 0 cannot be told apart from
        // an absent value.
        mic = json.optInt("mic");
        fee = json.optInt("fee");
        bonus = json.optInt("bonus");
        themeId = json.optInt("themeId");
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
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

    /**
     * Returns the stored array itself, so a caller that changes its elements changes this object's
     * tags.
     */
    public int[] getTag() {
        return tag;
    }

    public void setTag(int[] tag) {
        this.tag = tag;
    }

    public int getMic() {
        return mic;
    }

    public void setMic(int mic) {
        this.mic = mic;
    }

    public int getFee() {
        return fee;
    }

    public void setFee(int fee) {
        this.fee = fee;
    }

    public int getBonus() {
        return bonus;
    }

    public void setBonus(int bonus) {
        this.bonus = bonus;
    }

    public int getThemeId() {
        return themeId;
    }

    public void setThemeId(int themeId) {
        this.themeId = themeId;
    }
}
