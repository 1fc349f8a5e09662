package com.zennono.hula.core.data;

import com.zennono.hula.core.utils.JsonUtils;
import com.zennono.hula.core.utils.StringUtils;

import org.json.JSONObject;

/**
 * One comment on a dynamic. The replied-to user is not a top-level key: it is "target" inside the
 * extend string, as the app sends it when adding a reply.
 */
public class CommentData {

    private String cid;
    private String did;
    private int owner;
    private int target;
    private String content;
    private long time;

    /**
     * Text that does not parse, or null text, leaves every field at its default: null strings and
     * 0 numbers.
     */
    public CommentData(String json) {
        JSONObject object = JsonUtils.toJsonObj(json);
        if (object != null) {
            cid = object.optString("cid");
            did = object.optString("did");
            owner = object.optInt("owner");
            content = object.optString("content");
            time = object.optLong("time");
            String extend = object.optString("extend");
            // A missing extend reads as an empty string, so target stays 0 when the comment
            // replies to no one.
            if (!StringUtils.isEmpty(extend)) {
                target = JsonUtils.getInt(extend, "target");
            }
        }
    }

    public String getCid() {
        return cid;
    }

    public String getDid() {
        return did;
    }

    public int getOwner() {
        return owner;
    }

    public int getTarget() {
        return target;
    }

    public String getContent() {
        return content;
    }

    public long getTime() {
        return time;
    }
}
