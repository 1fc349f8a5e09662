// Part of the backend stand-in (the app's servers can't be had): the catalogues the app copies at
// log-in (EntryManager's sync: quests, items, VIP grades, levels, room permissions, room tags and
// themes) and the official accounts, read from the data files in stubs/server/catalogue. A
// catalogue with names has them per language in its file, which the app downloads as its language
// config (LanguageManager) from the address CHECK_VERSION's client config gives.
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class Catalogue {

    /** The folder of the data files (the working folder is the project's, as Maven runs it). */
    private static final Path FOLDER = Path.of(System.getProperty("backend.catalogue", "stubs/server/catalogue"));
    private static final String FILE_PATH = "catalogue/";
    // LanguageManager's configs; the sync compares their versions with the ones the app keeps
    private static final String[] LANGUAGE_CONFIGS = {"quest_config", "item_config", "tag_config",
            "permission_config", "themes_config"};

    private final Map<String, JSONObject> files = new HashMap<>();

    Catalogue(Store store) throws IOException {
        for (String name : LANGUAGE_CONFIGS) {
            JSONObject file = read(name);
            Json.put(store.client, name, Json.of("version", file.optInt("version"),
                    "config_url", FILE_PATH + name + ".json"));
        }
        Json.put(store.client, "vip_version", read("vip").optInt("version"));
        Json.put(store.client, "level_version", read("level").optInt("version"));
        read("official");
    }

    private JSONObject read(String name) throws IOException {
        try {
            JSONObject file = new JSONObject(java.nio.file.Files.readString(FOLDER.resolve(name + ".json")));
            files.put(name, file);
            return file;
        } catch (JSONException e) {
            throw new IOException(name + ".json: " + e.getMessage(), e);
        }
    }

    void register(Map<String, Map<Byte, Request.Handler>> routes) {
        Map<Byte, Request.Handler> user = routes.get("user");
        user.put(Headers.GET_TASK_META_LIST, r -> page("quest_config", r));
        user.put(Headers.GET_ITEM_LIST, r -> page("item_config", r));
        user.put(Headers.GET_VIP_LIST, r -> whole("vip"));
        user.put(Headers.GET_LEVEL_LIST, r -> whole("level"));
        user.put(Headers.GET_PERMISSION_LIST, r -> whole("permission_config"));
        Map<Byte, Request.Handler> live = routes.get("live");
        live.put(Headers.GET_LIVE_TAG_LIST, r -> whole("tag_config"));
        live.put(Headers.GET_LIVE_THEME_LIST, r -> whole("themes_config"));
        routes.get("message").put(Headers.GET_OFFICIAL_INFO, this::official);
    }

    /** The language configs, where the client config says (under /file_show/, as FileDownloader asks). */
    void register(HttpServer http) {
        http.createContext("/file_show/" + FILE_PATH, this::languages);
    }

    private List<Object> list(String name) {
        JSONArray array = files.get(name).optJSONArray("list");
        List<Object> list = new ArrayList<>();
        for (int i = 0; array != null && i < array.length(); i++) {
            list.add(array.opt(i));
        }
        return list;
    }

    /** A page of the list from the offset, with the count of the whole list. */
    private Reply page(String name, Request request) {
        List<Object> list = list(name);
        return Reply.success().put("count", list.size())
                .put("list", Json.array(Json.page(list, request.start, Social.PAGE)));
    }

    private Reply whole(String name) {
        return Reply.success().put("list", Json.array(list(name)));
    }

    /** An official account; every user gets what the official accounts send. */
    private Reply official(Request request) {
        for (Object official : list("official")) {
            if (((JSONObject) official).optString("oid").equals(request.params.optString("oid"))) {
                return Reply.success().put("subscribe", true).put("data", official);
            }
        }
        return new Reply(Codes.PARAM_ERROR);
    }

    /** A language config: the file's version and names, without its list. */
    private void languages(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String name = path.substring(path.lastIndexOf('/') + 1).replaceFirst("\\.json$", "");
        JSONObject file = files.get(name);
        if (file == null || !List.of(LANGUAGE_CONFIGS).contains(name)) {
            Files.send(exchange, 404, null, null);
            return;
        }
        JSONObject config = Json.copy(file);
        config.remove("list");
        Files.send(exchange, 200, "application/json", config.toString().getBytes(StandardCharsets.UTF_8));
    }
}
