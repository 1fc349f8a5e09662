package com.zennono.hula.core.db.model;

import com.zennono.hula.core.bean.Extend;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The "params" object of an event message's content: the new group name (2019, 2020) or icon
 * (2042), the user an event names (2022), the hit count of a notification (3016).
 */
public class IMParams extends Extend {
    private static final long serialVersionUID = 4135809224187256931L;

    private String name;
    private String icon;
    private int uid;
    private int hits;

    public IMParams(String content) {
        super(content);
    }

    /**
     * Serialises the object to text and takes the String constructor path. A null content throws
     * NullPointerException.
     */
    public IMParams(JSONObject content) {
        super(content.toString());
    }

    public String getName() {
        return name;
    }

    public String getIcon() {
        return icon;
    }

    public int getUid() {
        return uid;
    }

    public int getHits() {
        return hits;
    }

    /**
     * Returns a new object holding only this class's keys.
     */
    public JSONObject buildObj() {
        JSONObject json = new JSONObject();
        build(json);
        return json;
    }

    @Override
    protected void parse(JSONObject content) {
        // A missing key gives an empty string or 0.
        name = content.optString("name");
        icon = content.optString("icon");
        uid = content.optInt("uid");
        hits = content.optInt("hits");
    }

    @Override
    protected void build(JSONObject content) {
        try {
            content.putOpt("name", name);
            content.putOpt("icon", icon);
            // uid and hits are left out when 0, which parse reads back as 0 anyway. putOpt skips a
            // null name or icon, but after parse they are empty strings and are written.
            if (uid != 0) {
                content.putOpt("uid", uid);
            }
            if (hits != 0) {
                content.putOpt("hits", hits);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
