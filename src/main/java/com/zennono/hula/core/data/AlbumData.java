package com.zennono.hula.core.data;

import org.json.JSONObject;

/**
 * One picture of a user's album: the dynamic it belongs to and its image url.
 */
public class AlbumData {

    private String did;
    private String url;

    public AlbumData() {
    }

    /**
     * A null object leaves both fields null, while a missing key gives an empty string instead.
     */
    public AlbumData(JSONObject object) {
        if (object != null) {
            did = object.optString("did");
            url = object.optString("url");
        }
    }

    public String getDid() {
        return did;
    }

    public void setDid(String did) {
        this.did = did;
    }

    public String getUrl() {
        return url;
    }
}
