// Part of the backend stand-in (the app's servers can't be had): the JSON answers built without
// org.json's checked exceptions, and request values read leniently.
package backend;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class Json {

    private Json() {
    }

    /** An object of the given keys and values: object("uid", 1, "hits", 5). */
    static JSONObject object(Object... keysAndValues) {
        JSONObject object = new JSONObject();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            put(object, (String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return object;
    }

    static JSONObject put(JSONObject object, String key, Object value) {
        try {
            return object.put(key, value);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /** A success whose params are the object's keys. */
    static Reply reply(JSONObject params) {
        Reply reply = Reply.success();
        JSONArray names = params.names();
        for (int i = 0; names != null && i < names.length(); i++) {
            reply.put(names.optString(i), params.opt(names.optString(i)));
        }
        return reply;
    }

    /** A copy, so that an answer never hands out the state it was built from. */
    static JSONObject copy(JSONObject object) {
        return parse(object.toString());
    }

    static JSONObject parse(String text) {
        try {
            return new JSONObject(text);
        } catch (JSONException | NullPointerException e) {
            return new JSONObject();
        }
    }

    static JSONArray array(Collection<?> values) {
        JSONArray array = new JSONArray();
        for (Object value : values) {
            array.put(value);
        }
        return array;
    }

    /** The part of a list from the offset, at most size long. */
    static <T> List<T> page(List<T> list, int start, int size) {
        int from = Math.max(0, Math.min(start, list.size()));
        return new ArrayList<>(list.subList(from, Math.min(list.size(), from + size)));
    }

    /** The objects of an array, in order. */
    static List<JSONObject> objects(JSONArray array) {
        List<JSONObject> list = new ArrayList<>();
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject item = array.optJSONObject(i);
            if (item != null) {
                list.add(item);
            }
        }
        return list;
    }

    /** The ints of a key that holds one number, a JSON array or an array's text ("[1, 2]"). */
    static List<Integer> ints(JSONObject params, String key) {
        Object value = params.opt(key);
        List<Integer> ints = new ArrayList<>();
        if (value instanceof JSONArray) {
            JSONArray array = (JSONArray) value;
            for (int i = 0; i < array.length(); i++) {
                ints.add(array.optInt(i));
            }
        } else if (value != null) {
            for (String part : value.toString().replaceAll("[\\[\\]\\s]", "").split(",")) {
                if (part.matches("-?\\d+")) {
                    ints.add(Integer.parseInt(part));
                }
            }
        }
        return ints;
    }
}
