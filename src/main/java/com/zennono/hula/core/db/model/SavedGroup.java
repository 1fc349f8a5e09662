/*
 * Holds a saved group's id, name, right value, and an icon string that lists member uids as a JSON
 * array. updateIcon resolves those uids through the user cache into avatar URLs and builds a
 * fallback name from the cached members. getName returns that fallback only when no explicit name
 * exists, so updateIcon must run first for unnamed groups.
 */
package com.zennono.hula.core.db.model;

import com.zennono.hula.core.cache.Cache;
import com.zennono.hula.core.cache.UserObject;
import com.zennono.hula.core.cache.UserRepository;
import com.zennono.hula.core.tools.Users;
import com.zennono.hula.core.utils.JsonUtils;
import com.zennono.hula.core.utils.StringUtils;

import org.json.JSONArray;
import org.json.JSONObject;

public class SavedGroup {

    private String gid;
    private String icon;
    private String name;
    private String[] array;
    private String defaultName;
    private int right;

    public SavedGroup() {
        super();
    }

    public SavedGroup(JSONObject json) {
        if (json != null) {
            gid = json.optString("gid");
            icon = json.optString("icon");
            name = json.optString("name");
            right = json.optInt("right");
        }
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

    public void setName(String name) {
        this.name = name;
    }

    public int getRight() {
        return right;
    }

    public void setRight(int right) {
        this.right = right;
    }

    private JSONArray getIconArray() {
        return icon == null ? new JSONArray() : JsonUtils.toJsonArr(icon);
    }

    /**
     * Each uid fills the same slot in the result. For example, icon "[3,7]" with only user 3
     * cached gives {url of 3, null}, a default name equal to user 3's name, and an update request
     * for uid 7. Each call resets the name and the array first.
     */
    public String[] updateIcon() {
        defaultName = "";

        array = null;
        JSONArray json = getIconArray();

        if (json != null) {
            UserRepository users = Cache.getUserRepository();
            array = new String[json.length()];
            for (int i = 0, length = json.length(); i < length; i++) {
                int uid = json.optInt(i);
                UserObject userObject = users.get(uid);
                if (userObject == null) {
                    users.update(uid);
                } else {
                    array[i] = userObject.getAvatarUrl();
                    setGroupName(Users.getName(userObject));
                }
            }
        }

        return array;
    }

    /**
     * Joins names with "、". defaultName must be non-null, which updateIcon ensures before calling.
     */
    private void setGroupName(String name) {
        if (defaultName.length() > 0) {
            defaultName += "、";
        }
        defaultName += name;
    }

    public String getName() {
        return StringUtils.isNullOrEmpty(name) ? defaultName : name;
    }
}
