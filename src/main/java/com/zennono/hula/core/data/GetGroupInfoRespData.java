/*
 * Parses a group-info JSON object into a ChatGroup plus the notice and isMember values read from
 * the same object; setters let callers replace each value after parsing.
 */
package com.zennono.hula.core.data;

import com.zennono.hula.core.db.model.ChatGroup;
import com.zennono.hula.core.utils.JsonUtils;
import com.zennono.hula.core.utils.StringUtils;

import org.json.JSONObject;

public class GetGroupInfoRespData extends BaseRespData {
    private ChatGroup group;
    private String notice;
    /**
     * False when isMember is missing from the response.
     */
    private boolean isMember;

    public boolean isMember() {
        return isMember;
    }

    public void setMember(boolean isMember) {
        this.isMember = isMember;
    }

    public String getNotice() {
        return notice;
    }

    public void setNotice(String notice) {
        this.notice = notice;
    }

    public ChatGroup getGroup() {
        return group;
    }

    public void setGroup(ChatGroup group) {
        this.group = group;
    }

    @Override
    public void onSetParams(String params) {
        if (!StringUtils.isEmpty(params)) {
            // The whole response object goes to ChatGroup, and notice and isMember are then read
            // from that same top-level object.
            JSONObject groupJson = JsonUtils.toJsonObj(params);
            if (groupJson != null) {
                ChatGroup chatGroup = new ChatGroup(groupJson);
                group = chatGroup;
                // A missing notice gives an empty string, not null.
                notice = groupJson.optString("notice");
                isMember = groupJson.optBoolean("isMember");
            }
        }
    }
}
