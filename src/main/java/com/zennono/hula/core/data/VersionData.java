package com.zennono.hula.core.data;

import com.zennono.hula.core.utils.JsonUtils;

import org.json.JSONObject;

/**
 * The offered app update, parsed from the version reply's "new" string. mandatory 0 lets the user
 * skip it.
 */
public class VersionData {

    private String name;
    private String size;
    private int mandatory;

    /**
     * Takes the text of "new", not the whole reply. Text that does not parse leaves name and size
     * null.
     */
    public VersionData(String json) {
        JSONObject object = JsonUtils.toJsonObj(json);
        if (object != null) {
            name = object.optString("name");
            size = object.optString("size");
            // A missing key gives 0, so the update can then be skipped.
            mandatory = object.optInt("mandatory");
        }
    }

    public String getName() {
        return name;
    }

    public String getSize() {
        return size;
    }

    public int getMandatory() {
        return mandatory;
    }
}
