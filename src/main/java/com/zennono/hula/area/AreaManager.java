/*
 * Parses area.json from the app assets into a static SparseArray of top-level areas keyed by
 * numeric id. Each area holds its code, its ap, a name in the current language, and optional
 * children taken from "citys". Every public lookup calls load first, and load returns at once
 * while the array is non-empty. The data is therefore parsed on first use, and parsed again only
 * after release empties it. Screens pass ids as JSON array text: the first element is a top-level
 * id and an optional second element is a child id, which getName and getCountryCode decode.
 */
package com.zennono.hula.area;

import android.content.res.AssetManager;
import android.util.SparseArray;

import com.zennono.hula.core.App;
import com.zennono.hula.core.common.Language;
import com.zennono.hula.core.utils.JsonUtils;
import com.zennono.hula.core.utils.StringUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 区域管理
 */
public class AreaManager {

    /**
     * getArray returns this same instance, and getChildren returns the child arrays it holds, so
     * callers share this state.
     */
    private static SparseArray<AreaMetaData> mArray = new SparseArray<>();
    private static final String FILENAME = "area.json";
    private static String sNameKey;

    /**
     * Returns an empty string if the asset cannot be opened, or whatever lines were read before a
     * read error.
     */
    private static String getJson() {
        StringBuilder builder = new StringBuilder();
        BufferedReader br = null;
        try {
            AssetManager am = App.getContext().getAssets();
            InputStream is = am.open(FILENAME);
            InputStreamReader isr = new InputStreamReader(is);
            br = new BufferedReader(isr);
            String line;
            while ((line = br.readLine()) != null) {
                builder.append(line);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (br != null) {
                try {
                    br.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return builder.toString();
    }

    private static boolean isEmpty() {
        return mArray.size() == 0;
    }

    /**
     * The key is picked once and cached for the process: language id 1 reads "name" and any other
     * id reads "ename". release does not reset it, so a reload after a language change still uses
     * the first key.
     */
    private static String getNameKey() {
        if (null == sNameKey) {
            int language = Language.getLanguageId();
            if (language == 1) {
                sNameKey = "name";
            } else {
                sNameKey = "ename";
            }
        }
        return sNameKey;
    }

    public static void load() {
        // The empty check doubles as the loaded flag, so a file that yields no areas is read and
        // parsed again on every call.
        if (!isEmpty()) {
            return;
        }
        JSONObject dataObj = JsonUtils.toJsonObj(getJson());
        if (dataObj != null) {
            Iterator<String> it = dataObj.keys();
            while (it.hasNext()) {
                String key = it.next();
                JSONObject value = dataObj.optJSONObject(key);
                if (value != null) {
                    AreaMetaData metaData = new AreaMetaData();
                    // If two keys give the same id, the later put replaces the earlier area.
                    metaData.setId(StringUtils.parseInt(key));
                    metaData.setCode(value.optString("code"));
                    metaData.setAp(value.optString("ap"));
                    metaData.setName(value.optString(getNameKey()));
                    // Children are attached before the parent is stored, so an area is never
                    // visible without its children.
                    loadChildren(metaData, value.optJSONObject("citys"));
                    mArray.put(metaData.getId(), metaData);
                }
            }
        }
    }

    /**
     * Each child gets its parent's id as pid and no code or ap. When "citys" is missing or empty,
     * nothing is set on the parent.
     */
    private static void loadChildren(AreaMetaData metaData, JSONObject object) {
        if (null != object && object.length() > 0) {
            SparseArray<AreaMetaData> childArr = new SparseArray<>();
            Iterator<String> it = object.keys();
            while (it.hasNext()) {
                String key = it.next();
                JSONObject value = object.optJSONObject(key);
                if (value != null) {
                    AreaMetaData m = new AreaMetaData();
                    m.setId(StringUtils.parseInt(key));
                    m.setPid(metaData.getId());
                    m.setName(value.optString(getNameKey()));
                    childArr.put(m.getId(), m);
                }
            }
            metaData.setChildren(childArr);
        }
    }

    public static SparseArray<AreaMetaData> getArray() {
        load();
        return mArray;
    }

    public static SparseArray<AreaMetaData> getChildren(int id) {
        load();
        AreaMetaData metaData = mArray.get(id);
        if (metaData != null) {
            return metaData.getChildren();
        }
        // An unknown id gives a fresh empty array rather than null, so an adapter can count it
        // directly.
        return new SparseArray<>();
    }

    /**
     * Upper-cases only the input and then compares it exactly, so "ab" matches a stored "AB" but a
     * stored "ab" is never matched. Returns the first match in ascending id order, or 0 when there
     * is no match or the code is null.
     */
    public static int getId(String code) {
        load();
        if (code == null) {
            return 0;
        }
        String iso = code.toUpperCase();
        int id = 0, size = mArray.size();
        for (int i = 0; i < size; i++) {
            AreaMetaData data = mArray.valueAt(i);
            if (data.getCode() != null && iso.equals(data.getCode())) {
                id = data.getId();
                break;
            }
        }
        return id;
    }

    private static AreaMetaData getArea(SparseArray<AreaMetaData> arr, int id) {
        return arr == null ? null : arr.get(id);
    }

    /**
     * For ids "[10,3]" this returns area 10's name, a space, and child 3's name. With parent set
     * or a one-element array, it returns only the top-level name. An unknown child falls back to
     * the top-level name. Empty or unparsable text, an empty array, or an unknown top-level id
     * gives null.
     */
    public static String getName(String ids, boolean parent) {
        load();
        if (StringUtils.isEmpty(ids)) {
            return null;
        }
        JSONArray array = JsonUtils.toJsonArr(ids);
        if (array == null) {
            return null;
        }
        int len = array.length();
        if (len == 0) {
            return null;
        }
        // optInt gives 0 for an element that is not a number.
        int pid = array.optInt(0);
        AreaMetaData metaData = getArea(mArray, pid);
        if (metaData == null) {
            return null;
        }
        if (len == 1 || parent) {
            return metaData.getName();
        }
        int id = array.optInt(1);
        AreaMetaData data = getArea(metaData.getChildren(), id);
        if (data == null) {
            return metaData.getName();
        }
        return metaData.getName() + " " + data.getName();
    }

    public static String getCountryCode(String ids) {
        load();
        if (!StringUtils.isEmpty(ids)) {
            JSONArray array = JsonUtils.toJsonArr(ids);
            if (array != null && array.length() > 0) {
                int pid = array.optInt(0);
                AreaMetaData metaData = getArea(mArray, pid);
                if (metaData != null) {
                    return metaData.getCode();
                }
            }
        }
        return null;
    }

    /**
     * Unlike getId, this compares exactly and with case. The first area whose code equals the
     * input gives "+" plus its ap, for example "+86". No match or a null code gives "+00".
     */
    public static String getAp(String code) {
        load();
        if (null != code) {
            int size = mArray.size();
            for (int i = 0; i < size; i++) {
                AreaMetaData data = mArray.valueAt(i);
                if (data.getCode().equals(code)) {
                    return "+" + data.getAp();
                }
            }
        }
        return "+00";
    }

    /**
     * Only the area array is cleared; the next lookup reloads the file, while the cached name key
     * stays.
     */
    public static void release() {
        mArray.clear();
    }
}
