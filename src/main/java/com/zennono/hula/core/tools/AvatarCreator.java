/*
 * Builds and edits JSON arrays of user ids that are kept to four entries. remove and quit keep the
 * current ids first, then refill from a candidate list up to four. Both use the static mTemp as a
 * seen-set, which each call clears at its start and end.
 */
package com.zennono.hula.core.tools;

import android.util.SparseIntArray;

import com.zennono.hula.core.AppData;

import java.util.List;

import org.json.JSONArray;

// An avatar holds at most 4 uids
public class AvatarCreator {
    private static SparseIntArray mTemp = new SparseIntArray();

    public static JSONArray create(List<Integer> uids) {
        JSONArray result = new JSONArray();
        int size = Math.min(uids.size(), 4);
        for (int i=0; i<size; i++) {
            result.put(uids.get(i));
        }
        return result;
    }

    public static JSONArray add(JSONArray avatar,List<Integer> uids) {
        if (avatar != null) {
            // If avatar already holds four or more ids, counts is zero or negative and nothing is
            // added.
            int counts = 4 - avatar.length();
            int size = Math.min(counts, uids.size());
            for (int i=0; i<size; i++) {
                avatar.put(uids.get(i));
            }
        }
        return avatar;
    }

    public static JSONArray add(JSONArray avatar, int uid) {
        if (avatar != null && avatar.length() < 4) {
            avatar.put(uid);
        }
        return avatar;
    }

    /**
     * Keeps the avatar ids that are not in uids, then tops up from source with ids that are
     * neither already present nor removed. For example, avatar [1,2,3,4], uids [2] and source
     * [2,5,6] give [1,3,4,5].
     */
    public static JSONArray remove(JSONArray avatar, List<Integer> uids, List<Integer> source) {
        mTemp.clear();
        JSONArray result = new JSONArray();

        if (avatar != null) {
            int size = avatar.length();
            for (int i=0; i<size; i++) {
                // optInt yields 0 for an entry that is not a number.
                int uid = avatar.optInt(i);
                if (!uids.contains(uid)) {
                    mTemp.put(uid, 1);
                    result.put(uid);
                }
            }
        }

        for (int uid : source) {
            if (result.length() < 4) {
                if (mTemp.indexOfKey(uid) < 0 && !uids.contains(uid)) {
                    mTemp.put(uid, 1);
                    result.put(uid);
                }
            } else {
                break;
            }
        }
        mTemp.clear();
        return result;
    }

    /**
     * Drops the current user's uid and refills from uids without duplicates. For example, avatar
     * [7,1] with current user 7 and uids [1,3] gives [1,3].
     */
    public static JSONArray quit(JSONArray avatar, List<Integer> uids) {
        mTemp.clear();
        JSONArray result = new JSONArray();
        if (avatar != null) {
            int size = avatar.length();
            for (int i=0; i<size; i++) {
                int uid = avatar.optInt(i);
                if (uid != AppData.getUid()) {
                    mTemp.put(uid, 1);
                    result.put(uid);
                }
            }
        }

        for (int uid : uids) {
            if (result.length() < 4) {
                if (mTemp.indexOfKey(uid) < 0) {
                    mTemp.put(uid, 1);
                    result.put(uid);
                }
            } else {
                break;
            }
        }
        mTemp.clear();
        return result;
    }

    /**
     * Moves uid to the front and keeps the rest in order, with no cap. So [1,2,3] and 2 give
     * [2,1,3], while [1,2,3,4] and 9 give five ids.
     */
    public static JSONArray transfer(JSONArray avatar, int uid) {
        JSONArray result = new JSONArray();
        result.put(uid);
        if (avatar != null) {
            int size = avatar.length();
            for (int i=0; i<size; i++) {
                int avatarUid = avatar.optInt(i);
                if (avatarUid != uid) {
                    result.put(avatarUid);
                }
            }
        }
        return result;
    }
}
