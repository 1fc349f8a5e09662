/*
 * Builds a request body as a JSONObject through typed put helpers and serializes it in getParams.
 * The typed helpers drop zero numbers and null or empty strings and lists before passing on to
 * put, which writes through putOpt.
 */
package com.zennono.hula.core.data;

import com.zennono.hula.core.utils.JsonUtils;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommonGeneralReqData extends GeneralReqData {

    public static CommonGeneralReqData newInstance() {
        CommonGeneralReqData data = new CommonGeneralReqData();
        return data;
    }

    private JSONObject json;

    public CommonGeneralReqData() {
        json = new JSONObject();
    }

    /**
     * Replaces the whole body; passing null makes getParams return "".
     */
    public void setObj(JSONObject obj) {
        this.json = obj;
    }

    public void putInt(String key, Integer value) {
        // Zero is treated as absent: putInt("page", 0) writes nothing, so a fresh instance still
        // serializes as {}.
        if (value != 0) {
            put(key, value);
        }
    }

    public void putLong(String key, Long value) {
        if (value != 0) {
            put(key, value);
        }
    }

    public void putFloat(String key, Float value) {
        if (value != 0) {
            put(key, value);
        }
    }

    public void putDouble(String key, Double value) {
        if (value != 0) {
            put(key, value);
        }
    }

    public void putString(String key, String value) {
        if (value != null && value.length() > 0) {
            put(key, value);
        }
    }

    public void put(String key, Object value) {
        if (key != null && value != null) {
            try {
                json.putOpt(key, value);
            } catch (JSONException e) {
                // A JSONException is printed and swallowed, leaving the key unset.
                e.printStackTrace();
            }
        }
    }

    public void putList(String key, List list) {
        if (list != null && list.size() > 0) {
            // The list is converted by JsonUtils.toJsonArr and stored as a nested array.
            JSONArray array = JsonUtils.toJsonArr(list);
            put(key, array);
        }
    }

    @Override
    public String getParams() {
        if (json == null) {
            return "";
        }
        return json.toString();
    }
}
