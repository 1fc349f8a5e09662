// Part of the backend stand-in (the app's servers can't be had): the catalogues the app syncs
// and the answers price from (items, VIP levels, levels, permissions, live tags and themes, room
// levels, quests, activities, products, games, subjects, adverts). Each is a JSON array in its
// plainest form, a data file in stubs/server/data, read from the class path once.
package backend;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class Catalogue {

    private static final Map<String, String> TEXTS = new ConcurrentHashMap<>();

    private Catalogue() {
    }

    /** The entries of data/NAME.json, fresh objects on every call. */
    static List<JSONObject> list(String name) {
        try {
            return Json.objects(new JSONArray(TEXTS.computeIfAbsent(name, Catalogue::read)));
        } catch (JSONException e) {
            throw new IllegalStateException("data/" + name + ".json", e);
        }
    }

    /** The entry whose key has the value (compared as text), or null. */
    static JSONObject find(String name, String key, Object value) {
        for (JSONObject entry : list(name)) {
            if (entry.optString(key).equals(String.valueOf(value))) {
                return entry;
            }
        }
        return null;
    }

    /** The entries paged by offset, as the sync and list headers ask for them. */
    static JSONArray page(List<JSONObject> entries, double start, int size) {
        int from = Math.max(0, (int) start);
        return Json.array(entries.subList(Math.min(from, entries.size()), Math.min(from + size, entries.size())));
    }

    /**
     * The versions of the catalogues as the client config gives them, which the app's sync after
     * log-in compares with the ones it copied (EntryManager): the data files, as shipped, are
     * version 1, as are the language configs the app ships for their names.
     */
    static JSONObject versions() {
        JSONObject client = Json.object("vip_version", 1, "level_version", 1);
        for (String config : new String[]{"quest_config", "item_config", "permission_config", "tag_config",
                "themes_config"}) {
            Json.put(client, config, Json.object("version", 1));
        }
        return client;
    }

    private static String read(String name) {
        try (InputStream in = Catalogue.class.getResourceAsStream(name + ".json")) {
            if (in == null) {
                throw new IllegalStateException("no data/" + name + ".json on the class path");
            }
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
