package com.zennono.hula.core.event;

import com.zennono.hula.core.utils.StringUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Base of the events posted on EventBus: an id from the subclass's range, named values and one
 * object. The getters read a missing or other-typed value as 0, false or null, and read numbers
 * given as text and text given as numbers.
 */
public class Event {

    private int mId;
    private Object mObj;
    /**
     * One value per key: a second put with the same key replaces the first.
     */
    private final Map<String, Object> mValues = new HashMap<>();

    public Event() {
    }

    public Event(int id) {
        mId = id;
    }

    public int getId() {
        return mId;
    }

    public void setId(int id) {
        mId = id;
    }

    public Object getObj() {
        return mObj;
    }

    public void setObj(Object obj) {
        mObj = obj;
    }

    public void put(String key, Object value) {
        mValues.put(key, value);
    }

    public int getInt(String key) {
        Object value = mValues.get(key);
        if (value instanceof Number) {
            // Wider numbers are narrowed, e.g. the long 4294967297 becomes 1.
            return ((Number) value).intValue();
        }
        // Only Number and String are read; any other type gives 0.
        return value instanceof String ? StringUtils.parseInt((String) value) : 0;
    }

    public long getLong(String key) {
        Object value = mValues.get(key);
        if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        return value instanceof String ? StringUtils.parseLong((String) value) : 0L;
    }

    public boolean getBoolean(String key) {
        Object value = mValues.get(key);
        // Only a Boolean counts; the text "true" reads as false.
        return value instanceof Boolean && (Boolean) value;
    }

    public String getString(String key) {
        Object value = mValues.get(key);
        // Any type is turned into text, e.g. the Integer 5 gives "5".
        return value == null ? null : value.toString();
    }
}
