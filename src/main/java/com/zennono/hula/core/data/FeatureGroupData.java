/*
 * Holds a gid read from a JSONObject by a package-private constructor; a null object leaves gid
 * null.
 */
package com.zennono.hula.core.data;

import java.io.Serializable;

import org.json.JSONObject;

public class FeatureGroupData implements Serializable {
    private String gid;

    FeatureGroupData(JSONObject obj) {
        if (obj != null) {
            gid = obj.optString("gid");
        }
    }

    public String getGid() {
        return gid;
    }

    public void setGid(String gid) {
        this.gid = gid;
    }
}
