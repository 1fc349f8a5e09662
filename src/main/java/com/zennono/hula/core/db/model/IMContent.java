/*
 * Holds the structured body of an IM message: a title, an event code, a jagged table of ints and a
 * nested IMParams object. parse fills the fields from a JSONObject, and build writes them back,
 * with IMParams handling its own sub-object in both directions. Keys that build leaves out, such
 * as an event of zero, read back as their defaults through the opt* getters, so a round trip keeps
 * zero and empty values. The GROUP_ and NOTIFY_ constants are integer codes kept alongside the
 * model.
 */
package com.zennono.hula.core.db.model;

import com.zennono.hula.core.bean.Extend;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IMContent extends Extend {
    private static final long serialVersionUID = -637920359031819634L;

    public static final int GROUP_2000 = 2000;
    public static final int GROUP_2001 = 2001;
    public static final int GROUP_2002 = 2002;
    public static final int GROUP_2003 = 2003;
    public static final int GROUP_2005 = 2005;
    public static final int GROUP_2006 = 2006;
    public static final int GROUP_2007 = 2007;
    public static final int GROUP_2008 = 2008;
    public static final int GROUP_2009 = 2009;
    public static final int GROUP_2010 = 2010;
    public static final int GROUP_2011 = 2011;
    public static final int GROUP_2012 = 2012;
    public static final int GROUP_2014 = 2014;
    public static final int GROUP_2015 = 2015;
    public static final int GROUP_2016 = 2016;
    public static final int GROUP_2017 = 2017;
    public static final int GROUP_2018 = 2018;
    public static final int GROUP_2019 = 2019;
    public static final int GROUP_2020 = 2020;
    public static final int GROUP_2021 = 2021;
    public static final int GROUP_2022 = 2022;
    public static final int GROUP_2028 = 2028;
    public static final int GROUP_2029 = 2029;
    public static final int GROUP_2030 = 2030;
    public static final int GROUP_2031 = 2031;
    public static final int GROUP_20391 = 20391;
    public static final int GROUP_20392 = 20392;
    public static final int GROUP_20401 = 20401;
    public static final int GROUP_20402 = 20402;
    public static final int GROUP_20411 = 20411;
    public static final int GROUP_20412 = 20412;
    public static final int GROUP_2042 = 2042;
    public static final int GROUP_80000 = 80000;
    public static final int GROUP_2051 = 2051;
    public static final int GROUP_2052 = 2052;
    public static final int GROUP_X2000 = -2000;

    public static final int NOTIFY_3000 = 3000;
    public static final int NOTIFY_3001 = 3001;
    public static final int NOTIFY_3002 = 3002;
    public static final int NOTIFY_3007 = 3007;
    public static final int NOTIFY_3008 = 3008;
    public static final int NOTIFY_3009 = 3009;
    public static final int NOTIFY_3010 = 3010;
    public static final int NOTIFY_3011 = 3011;
    public static final int NOTIFY_3012 = 3012;
    public static final int NOTIFY_3013 = 3013;
    public static final int NOTIFY_3014 = 3014;
    public static final int NOTIFY_3016 = 3016;

    private String title;
    /**
     * Jagged array: each row comes from one inner JSON array, and rows may differ in length. It
     * stays null until it is set or parsed from an "args" key.
     */
    private int[][] args;

    private int event;
    private IMParams params;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getEvent() {
        return event;
    }

    public void setEvent(int event) {
        this.event = event;
    }

    public int[][] getArgs() {
        return args;
    }

    public void setArgs(int[][] args) {
        this.args = args;
    }

    public IMParams getIMParams() {
        return params;
    }

    public void setIMParams(IMParams params) {
        this.params = params;
    }

    /**
     * Returns the raw string of the nested params, or null when none has been set or parsed.
     */
    public String getParams() {
        return params != null ? params.getExtend() : null;
    }

    /**
     * A null string is ignored rather than clearing params, so an earlier value survives. Any
     * other string replaces params with a fresh IMParams.
     */
    public void setParams(String content) {
        if (content != null) {
            params = new IMParams(content);
        }
    }

    @Override
    protected void parse(JSONObject content) {
        event = content.optInt("event");
        title = content.optString("title");

        // Missing "args" or "params" keys leave the current fields untouched, since both
        // assignments below sit behind null checks.
        JSONArray icons = content.optJSONArray("args");
        JSONObject jsonParams = content.optJSONObject("params");

        if (icons != null) {
            int length = icons.length();
            // Each inner array becomes its own row. For example, "args": [[1,2],[3]] yields
            // {{1,2},{3}}, and a non-numeric element reads as 0 through optInt.
            args = new int[length][];
            for (int i = 0; i < length; i++) {
                JSONArray arr = icons.optJSONArray(i);
                int len = arr.length();
                args[i] = new int[len];
                for (int j = 0; j < len; j++) {
                    args[i][j] = arr.optInt(j);
                }
            }
        }

        if (jsonParams != null) {
            params = new IMParams(jsonParams);
        }
    }

    @Override
    protected void build(JSONObject content) {
        try {
            // putOpt skips a null title, so the key is written only once a title has been set or
            // parsed.
            content.putOpt("title", title);
            // An event of 0 is left out, and parse turns it back into 0 because optInt defaults a
            // missing key to 0.
            if (event != 0) {
                content.putOpt("event", event);
            }

            if (args != null) {
                JSONArray icons = new JSONArray();
                for (int[] userIds : args) {
                    JSONArray icon = new JSONArray();
                    for (int userId : userIds) {
                        icon.put(userId);
                    }
                    icons.put(icon);
                }
                content.putOpt("args", icons);
            }
            if (params != null) {
                content.putOpt("params", params.buildObj());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
