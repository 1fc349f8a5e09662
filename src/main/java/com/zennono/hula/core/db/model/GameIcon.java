/*
 * Game icon data parsed from JSON through the Extend base: a version, an icon, and a map of covers
 * keyed by prefix. Lookups fall back to the "en" entry.
 */
package com.zennono.hula.core.db.model;

import com.zennono.hula.core.bean.Extend;
import com.zennono.hula.core.utils.JsonUtils;

import java.util.Map;

import org.json.JSONObject;

public class GameIcon extends Extend {
    private static final long serialVersionUID = -796894738781710737L;

    private Map<String, String> cover;
    private String icon;
    private int version;
    
    public GameIcon(String json) {
        super(json);
    }

    /**
     * Tries the given prefix first, then "en". It returns null if neither key exists or if nothing
     * was parsed into the map.
     */
    public String getCover(String prefix) {
        if (this.cover != null) {
            String cover = this.cover.get(prefix);
            return cover == null ? this.cover.get("en") : cover;
        } else {
            return null;
        }
    }

    public String getIcon() {
        return icon;
    }
    
    public int getVersion() {
        return version;
    }

    @Override
    protected void parse(JSONObject json) {
        this.version = json.optInt("version");
        this.icon = json.optString("icon");
        // The cover map is built from the whole top-level object rather than a nested key, so
        // "version" and "icon" sit beside the prefixes.
        this.cover = JsonUtils.toMap(json);
    }

    @Override
    protected void build(JSONObject json) {

    }

}
