/*
 * Turns a game-supplied text description into display text. The input is a JSON array whose first
 * object names a template id and whose further objects supply the format arguments, resolved
 * through the game language table; any other input comes back unchanged.
 */
package com.zennono.hula.game;

import com.zennono.hula.core.common.LanguageManager;
import com.zennono.hula.core.utils.JsonUtils;
import com.zennono.hula.core.utils.StringUtils;

import java.text.MessageFormat;

import org.json.JSONArray;
import org.json.JSONObject;

public class GameText {

    private static final String PREFIX = "[";
    private static final String SUFFIX = "]";
    private static final String TEMPLATE = "0";// template id
    private static final String REFERENCE = "1";// value of reference
    private static final String VALUE = "2";// value of self

    /**
     * Example: [{"0":"t"},{"2":"Ann"},{"1":"r"}] looks up template t, takes "Ann" literally and
     * looks up r, then formats with MessageFormat, so a template "{0} vs {1}" yields "Ann vs "
     * followed by r's value. An element with both keys uses "2"; one with neither leaves its
     * argument null.
     */
    public static String parse(String text) {
        if (StringUtils.isEmpty(text)) {
            return text;
        } else {
            if (text.startsWith(PREFIX) && text.endsWith(SUFFIX)) {// json array
                JSONArray array = JsonUtils.toJsonArr(text);
                if (array != null) {
                    int length = array.length();
                    if (length > 0) {
                        JSONObject object = array.optJSONObject(0);
                        String tid = object == null ? null : object.optString(TEMPLATE);
                        if (tid != null) {// template exists
                            String content = LanguageManager.getValue(LanguageManager.CONFIG_GAME, tid);
                            if (length > 1) {
                                String[] args = new String[length - 1];
                                for (int i = 1; i < length; i++) {
                                    int index = i - 1;
                                    object = array.optJSONObject(i);
                                    if (object != null && object.has(VALUE)) {
                                        args[index] = object.optString(VALUE);
                                    } else if (object != null && object.has(REFERENCE)) {
                                        String ref = object.optString(REFERENCE);
                                        args[index] = LanguageManager.getValue(LanguageManager.CONFIG_GAME, ref);
                                    }
                                }
                                // MessageFormat treats single quotes in the template as quoting.
                                return new MessageFormat(content).format(args);
                            } else {
                                return content;
                            }
                        }
                    }
                }
            }
        }
        // Reached for plain text, unparseable or empty arrays, and a first element that is not an
        // object.
        return text;
    }
}
