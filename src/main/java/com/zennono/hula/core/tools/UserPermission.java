/*
 * Answers permission questions from local database records: a VIP record's permission string and a
 * level record's params each hold a JSON array of permission IDs, while a permission record's
 * params hold a JSON object. check combines the level and VIP lookups for the current user, read
 * from AppData. getNewPermission compares the arrays of two levels to find the IDs gained. Every
 * method is static and queries the DB manager singletons on each call, so nothing is cached here.
 */
package com.zennono.hula.core.tools;

import android.util.SparseBooleanArray;
import android.util.SparseIntArray;

import com.zennono.hula.core.AppData;
import com.zennono.hula.core.db.mgt.LevelDBManager;
import com.zennono.hula.core.db.mgt.PermissionDBManager;
import com.zennono.hula.core.db.mgt.VipDBManager;
import com.zennono.hula.core.db.model.Level;
import com.zennono.hula.core.db.model.Permission;
import com.zennono.hula.core.db.model.Vip;
import com.zennono.hula.core.utils.JsonUtils;
import com.zennono.hula.core.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class UserPermission {

    public static final String PERMISSION_KEY_INDEX = "index";

    public static final int PERMISSION_TYPE_VOICE_ROOM_SEAT_LOCK = 11;  // 语音房麦位锁

    public static final int PERMISSION_ID_VOICE_ROOM_SEND_IMAGE = 1;    // 语音房发送图片
    public static final int PERMISSION_ID_CHAT_ROOM_VOICE_CALL = 2;     // 语音通话
    public static final int PERMISSION_ID_CHAT_ROOM_VIDEO_CALL = 3;     // 视频通话
    public static final int PERMISSION_ID_VOICE_ROOM_MIC_SETTING = 6;

    /**
     * Returns null when the VIP has no permission string; otherwise it returns whatever
     * JsonUtils.toIntArray yields for it.
     */
    public static int[] getVipPermissions(int vipId) {
        int[] ids = null;
        String permission = VipDBManager.getInstance().getPermission(vipId); // 从本地数据库中获取权限
        if (!StringUtils.isEmpty(permission)) {
            ids = JsonUtils.toIntArray(permission); // 将permission转为权限ID数组
        }
        return ids;
    }

    /**
     * Scans the IDs in order and returns the first one whose stored type equals type, so order
     * decides the result when several match; returns 0 for a null array or when none match.
     */
    public static int getPermissionId(int[] permissionIds, int type) {
        int id = 0;
        if (permissionIds != null) {
            for (int j : permissionIds) {
                if (PermissionDBManager.getInstance().getType(j) == type) {
                    id = j;
                    break;
                }
            }
        }
        return id;
    }

    /**
     * Maps each permission's params value under key to its "level" value. For example, params
     * {"index":3,"level":10} with key "index" put 3→10. optInt yields 0 for a missing field, and
     * when two permissions share a key value, the later one overwrites the earlier.
     */
    public static SparseIntArray getLevelLocks(int type, String key) {
        SparseIntArray array = new SparseIntArray();
        List<Permission> items = PermissionDBManager.getInstance().getItemsByType(type);
        if (items != null && !items.isEmpty()) {
            for (Permission permission : items) {
                if (!StringUtils.isEmpty(permission.getParams())) {
                    JSONObject obj = JsonUtils.toJsonObj(permission.getParams());
                    if (obj != null) {
                        array.put(obj.optInt(key), obj.optInt("level"));
                    }
                }
            }
        }

        return array;
    }

    /**
     * Returns the parsed params object of the permission, or null when the record is missing or
     * its params are empty.
     */
    public static JSONObject getLock(int id) {
        Permission item = PermissionDBManager.getInstance().getItem(id);
        if (item != null && !StringUtils.isEmpty(item.getParams())) {
            return JsonUtils.toJsonObj(item.getParams());
        }

        return null;
    }

    /**
     * The level list is checked first, so the VIP lookup runs only when the level does not grant
     * the ID.
     */
    public static boolean check(int id) {
        return checkLevel(id) || checkVip(id);
    }

    /**
     * Parses the current level's params as a JSON array and scans it linearly for id; returns
     * false when the level record is missing, its params are empty or the JSON cannot be parsed.
     */
    public static boolean checkLevel(int id) {
        Level item = LevelDBManager.getInstance().getItem(AppData.getLevel());
        if (item != null && !StringUtils.isEmpty(item.getParams())) {
            boolean result = false;
            JSONArray array = JsonUtils.toJsonArr(item.getParams());
            if (array != null) {
                int size = array.length();
                for (int j = 0; j < size; j++) {
                    if (array.optInt(j) == id) {
                        result = true;
                        break;
                    }
                }
            }
            return result;
        }

        return false;
    }

    /**
     * Same linear scan as checkLevel, but over the current VIP's permission array.
     */
    private static boolean checkVip(int id) {
        Vip item = VipDBManager.getInstance().getItem(AppData.getVip());
        if (item != null && !StringUtils.isEmpty(item.getPermission())) {
            boolean result = false;
            JSONArray array = JsonUtils.toJsonArr(item.getPermission());
            if (array != null) {
                int size = array.length();
                for (int j = 0; j < size; j++) {
                    if (array.optInt(j) == id) {
                        result = true;
                        break;
                    }
                }
            }
            return result;
        }

        return false;
    }

    /**
     * Returns the IDs in the new level's array that are absent from the old one. For example, old
     * [1,2] and new [1,2,6] give [6]; a downgrade can give an empty list. Returns null for equal
     * levels, a missing or empty new level, or unparsable JSON.
     */
    public static List<Integer> getNewPermission(int oldLevel, int newLevel) {
        if (oldLevel != newLevel) {
            final Level oldLevelInfo = LevelDBManager.getInstance().getItem(oldLevel);
            final Level newLevelInfo = LevelDBManager.getInstance().getItem(newLevel);

            if (newLevelInfo != null && !StringUtils.isEmpty(newLevelInfo.getParams())) {
                final SparseBooleanArray oldPermissions = new SparseBooleanArray();
                // 旧等级可能不存在，此时视为没有旧权限
                JSONArray array1 = oldLevelInfo == null ? null : JsonUtils.toJsonArr(oldLevelInfo.getParams());
                if (array1 != null) {
                    int size1 = array1.length();
                    for (int i = 0; i < size1; i++) {
                        // optInt gives 0 for a non-numeric entry, so such an entry marks ID 0 as
                        // already held.
                        oldPermissions.put(array1.optInt(i), true);
                    }
                }

                JSONArray array2 = JsonUtils.toJsonArr(newLevelInfo.getParams());
                if (array2 != null) {
                    List<Integer> permissions = new ArrayList<>();
                    int size2 = array2.length();
                    for (int i = 0; i < size2; i++) {
                        int id = array2.optInt(i);
                        // SparseBooleanArray.get returns false for an absent key, so any ID not in
                        // the old level counts as new.
                        if (!oldPermissions.get(id)) {
                            permissions.add(id);
                        }
                    }
                    return permissions;
                }
            }
        }

        return null;
    }
}
