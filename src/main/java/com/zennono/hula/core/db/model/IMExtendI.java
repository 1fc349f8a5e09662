package com.zennono.hula.core.db.model;

import org.json.JSONObject;

/**
 * Extend used for content type 10 in IMMessage.parseExtend: an invitation from user uid to the
 * group groupId, with the group's icon.
 */
public class IMExtendI extends IMExtend {
    private static final long serialVersionUID = 1046270927417135274L;

    private int uid;
    /**
     * The group id is text while the user id is an int. optString turns a numeric groupId into its
     * decimal text and a missing one into an empty string.
     */
    private String groupId;
    private String icon;

    public IMExtendI(String content) {
        super(content);
    }

    public int getUid() {
        return uid;
    }

    public String getGroupId() {
        return groupId;
    }

    public String getIcon() {
        return icon;
    }

    @Override
    protected void parse(JSONObject content) {
        super.parse(content);
        uid = content.optInt("uid");
        groupId = content.optString("groupId");
        icon = content.optString("icon");
    }

    @Override
    protected void build(JSONObject content) {
        super.build(content);
        putInt(content, "uid", uid);
        putString(content, "groupId", groupId);
        putString(content, "icon", icon);
    }
}
