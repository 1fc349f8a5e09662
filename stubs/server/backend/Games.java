// Part of the backend stand-in (the app's servers can't be had): the game and advert catalogues,
// and what the app reports of a user's playing (UPDATE_GAME_EVENT: 1 a game started, 0 left):
// the games played, how often and when, and the game being played.
package backend;

import java.time.Instant;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

final class Games {

    /** GetGameStateRespData: a room dissolved. */
    private static final int DISSOLVED = 3;

    /** uid -> game id -> {times played, last started} */
    private final Map<Integer, Map<Integer, long[]>> played = new HashMap<>();
    /** uid -> the game being played */
    private final Map<Integer, Integer> playing = new HashMap<>();

    void register(Map<String, Map<Byte, Request.Handler>> routes) {
        Map<Byte, Request.Handler> game = routes.get("game");
        game.put(Headers.GET_GAME_LIST, request -> list(Catalogue.list("games")));
        game.put(Headers.GET_ADVERTISING_LIST, this::adverts);
        game.put(Headers.UPDATE_GAME_EVENT, this::event);
        game.put(Headers.GET_USER_GAME_LIST, this::userGames);
        game.put(Headers.GET_USER_GAME_DATA, this::userGame);
        game.put(Headers.GET_GAME_STATE, this::state);
        routes.get("location").put(Headers.GET_PLAYING_GAME, this::playing);
    }

    private static Reply list(List<JSONObject> entries) {
        return Reply.success().put("count", entries.size()).put("list", Json.array(entries));
    }

    /** The adverts shown of the type asked for (1 the game page, 2 the plaza). */
    private Reply adverts(Request request) {
        List<JSONObject> adverts = new ArrayList<>();
        for (JSONObject advert : Catalogue.list("adverts")) {
            if (advert.optInt("type") == request.params.optInt("type") && advert.optInt("state") == 1) {
                adverts.add(advert);
            }
        }
        return list(adverts);
    }

    private Reply event(Request request) {
        int gameId = request.params.optInt("gameId");
        int event = request.params.optInt("event");
        if (Catalogue.find("games", "gameId", gameId) == null || event != 0 && event != 1) {
            return new Reply(Codes.PARAM_ERROR);
        }
        if (event == 1) {
            long[] record = played.computeIfAbsent(request.uid, uid -> new LinkedHashMap<>())
                    .computeIfAbsent(gameId, id -> new long[2]);
            record[0]++;
            record[1] = System.currentTimeMillis();
            playing.put(request.uid, gameId);
        } else {
            playing.remove(request.uid, gameId);
        }
        return Reply.result(true);
    }

    private Reply userGames(Request request) {
        Map<Integer, long[]> games = played.getOrDefault(request.params.optInt("uid", request.uid), Map.of());
        return Reply.success().put("count", games.size()).put("list", Json.array(games.keySet()));
    }

    /** The user's record in one game, as GameDataAdapter lists it (type 0: the value shown as it is). */
    private Reply userGame(Request request) {
        int gameId = request.params.optInt("gameId");
        if (Catalogue.find("games", "gameId", gameId) == null) {
            return new Reply(Codes.PARAM_ERROR);
        }
        long[] record = played.getOrDefault(request.params.optInt("uid", request.uid), Map.of()).get(gameId);
        JSONArray details = new JSONArray();
        details.put(Json.object("title", "game_data_played", "type", 0, "value", String.valueOf(record == null ? 0 : record[0])));
        if (record != null) {
            details.put(Json.object("title", "game_data_last_played", "type", 0,
                    "value", Instant.ofEpochMilli(record[1]).atZone(ZoneId.systemDefault()).toLocalDate().toString()));
        }
        return Reply.success().put("data", Json.object("details", details));
    }

    /**
     * A game room's state. The rooms are the game engine's, opened on its own server, which this
     * stand-in does not have: no room is open here, so every room reads as dissolved.
     */
    private Reply state(Request request) {
        if (request.params.optInt("grid") <= 0) {
            return new Reply(Codes.PARAM_ERROR);
        }
        return Reply.success().put("state", DISSOLVED);
    }

    /** The game the user started and has not left, with its entry in "extend" (by game id). */
    private Reply playing(Request request) {
        Integer gameId = playing.get(request.params.optInt("uid", request.uid));
        if (gameId == null) {
            return Reply.success().put("gameId", 0).put("roomId", 0);
        }
        JSONObject extend = Json.object(String.valueOf(gameId), Json.object("gameId", gameId));
        return Reply.success().put("gameId", gameId).put("roomId", 0).put("extend", extend.toString());
    }
}
