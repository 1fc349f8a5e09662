// Part of the backend stand-in (the app's servers can't be had): building the JSON of answers and
// messages, and reading the id lists the app sends.
package backend;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class Json {

    /** An object of the given keys and values: of("uid", 1, "remark", "Ann"). */
    static JSONObject of(Object... keysAndValues) {
        JSONObject json = new JSONObject();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            put(json, (String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return json;
    }

    static JSONObject put(JSONObject json, String key, Object value) {
        try {
            return json.put(key, value);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /** A copy of an object, so that what one user receives is not changed for another. */
    static JSONObject copy(JSONObject json) {
        try {
            return new JSONObject(json.toString());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The ids of a list param, sent as a JSON array, as the array's text ("[1,2]") or as one id;
     * an entry that is no number is left out.
     */
    static List<Integer> ids(Object value) {
        List<Integer> ids = new ArrayList<>();
        String text = value == null ? "" : value.toString();
        for (String id : text.replaceAll("[\\[\\]\"\\s]", "").split(",")) {
            if (id.matches("\\d+")) {
                ids.add(Integer.parseInt(id));
            }
        }
        return ids;
    }

    /** The page of a list that starts at the offset. */
    static <T> List<T> page(List<T> list, int start, int size) {
        int from = Math.max(0, Math.min(start, list.size()));
        return new ArrayList<>(list.subList(from, Math.min(list.size(), from + size)));
    }

    static JSONArray array(Collection<?> values) {
        return new JSONArray(values);
    }

    private Json() {
    }
}
