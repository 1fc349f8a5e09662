/*
 * Answers whether a uid is a friend of, or blacklisted by, the current AppData uid by querying the
 * local friend and blacklist DB managers; the current user always counts as their own friend and
 * is never blacklisted.
 */
package com.zennono.hula.core.tools;

import com.zennono.hula.core.AppData;
import com.zennono.hula.core.db.mgt.BlacklistDBManager;
import com.zennono.hula.core.db.mgt.FriendDBManager;

public class Relation {
    public static boolean isFriend(int uid) {
        return (uid == AppData.getUid()) || FriendDBManager.getInstance().isFriend(AppData.getUid(), uid);
    }

    public static boolean inBlacklist(int uid) {
        return (uid != AppData.getUid()) && BlacklistDBManager.getInstance().exists(AppData.getUid(), uid);
    }
}
