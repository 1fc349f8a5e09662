/*
 * Parses comment data holding a did string, a lastFlag value and a list of CommentData entries.
 * parse(String) converts the text and hands it to parse(JSONObject); both return this, so a call
 * can be chained after the constructor.
 */
package com.zennono.hula.core.data;

import com.zennono.hula.core.utils.JsonUtils;
import com.zennono.hula.core.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CommentListData {

    private String did;
    private boolean lastFlag;
    private List<CommentData> commentList;

    public CommentListData() {
    }

    public String getDid() {
        return did;
    }

    public boolean isLastFlag() {
        return lastFlag;
    }

    public List<CommentData> getCommentList() {
        return commentList;
    }

    public CommentListData parse(String json) {
        if (!StringUtils.isEmpty(json)) {
            JSONObject obj = JsonUtils.toJsonObj(json);
            parse(obj);
        }
        return this;
    }

    public CommentListData parse(JSONObject json) {
        if (json != null) {
            did = json.optString("did");
            lastFlag = json.optBoolean("lastFlag");
            JSONArray array = json.optJSONArray("list");
            if (array != null) {
                // commentList stays null when "list" is not an array.
                commentList = new ArrayList<>();
                for (int i = 0, len = array.length(); i < len; i++) {
                    // Elements are read with optString, so each reaches CommentData as text, with
                    // objects passed in their JSON string form.
                    String obj = array.optString(i);
                    CommentData data = new CommentData(obj);
                    commentList.add(data);
                }
            }
        }
        return this;
    }
}
