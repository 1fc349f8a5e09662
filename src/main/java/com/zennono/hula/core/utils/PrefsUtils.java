/*
 * Reads and writes single typed values in Android SharedPreferences. Each call takes the
 * preference file name, usually one of the constants declared here. Every method opens the named
 * file in private mode on each call. Each write opens an editor, applies one change and commits it
 * before returning, so the value is already stored when the method returns.
 */
package com.zennono.hula.core.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Set;

public class PrefsUtils {
    /**
     * These constants are preference file names that callers pass as the xml argument to pick a
     * separate store.
     */
    public static final String COMMON = "common";

    public static final String TEMP = "temp";
    /** 缓存 */
    public static final String CACHE = "cache";
    /** 内部 */
    public static final String INTERNAL = "internal";

    /** 任务 */
    public static final String TASK = "task";

    public static final String ACCOUNT = "account";
    /** 通知 */
    public static final String NOTIFICATION = "notification";
    /** 备注 */
    public static final String REMARK = "remark";
    /** 应用 */
    public static final String APP = "app";
    /** 设备 */
    public static final String DEVICE = "device";

    /** 用户 */
    public static final String USER = "user";

    /** 申请 */
    public static final String APPLY = "apply";

    /** 联系人 */
    public static final String CONTACTS = "contacts";

    /** 内存 */
    public static final String MEMORY = "memory";

    /** 配置 */
    public static final String CONFIG = "config";

    public static final String SERVER = "server";
    /** 订单 */
    public static final String ORDER = "order";
    /** 直播 */
    public static final String LIVE = "live";

    public static final String LOCK = "lock";

    public static int getInt(Context context, String xml, String key, int defValue) {
        // If the key holds a value of another type, SharedPreferences throws ClassCastException
        // rather than returning defValue.
        SharedPreferences pref = context.getSharedPreferences(xml, Context.MODE_PRIVATE);
        return pref.getInt(key, defValue);
    }

    public static void putInt(Context context, String xml, String key, int value) {
        SharedPreferences pref = context.getSharedPreferences(xml, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putInt(key, value);
        // commit() writes synchronously on the calling thread; the boolean it returns is not
        // checked.
        editor.commit();
    }

    public static long getLong(Context context, String xml, String key, long defValue) {
        SharedPreferences pref = context.getSharedPreferences(xml, Context.MODE_PRIVATE);
        return pref.getLong(key, defValue);
    }

    public static void putLong(Context context, String xml, String key, long value) {
        // A mode of 0 is the value of Context.MODE_PRIVATE, so this opens the same file as the
        // other methods.
        SharedPreferences pref = context.getSharedPreferences(xml, 0);
        SharedPreferences.Editor editor = pref.edit();
        editor.putLong(key, value);
        editor.commit();
    }

    public static float getFloat(Context context, String xml, String key, float defValue) {
        SharedPreferences pref = context.getSharedPreferences(xml, Context.MODE_PRIVATE);
        return pref.getFloat(key, defValue);
    }

    public static void putFloat(Context context, String xml, String key, float value) {
        SharedPreferences pref = context.getSharedPreferences(xml, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putFloat(key, value);
        editor.commit();
    }

    public static String getString(Context context, String xml, String key, String defValue) {
        SharedPreferences pref = context.getSharedPreferences(xml, Context.MODE_PRIVATE);
        return pref.getString(key, defValue);
    }

    public static void putString(Context context, String xml, String key, String value) {
        SharedPreferences pref = context.getSharedPreferences(xml, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString(key, value);
        editor.commit();
    }

    public static Set<String> getStringSet(Context context, String xml, String key, Set<String> defValues) {
        SharedPreferences pref = context.getSharedPreferences(xml, Context.MODE_PRIVATE);
        // The returned set must not be modified by the caller, because SharedPreferences may hand
        // back its own stored instance.
        return pref.getStringSet(key, defValues);
    }

    public static void putStringSet(Context context, String xml, String key, Set<String> values) {
        SharedPreferences pref = context.getSharedPreferences(xml, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putStringSet(key, values);
        editor.commit();
    }

    public static boolean getBoolean(Context context, String xml, String key, boolean defValue) {
        SharedPreferences pref = context.getSharedPreferences(xml, Context.MODE_PRIVATE);
        return pref.getBoolean(key, defValue);
    }

    public static void putBoolean(Context context, String xml, String key, boolean value) {
        SharedPreferences pref = context.getSharedPreferences(xml, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean(key, value);
        editor.commit();
    }

    public static void clear(Context context, String xml) {
        SharedPreferences pref = context.getSharedPreferences(xml, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        // clear() removes every key in the named file, not just the keys written by one caller.
        editor.clear();
        editor.commit();
    }
}
