/*
 * Extension data for a dynamic message, parsed from its JSON text through the Extend base. It
 * exposes a cid and an optional image's MediaInfo.
 */
package com.zennono.hula.core.db.model;

import com.zennono.hula.core.bean.Extend;
import com.zennono.hula.core.bean.MediaInfo;

import org.json.JSONObject;

public class DMExtend extends Extend {
    private static final long serialVersionUID = 4517384343367889601L;
    private String cid;
    private MediaInfo imageInfo;

    public DMExtend(String json) {
        super(json);
    }

    @Override
    protected void parse(JSONObject json) {
        // A missing "cid" becomes "". imageInfo is created only when "image" holds a JSON object;
        // otherwise it stays null.
        this.cid = json.optString("cid");

        JSONObject info = json.optJSONObject("image");
        if (info != null) {
            this.imageInfo = new MediaInfo(info);
        }
    }

    @Override
    protected void build(JSONObject json) {

    }

    public MediaInfo getImageInfo() {
        return imageInfo;
    }

    public String getCid() {
        return cid;
    }

}
