/*
 * Group chat record that is filled from server JSON and then enriched from the user cache. update
 * reads icon as a JSON array of user ids. It looks each id up in the cache's UserRepository to
 * collect avatar URLs and to join member names into defaultName. The complete flag stops a
 * finished group from being rebuilt. It stays false while any member is missing from the cache, so
 * a later update call builds the name and icons again from scratch.
 */
package com.zennono.hula.core.db.model;

import com.zennono.hula.core.cache.Cache;
import com.zennono.hula.core.cache.CacheObject;
import com.zennono.hula.core.cache.UserObject;
import com.zennono.hula.core.cache.UserRepository;
import com.zennono.hula.core.tools.Users;
import com.zennono.hula.core.utils.JsonUtils;
import com.zennono.hula.core.utils.StringUtils;

import org.json.JSONArray;
import org.json.JSONObject;

public class ChatGroup extends DBModel implements CacheObject {
    private static final long serialVersionUID = 2572712393370444164L;
    private String gid;
    private String icon;
    private String name;
    private int owner;
    private int memberCount;
    private int state;

    // 默认名称
    private String defaultName;
    // 成员头像地址
    private String[] iconArr;
    // 是否更新完成
    private boolean complete;

    /**
     * There are two sets of state constants. STATE_ACTIVE (0) is also the field's initial value,
     * so a group built from JSON starts in that state.
     */
    public static final int STATE_DELETED = 1;
    public static final int STATE_EXITED = 2;

    public static final int STATE_INACTIVE = -1;
    public static final int STATE_ACTIVE = 0;

    public ChatGroup() {
    }

    public ChatGroup(String gid) {
        this.gid = gid;
    }

    /**
     * The owner is read from the "guid" key. state is not read, so it stays 0. defaultName and
     * iconArr stay null until update runs.
     */
    public ChatGroup(JSONObject json) {
        setGid(json.optString("gid"));
        setIcon(json.optString("icon"));
        setName(json.optString("name"));
        setOwner(json.optInt("guid"));
        setMemberCount(json.optInt("memberCount"));
    }

    public String getGid() {
        return gid;
    }

    public void setGid(String gid) {
        this.gid = gid;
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

    public int getOwner() {
        return owner;
    }

    public void setOwner(int owner) {
        this.owner = owner;
    }

    public int getMemberCount() {
        return memberCount;
    }

    public void setMemberCount(int memberCount) {
        this.memberCount = memberCount;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public String getDefaultName() {
        return defaultName;
    }

    /**
     * Appends a member name, adding the "、" separator only once something is already there. For
     * example, "" then "A" gives "A", and adding "B" gives "A、B". It needs defaultName to be
     * non-null, which update ensures by resetting it to "" first.
     */
    private void setGroupName(String group) {
        if (this.defaultName.length() > 0) {
            this.defaultName = this.defaultName + "、";
        }
        this.defaultName = this.defaultName + group;
    }

    /**
     * Prefers the explicit name and falls back to the joined member names. That fallback is null
     * if update has never run.
     */
    public String getGroupName() {
        return StringUtils.isEmpty(this.name) ? this.defaultName : this.name;
    }

    public String[] getGroupIcon() {
        return iconArr;
    }

    public void update() {
        update(true);
    }

    /**
     * With req false, missing users are only noted and the cache is not asked to fetch them. For
     * example, icon "[5,7]" with user 7 uncached gives iconArr [url5, null], defaultName = name5
     * and complete = false. If icon is not a JSON array, complete becomes true and iconArr is left
     * as it was.
     */
    public void update(boolean req) {
        if (!complete) {
            complete = true;
            defaultName = "";
            JSONArray array = JsonUtils.toJsonArr(icon);
            if (array != null) {

                UserRepository resp = Cache.getUserRepository();
                // The array is sized to the full id list, so slots for uncached users stay null.
                this.iconArr = new String[array.length()];
                int length = array.length();
                for (int i = 0; i < length; i++) {
                    int guid = array.optInt(i);
                    UserObject user = resp.get(Integer.valueOf(guid));
                    if (user == null) {
                        complete = false;
                        if (req) {
                            resp.update(Integer.valueOf(guid));
                        }
                    } else {
                        this.iconArr[i] = user.getAvatarUrl();
                        this.setGroupName(Users.getName(user));
                    }
                }
            }
        }
    }

}
