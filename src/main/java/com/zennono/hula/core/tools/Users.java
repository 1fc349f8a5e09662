/*
 * Resolves display names for users, preferring the remark the current user (AppData.getUid())
 * stored for a friend in FriendDBManager over the user's nickname from the cache repository.
 */
package com.zennono.hula.core.tools;

import com.zennono.hula.core.AppData;
import com.zennono.hula.core.cache.Cache;
import com.zennono.hula.core.cache.UserObject;
import com.zennono.hula.core.db.mgt.FriendDBManager;
import com.zennono.hula.core.utils.StringUtils;

public class Users {

    /**
     * Returns null for a null user; otherwise returns the remark, or the nickname when the remark
     * is empty.
     */
    public static String getName(UserObject user) {
        if (user != null) {
            String name = FriendDBManager.getInstance().getRemark(AppData.getUid(), user.getUid());
            if (StringUtils.isEmpty(name)) {
                name = user.getNickName();
            }
            return name;
        }
        return null;
    }

    /**
     * A uid of zero or less returns null rather than def; def is used only when no remark exists.
     */
    public static String getName(int uid, String def) {
        if (uid > 0) {
            String name = FriendDBManager.getInstance().getRemark(AppData.getUid(), uid);
            if (StringUtils.isEmpty(name)) {
                name = def;
            }
            return name;
        }
        return null;
    }

    /**
     * Both lookups always run. The nickname becomes "" when the user is not cached, and a
     * non-empty remark replaces it.
     */
    public static String getName(int uid) {
        if (uid > 0) {
            String name = FriendDBManager.getInstance().getRemark(AppData.getUid(), uid);
            UserObject user = Cache.getUserRepository().get(uid);
            String nick = (user == null ? "" : user.getNickName());
            if (!StringUtils.isEmpty(name)) {
                nick = name;
            }
            return nick;
        }
        return null;
    }

    /**
     * Does no uid check; returns null when the user is not in the cache.
     */
    public static String getNickName(int uid) {
        UserObject user = Cache.getUserRepository().get(uid);
        if (user != null) {
            return user.getNickName();
        }
        return null;
    }
}
