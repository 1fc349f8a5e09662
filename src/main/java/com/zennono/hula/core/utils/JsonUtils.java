/*
 * Wraps org.json's JSONObject and JSONArray so that callers can build, read and convert JSON
 * without null checks or try/catch blocks. The put helpers write a value only when it passes their
 * own emptiness or positivity test. The out helpers read a key and then remove it. The get and
 * parse helpers fall back to 0, false, null or a caller default. The to* helpers convert between
 * JSON text, maps, collections, lists and int arrays. JSONException and other caught failures are
 * printed as stack traces and turned into a null or empty result instead of being rethrown.
 */
package com.zennono.hula.core.utils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtils {

    /**
     * 创建json对象
     *
     * @return json对象
     */
    public static JSONObject object() {
        return new JSONObject();
    }

    /**
     * 放置json数据
     *
     * @param parent parent json对象
     * @param key    key
     * @param value  json数据
     */
    public static void putJson(JSONObject parent, String key, JSONObject value) {
        // The value is skipped when the parent is null, the value is null or the value has no
        // keys, so an empty object never appears under the key. putOpt itself also stores nothing
        // when the key is null.
        if (parent != null && value != null && value.length() > 0) {
            try {
                parent.putOpt(key, value);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 放置字符串
     *
     * @param parent parent json对象
     * @param key    key
     * @param value  字符串
     */
    public static void putString(JSONObject parent, String key, String value) {
        // An empty string is skipped in the same way as null, so the key stays absent.
        if (parent != null && value != null && value.length() > 0) {
            try {
                parent.putOpt(key, value);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 放置int数据
     *
     * @param parent parent json对象
     * @param key    key
     * @param value  int数据
     */
    public static void putInt(JSONObject parent, String key, int value) {
        // Only positive ints are stored; 0 and negatives leave the key absent. A reader that uses
        // the 0 default of getInt therefore sees 0 and "absent" as the same result.
        if (parent != null && value > 0) {
            try {
                parent.putOpt(key, value);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 放置double数据
     *
     * @param parent parent json对象
     * @param key    key
     * @param value  double数据
     */
    public static void putDouble(JSONObject parent, String key, double value) {
        // NaN fails the positivity check and is never stored. Positive infinity passes the check,
        // but org.json rejects non-finite numbers with a JSONException, which is caught here.
        if (parent != null && value > 0) {
            try {
                parent.putOpt(key, value);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 放置数据
     *
     * @param parent parent json对象
     * @param key    key
     * @param value  数据
     */
    public static void put(JSONObject parent, String key, Object value) {
        if (parent != null) {
            try {
                // A null value is passed to putOpt, which then stores nothing; any entry already
                // under the key is left in place.
                parent.putOpt(key, value);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 取int数据后删除，不存在返回0
     *
     * @param parent parent json对象
     * @param key    key
     * @return int数据
     */
    public static int outInt(JSONObject parent, String key) {
        // The key is read and then removed, so a second call for the same key returns 0. A present
        // but non-numeric value also yields 0 from optInt.
        int result = 0;
        if (parent != null && parent.has(key)) {
            result = parent.optInt(key);
            parent.remove(key);
        }
        return result;
    }

    /**
     * 取string数据后删除
     *
     * @param parent parent json对象
     * @param key    key
     * @return string数据
     */
    public static String outString(JSONObject parent, String key) {
        String result = null;
        if (parent != null && parent.has(key)) {
            result = parent.optString(key);
            parent.remove(key);
        }
        return result;
    }

    /**
     * 将json数据转为json对象
     *
     * @param parent parent json对象
     * @param key    key
     * @return json对象
     */
    public static JSONObject getJsonObj(JSONObject parent, String key) {
        if (parent != null) {
            return parent.optJSONObject(key);
        }
        return null;
    }

    /**
     * 取int数据标准方法
     *
     * @param parent parent json对象
     * @param key    key
     * @return int数据
     */
    public static int parseInt(JSONObject parent, String key) {
        int result = 0;
        if (parent != null) {
            // Reads the value as text, so both 12 and "12" yield 12; a non-numeric text such as
            // "1.5" or "abc" makes Integer.parseInt throw NumberFormatException, which is caught
            // here and leaves the result at 0.
            String value = parent.optString(key);
            if (!StringUtils.isNullOrEmpty(value)) {
                try {
                    result = Integer.parseInt(value);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }
        }
        return result;
    }

    /**
     * 取string数据标准方法
     *
     * @param parent parent json对象
     * @param key    key
     * @return string数据
     */
    public static String parseString(JSONObject parent, String key) {
        String result = null;
        if (parent != null && parent.has(key)) {
            // Any stored value is turned into text with toString, so 12 yields "12" and a nested
            // object yields its JSON text; a missing key yields null.
            Object value = parent.opt(key);
            if (value != null) {
                result = value.toString();
            }
        }
        return result;
    }

    /**
     * 解析为json对象
     *
     * @param str 字符串
     * @return json对象
     */
    public static JSONObject parseJsonObj(String str) {
        if (str != null && str.length() > 0) {
            try {
                // Blank or malformed input falls through to a new empty object, so this method
                // never returns null, unlike toJsonObj(String).
                return new JSONObject(str);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return new JSONObject();
    }

    /**
     * 解析为json对象
     *
     * @param str 字符串
     * @return json对象
     */
    public static JSONObject toJsonObj(String str) {
        try {
            if (str != null) {
                // A null string and malformed text both return null here, instead of the empty
                // object that parseJsonObj returns.
                return new JSONObject(str);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 解析为json对象
     *
     * @param map Map
     * @return json对象
     */
    public static JSONObject toJsonObj(Map map) {
        if (map != null) {
            return new JSONObject(map);
        }
        return null;
    }

    /**
     * 取json对象的值
     *
     * @param json json对象
     * @param <T>  范型
     * @return 值
     */
    public static <T> List<T> getValues(JSONObject json) {
        List<T> values = null;
        if (json != null) {
            // Values are collected in the object's key iteration order. The cast to T is
            // unchecked, so a wrong element type only fails later when the caller reads that
            // element as T. A null object returns null and an empty object returns an empty list.
            Iterator<String> keys = json.keys();
            values = new ArrayList<>();
            while (keys.hasNext()) {
                String key = keys.next();
                values.add((T) json.opt(key));
            }
        }
        return values;
    }

    /**
     * 将json对象转为Map
     *
     * @param jsonObject json对象
     * @param <T>        范型
     * @return Map对象
     */
    public static <T> Map<String, T> toMap(JSONObject jsonObject) {
        Map<String, T> map;
        // A null jsonObject makes keys() throw NullPointerException, which the broad catch turns
        // into a null result instead of an empty map.
        try {
            map = new HashMap<>();
            for (Iterator iter = jsonObject.keys(); iter.hasNext(); ) {
                String key = (String) iter.next();
                map.put(key, (T) jsonObject.opt(key));
            }
        } catch (Exception e) {
            e.printStackTrace();
            map = null;
        }
        return map;
    }

    public static <T> Map<String, T> toMap(String str) {
        HashMap<String, T> map;
        try {
            map = new HashMap<>();
            // A null or malformed string throws inside the try, so the whole result becomes null;
            // the map built so far is discarded.
            JSONObject obj = new JSONObject(str);
            for (Iterator iter = obj.keys(); iter.hasNext(); ) {
                String key = (String) iter.next();
                map.put(key, (T) obj.opt(key));
            }
        } catch (Exception e) {
            e.printStackTrace();
            map = null;
        }
        return map;
    }

    /**
     * 创建json数据
     *
     * @param values 数据
     * @return json数据
     */
    public static JSONArray buildArray(Object... values) {
        JSONArray arr = new JSONArray();
        // With no arguments the result is an empty array; each value is put as given, so nested
        // JSONObject and JSONArray values stay nested.
        for (Object value : values) {
            arr.put(value);
        }
        return arr;
    }

    /**
     * 创建json对象
     *
     * @param key   key
     * @param value value
     * @return json
     */
    public static JSONObject buildJson(String key, Object value) {
        JSONObject json = new JSONObject();
        try {
            json.put(key, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    /**
     * 创建json
     *
     * @param args key Value
     * @return json
     */
    public static JSONObject buildJson(Object... args) {
        JSONObject json = new JSONObject();
        int limit = args.length;
        // key和value成对出现
        if (limit % 2 == 0) {
            for (int i = 0; i < limit; ) {
                try {
                    // Both index increments happen before putOpt can throw, so a rejected pair is
                    // skipped and the loop moves on to the next pair. An odd argument count skips
                    // the loop and returns an empty object. A key that is not a String throws
                    // ClassCastException, which the JSONException catch does not cover. Example:
                    // ("a", 1, "b", 2) gives {"a":1,"b":2}.
                    String key = (String) args[i++];
                    json.putOpt(key, args[i++]);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return json;
    }

    public static String toString(Map map) {
        // Returns null for a null map, because null is passed as the default.
        return toString(map, null);
    }

    public static String toString(Map map, String def) {
        String result = def;
        if (map != null) {
            result = new JSONObject(map).toString();
        }
        return result;
    }

    public static String toString(Collection collection) {
        // A null collection serialises as "[]", because toJsonArr is asked to create an empty
        // array in that case.
        return toJsonArr(collection, true).toString();
    }

    public static <T> List<T> toList(String str) {
        return toList(str, false);
    }

    public static <T> List<T> toList(String str, boolean nullCreateTip) {
        JSONArray arr = null;
        try {
            if (str != null) {
                // Malformed text leaves arr null, so the result depends only on nullCreateTip:
                // null when it is false, an empty list when it is true.
                arr = new JSONArray(str);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return toList(arr, nullCreateTip);
    }

    public static <T> List<T> toList(JSONArray arr) {
        return toList(arr, false);
    }

    public static <T> List<T> toList(JSONArray arr, boolean nullCreateTip) {
        if (arr != null) {
            List<T> list = new ArrayList<>();
            int size = arr.length();
            for (int i = 0; i < size; ++i) {
                // Elements are added as raw objects, so nested arrays stay JSONArray, nested
                // objects stay JSONObject and JSON null stays JSONObject.NULL.
                list.add((T) arr.opt(i));
            }
            return list;
        } else if (nullCreateTip) {
            return new ArrayList<>();
        }
        return null;
    }

    public static JSONArray toJsonArr(int[] arr) {
        JSONArray jArr = null;
        if (arr != null) {
            jArr = new JSONArray();
            for (int i : arr) {
                jArr.put(i);
            }
        }
        return jArr;
    }

    public static JSONArray toJsonArr(String[] arr) {
        JSONArray jArr = null;
        if (arr != null) {
            jArr = new JSONArray();
            for (String i : arr) {
                jArr.put(i);
            }
        }
        return jArr;
    }

    public static int[] getIntArray(JSONObject obj, String key) {
        int[] arr = null;
        if (obj != null && obj.has(key)) {
            // The value may be a real JSON array or a string that holds array text. For example,
            // "[1,2,3]" is parsed into {1, 2, 3}, while "1,2,3" fails to parse, so the method
            // returns null.
            JSONArray jArr = obj.optJSONArray(key);
            if (jArr == null) {
                String numbers = obj.optString(key);
                if (numbers != null && numbers.length() > 0) {
                    jArr = toJsonArr(numbers);
                }
            }
            if (jArr != null) {
                arr = toIntArray(jArr);
            }
        }
        return arr;
    }

    public static int[] toIntArray(JSONArray arr) {
        int[] intArr = null;
        if (arr != null) {
            intArr = new int[arr.length()];
            for (int i = 0; i < intArr.length; ++i) {
                // optInt turns "7" into 7, truncates 2.9 to 2 and gives 0 for non-numeric
                // elements, so the output length always equals the array length.
                intArr[i] = arr.optInt(i);
            }
        }
        return intArr;
    }

    public static int[] toIntArray(String str) {
        // A null or malformed string gives an empty array, so this method returns an empty int[]
        // rather than null.
        JSONArray arr = toJsonArr(str, true);
        return toIntArray(arr);
    }

    public static JSONArray toJsonArr(String str) {
        return toJsonArr(str, false);
    }

    public static JSONArray toJsonArr(String str, boolean nullCreateTip) {
        try {
            if (str != null) {
                return new JSONArray(str);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Both a null string and a parse failure reach this line; nullCreateTip decides between an
        // empty array and null.
        return nullCreateTip ? new JSONArray() : null;
    }

    public static JSONArray toJsonArr(Collection collection) {
        return toJsonArr(collection, false);
    }

    public static JSONArray toJsonArr(Collection collection, boolean nullCreateTip) {
        JSONArray arr = null;
        if (collection != null) {
            arr = new JSONArray(collection);
        } else if (nullCreateTip) {
            arr = new JSONArray();
        }
        return arr;
    }

    public static long getLong(JSONObject obj, String key) {
        return getLong(obj, key, 0L);
    }

    public static long getLong(JSONObject obj, String key, long def) {
        if (obj != null && obj.has(key)) {
            // A key that is present but not convertible to a number keeps def, so def comes back
            // both for absent keys and for unreadable ones.
            def = obj.optLong(key, def);
        }
        return def;
    }

    public static int getInt(String str, String key) {
        // The text is parsed again on every call; null or malformed text gives a null object and
        // so the result 0.
        JSONObject obj = toJsonObj(str);
        return getInt(obj, key);
    }

    public static int getInt(JSONObject obj, String key) {
        return getInt(obj, key, 0);
    }

    public static int getInt(JSONObject obj, String key, int def) {
        if (obj != null && obj.has(key)) {
            def = obj.optInt(key, def);
        }
        return def;
    }

    public static boolean getBoolean(JSONObject obj, String key) {
        return getBoolean(obj, key, false);
    }

    public static boolean getBoolean(JSONObject obj, String key, boolean def) {
        if (obj != null && obj.has(key)) {
            // optBoolean accepts real booleans and the strings "true" and "false" in any letter
            // case; anything else keeps def.
            def = obj.optBoolean(key, def);
        }
        return def;
    }

    public static String getString(String str, String key) {
        JSONObject obj = toJsonObj(str);
        return getString(obj, key);
    }

    public static String getString(JSONObject obj, String key) {
        return getString(obj, key, null);
    }

    public static String getString(JSONObject obj, String key, String def) {
        if (obj != null && obj.has(key)) {
            // Numbers and booleans come back as their text form, for example 5 becomes "5".
            def = obj.optString(key, def);
        }
        return def;
    }

    public static Object get(JSONObject obj, String key) {
        if (obj != null && obj.has(key)) {
            return obj.opt(key);
        }
        return null;
    }

    public static boolean isNullOrEmpty(String json) {
        // Only the exact text "{}" counts as empty; "{ }" and "[]" are reported as non-empty.
        return json == null || json.length() == 0 || json.equals("{}");
    }

    public static boolean isNullOrEmpty(JSONObject json) {
        return json == null || json.length() == 0;
    }
}
