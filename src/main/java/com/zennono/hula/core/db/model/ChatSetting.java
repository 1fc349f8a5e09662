/*
 * Per-chat settings bean holding an alias, a background, mute, keep, a notice and two group
 * options. Only some of these can be filled from group JSON; the rest are set directly. It does
 * not extend DBModel, so unlike the other models here it is not Serializable.
 */
package com.zennono.hula.core.db.model;

import org.json.JSONObject;

public class ChatSetting {
    private String chatId;
    private String alias;
    private String background;
    /**
     * mute is kept as an int, not a boolean, and parseGroup reads it with optInt.
     */
    private int mute;
    private boolean keep;
    private String notice;
    private boolean verifyInvitation;
    private boolean showMemberName;

    /**
     * A null argument changes nothing. chatId comes from the "gid" key. Missing keys become "" for
     * strings, 0 for mute and false for keep. notice, verifyInvitation and showMemberName are
     * never touched here, so they keep their earlier values.
     */
    public void parseGroup(JSONObject json) {
        if (json != null) {
            this.chatId = json.optString("gid");
            this.alias = json.optString("alias");
            this.background = json.optString("background");
            this.mute = json.optInt("mute");
            this.keep = json.optBoolean("keep");
        }
    }

    public String getChatId() {
        return chatId;
    }

    public void setChatId(String chatId) {
        this.chatId = chatId;
    }

    public String getAlias() {
        return alias;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public String getBackground() {
        return background;
    }

    public void setBackground(String background) {
        this.background = background;
    }

    public int getMute() {
        return mute;
    }

    public void setMute(int mute) {
        this.mute = mute;
    }

    public boolean isKeep() {
        return keep;
    }

    public void setKeep(boolean keep) {
        this.keep = keep;
    }

    public String getNotice() {
        return notice;
    }

    public void setNotice(String notice) {
        this.notice = notice;
    }

    public boolean isVerifyInvitation() {
        return verifyInvitation;
    }

    public void setVerifyInvitation(boolean verifyInvitation) {
        this.verifyInvitation = verifyInvitation;
    }

    public boolean isShowMemberName() {
        return showMemberName;
    }

    public void setShowMemberName(boolean showMemberName) {
        this.showMemberName = showMemberName;
    }
}
