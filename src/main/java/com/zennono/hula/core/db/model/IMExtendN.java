package com.zennono.hula.core.db.model;

import org.json.JSONObject;

/**
 * Extend used for content type 11 in IMMessage.parseExtend: a name card with the user's uid,
 * avatar and nickname.
 */
public class IMExtendN extends IMExtend {
    private static final long serialVersionUID = -3162745853093561842L;

    private int uid;
    private String icon;
    private String name;

    /**
     * Builds a card locally: the setters fill uid, icon and name before build writes them.
     */
    public IMExtendN() {
        super();
    }

    public IMExtendN(String content) {
        super(content);
    }

    public int getUid() {
        return uid;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    protected void parse(JSONObject content) {
        super.parse(content);
        // A missing uid reads as 0 and a missing icon or name as an empty string.
        uid = content.optInt("uid");
        icon = content.optString("icon");
        name = content.optString("name");
    }

    @Override
    protected void build(JSONObject content) {
        super.build(content);
        putInt(content, "uid", uid);
        putString(content, "icon", icon);
        putString(content, "name", name);
    }
}
