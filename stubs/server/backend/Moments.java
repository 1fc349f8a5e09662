// Part of the backend stand-in (the app's servers can't be had): moments and topics (posts with
// their comments, likes, forwards and flowers), the subjects topics belong to, a user's album and
// moments, and the dynamic channel's messages to an author when another user likes or comments.
package backend;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;
import java.util.function.ToDoubleFunction;

import org.json.JSONArray;
import org.json.JSONObject;

final class Moments {

    // Dynamic.TYPE_DYNAMIC and TYPE_TOPIC
    private static final int MOMENT = 1;
    private static final int TOPIC = 2;
    // contentType of the dynamic channel's messages
    private static final int COMMENTED = 20;
    private static final int LIKED = 21;
    private static final int PAGE = 20;

    private static final class Post {
        final String did;
        final int owner;
        final int type;
        final long time;
        /** The keys the app posted (tid, subclass, title, content, imageList, permission, extend, code). */
        final JSONObject data;
        final List<JSONObject> comments = new ArrayList<>();
        /** uid -> when liked, oldest first */
        final Map<Integer, Long> likes = new LinkedHashMap<>();
        int forward;
        int flower;

        Post(String did, int owner, int type, long time, JSONObject data) {
            this.did = did;
            this.owner = owner;
            this.type = type;
            this.time = time;
            this.data = data;
        }

        boolean visibleTo(int uid) {
            return data.optInt("permission") == 0 || owner == uid;
        }

        JSONObject comment(String cid) {
            for (JSONObject comment : comments) {
                if (comment.optString("cid").equals(cid)) {
                    return comment;
                }
            }
            return null;
        }
    }

    private final Items items;
    private final Notices notices;
    private final Map<String, Post> posts = new LinkedHashMap<>();
    private int nextId = 1;
    private long lastTime;

    Moments(Items items, Notices notices) {
        this.items = items;
        this.notices = notices;
    }

    void register(Map<String, Map<Byte, Request.Handler>> routes) {
        Map<Byte, Request.Handler> dynamic = routes.get("dynamic");
        dynamic.put(Headers.CREATE_NEW_DYNAMIC, request -> post(request, MOMENT));
        dynamic.put(Headers.CREATE_NEW_TOPIC, request -> post(request, TOPIC));
        dynamic.put(Headers.GET_DYNAMIC_BY_ID, this::byId);
        dynamic.put(Headers.GET_TOPIC_BY_ID, this::byId);
        dynamic.put(Headers.DELETE_ONE_DYNAMIC, this::delete);
        dynamic.put(Headers.ADD_DYNAMIC_COMMENT, this::comment);
        dynamic.put(Headers.DEL_DYNAMIC_COMMENT, this::deleteComment);
        dynamic.put(Headers.GET_DYNAMIC_COMMENT, this::comments);
        dynamic.put(Headers.ADD_DYNAMIC_LIKE, this::like);
        dynamic.put(Headers.GET_DYNAMIC_LIKE, this::likes);
        dynamic.put(Headers.FORWARD_TOPIC, this::forward);
        dynamic.put(Headers.SEND_YOU_FLOWER, this::flower);
        dynamic.put(Headers.GET_DYNAMIC_ALBUM, this::album);
        dynamic.put(Headers.GET_DYNAMIC_LIST, request -> feed(request,
                post -> post.type == MOMENT && post.visibleTo(request.uid), post -> post.time));
        dynamic.put(Headers.GET_USER_DYNAMIC_LIST, request -> feed(request, post -> post.type == MOMENT
                && post.owner == request.params.optInt("uid", request.uid) && post.visibleTo(request.uid),
                post -> post.time));
        dynamic.put(Headers.GET_NEW_TOPIC_LIST, request -> feed(request, topics(request, false), post -> post.time));
        dynamic.put(Headers.GET_NEW_SUBJECT_TOPIC_LIST, request -> feed(request, topics(request, true), post -> post.time));
        dynamic.put(Headers.GET_HOT_TOPIC_LIST, request -> feed(request, topics(request, false), Moments::heat));
        dynamic.put(Headers.GET_HOT_SUBJECT_TOPIC_LIST, request -> feed(request, topics(request, true), Moments::heat));
        dynamic.put(Headers.GET_SUBJECT_LIST, this::subjects);
        dynamic.put(Headers.GET_SUBJECT_INFO, this::subject);
    }

    /** A moment or a topic (which names a subject) with text or pictures, by the caller. */
    private Reply post(Request request, int type) {
        JSONObject data = Json.copy(request.params);
        JSONArray images = data.optJSONArray("imageList");
        if (data.optString("content").trim().isEmpty() && (images == null || images.length() == 0)) {
            return new Reply(Codes.PARAM_ERROR);
        }
        if (type == TOPIC && Catalogue.find("subjects", "tid", data.optString("tid")) == null) {
            return new Reply(Codes.PARAM_ERROR);
        }
        for (String key : new String[]{"did", "owner", "type", "time"}) {
            data.remove(key);
        }
        Post post = new Post(String.valueOf(nextId++), request.uid, type, now(), data);
        posts.put(post.did, post);
        return Reply.result(true).put("did", post.did).put("count", count(request.uid));
    }

    /**
     * The time of a post, comment or like: no two the same, since the app pages by time and a
     * page would otherwise leave out one of two alike.
     */
    private long now() {
        lastTime = Math.max(System.currentTimeMillis(), lastTime + 1);
        return lastTime;
    }

    private int count(int owner) {
        int count = 0;
        for (Post post : posts.values()) {
            count += post.owner == owner ? 1 : 0;
        }
        return count;
    }

    /** The post of "did"; null when the request names none that exists. */
    private Post target(Request request) {
        return posts.get(request.params.optString("did"));
    }

    /** A post as Dynamic and the list importers read it, its interactions as the caller sees them. */
    private JSONObject json(Post post, int uid) {
        JSONObject json = Json.copy(post.data);
        Json.put(json, "did", post.did);
        Json.put(json, "owner", post.owner);
        Json.put(json, "type", post.type);
        Json.put(json, "time", post.time);
        Json.put(json, "interact", Json.object("isLike", post.likes.containsKey(uid),
                "comment", post.comments.size(), "like", post.likes.size(), "forward", post.forward,
                "flower", post.flower, "likeList", likePage(post, 0, 0), "comList", commentPage(post, 0, 0)));
        return json;
    }

    private Reply byId(Request request) {
        Post post = target(request);
        if (post == null) {
            return new Reply(Codes.FAILED);
        }
        return Json.reply(json(post, request.uid));
    }

    private Reply delete(Request request) {
        Post post = target(request);
        if (post == null || post.owner != request.uid) {
            return Reply.result(false);
        }
        posts.remove(post.did);
        return Reply.result(true).put("did", post.did).put("count", count(request.uid));
    }

    /**
     * A comment on a post the caller may see, optionally replying to one of its comments ("rid",
     * the replied user as "target" in the extend). The author hears of it unless they wrote it.
     */
    private Reply comment(Request request) {
        Post post = target(request);
        JSONObject p = request.params;
        String content = p.optString("content").trim();
        if (post == null || content.isEmpty()
                || !p.optString("rid").isEmpty() && post.comment(p.optString("rid")) == null) {
            return new Reply(post == null ? Codes.FAILED : Codes.PARAM_ERROR);
        }
        if (!post.visibleTo(request.uid)) {
            return Reply.result(false);
        }
        JSONObject comment = Json.object("cid", "c" + nextId++, "did", post.did, "owner", request.uid,
                "content", content, "time", now(), "extend", p.optString("extend"));
        post.comments.add(comment);
        if (post.owner != request.uid) {
            notices.send(post.owner, Notices.DYNAMIC, 0, COMMENTED, request.uid, content,
                    notice(post, comment.optString("cid")));
        }
        return Reply.result(true).put("did", post.did).put("count", post.comments.size());
    }

    /** The extend of a dynamic channel message: the post, its type, the comment and its first picture. */
    private static JSONObject notice(Post post, String cid) {
        JSONObject extend = Json.object("did", post.did, "type", post.type, "cid", cid);
        JSONArray images = post.data.optJSONArray("imageList");
        if (images != null && images.optJSONObject(0) != null) {
            Json.put(extend, "image", images.optJSONObject(0));
        }
        return extend;
    }

    /** The comment's writer or the post's author deletes it. */
    private Reply deleteComment(Request request) {
        Post post = target(request);
        if (post == null) {
            return new Reply(Codes.FAILED);
        }
        String cid = request.params.optString("cid");
        JSONObject comment = post.comment(cid);
        if (comment == null || comment.optInt("owner") != request.uid && post.owner != request.uid) {
            return Reply.result(false);
        }
        post.comments.remove(comment);
        return Reply.result(true).put("did", post.did).put("cid", cid).put("count", post.comments.size());
    }

    /**
     * Newest first, within the window the app pages by: "start" the newest time wanted (older
     * pages), "end" the oldest (newer ones); 0 leaves that side open.
     */
    private static JSONObject window(String did, List<JSONObject> rows, double start, double end) {
        List<JSONObject> page = new ArrayList<>();
        boolean last = true;
        for (int i = rows.size() - 1; i >= 0; i--) {
            long time = rows.get(i).optLong("time");
            if (start > 0 && time > start || end > 0 && time < end) {
                continue;
            }
            if (page.size() == PAGE) {
                last = false;
                break;
            }
            page.add(rows.get(i));
        }
        return Json.object("did", did, "lastFlag", last, "list", Json.array(page));
    }

    private static JSONObject commentPage(Post post, double start, double end) {
        return window(post.did, post.comments, start, end);
    }

    private static JSONObject likePage(Post post, double start, double end) {
        List<JSONObject> likes = new ArrayList<>();
        for (Map.Entry<Integer, Long> like : post.likes.entrySet()) {
            likes.add(Json.object("uid", like.getKey(), "time", like.getValue()));
        }
        return window(post.did, likes, start, end);
    }

    private Reply comments(Request request) {
        Post post = target(request);
        if (post == null) {
            return new Reply(Codes.FAILED);
        }
        return Json.reply(commentPage(post, request.start, request.end));
    }

    private Reply likes(Request request) {
        Post post = target(request);
        if (post == null) {
            return new Reply(Codes.FAILED);
        }
        return Json.reply(likePage(post, request.start, request.end));
    }

    /** Likes, or takes a like back; the author hears of a like unless it is their own. */
    private Reply like(Request request) {
        Post post = target(request);
        if (post == null) {
            return new Reply(Codes.FAILED);
        }
        if (!post.visibleTo(request.uid)) {
            return Reply.result(false).put("did", post.did);
        }
        boolean like = post.likes.remove(request.uid) == null;
        if (like) {
            post.likes.put(request.uid, now());
            if (post.owner != request.uid) {
                notices.send(post.owner, Notices.DYNAMIC, 0, LIKED, request.uid, "", notice(post, ""));
            }
        }
        return Reply.result(true).put("did", post.did).put("isLike", like).put("count", post.likes.size());
    }

    private Reply forward(Request request) {
        Post post = target(request);
        if (post == null) {
            return new Reply(Codes.FAILED);
        }
        post.forward++;
        return Reply.success().put("did", post.did).put("total", post.forward);
    }

    /** A flower item given to the post's author, paid as any gift; the post counts its flowers. */
    private Reply flower(Request request) {
        Post post = target(request);
        if (post == null) {
            return new Reply(Codes.FAILED);
        }
        int count = request.params.optInt("count");
        Reply gift = items.give(request.account, post.owner, request.params.optInt("iid"), count, 0, 0);
        if (!gift.params.optBoolean("result")) {
            return gift;
        }
        post.flower += count;
        return Reply.success().put("did", post.did).put("score", gift.params.optInt("hits")).put("total", post.flower);
    }

    /** The pictures of a user's moments the caller may see, newest first. */
    private Reply album(Request request) {
        int uid = request.params.optInt("uid", request.uid);
        JSONArray list = new JSONArray();
        List<Post> all = new ArrayList<>(posts.values());
        for (int i = all.size() - 1; i >= 0; i--) {
            Post post = all.get(i);
            JSONArray images = post.data.optJSONArray("imageList");
            if (post.owner != uid || post.type != MOMENT || !post.visibleTo(request.uid) || images == null) {
                continue;
            }
            for (JSONObject image : Json.objects(images)) {
                list.put(Json.object("did", post.did, "url", image.optString("url")));
            }
        }
        return Reply.success().put("list", list);
    }

    /** Topics in the language asked for ("code"), of the subject asked for ("tid") when bySubject. */
    private static Predicate<Post> topics(Request request, boolean bySubject) {
        String code = request.params.optString("code");
        String tid = request.params.optString("tid");
        return post -> post.type == TOPIC && (code.isEmpty() || code.equals(post.data.optString("code")))
                && (!bySubject || tid.equals(post.data.optString("tid")));
    }

    /** A hot topic's score: its comments, the time a tiny addition (as TopicListImporter pages). */
    private static double heat(Post post) {
        return post.comments.size() + post.time * 0.0000000000001;
    }

    /** The posts that match, highest order first, below the cursor the app sends ("start"). */
    private Reply feed(Request request, Predicate<Post> match, ToDoubleFunction<Post> order) {
        List<Post> sorted = new ArrayList<>();
        for (Post post : posts.values()) {
            if (match.test(post) && (request.start <= 0 || order.applyAsDouble(post) < request.start)) {
                sorted.add(post);
            }
        }
        sorted.sort(Comparator.comparingDouble(order).reversed());
        JSONArray list = new JSONArray();
        for (Post post : sorted.subList(0, Math.min(PAGE, sorted.size()))) {
            list.put(json(post, request.uid));
        }
        return Reply.success().put("lastFlag", sorted.size() <= PAGE).put("list", list);
    }

    /** A subject with the number of topics posted to it. */
    private JSONObject subject(JSONObject subject) {
        int count = 0;
        for (Post post : posts.values()) {
            count += post.type == TOPIC && post.data.optString("tid").equals(subject.optString("tid")) ? 1 : 0;
        }
        return Json.put(subject, "posts", count);
    }

    /** The subjects newest first, below the time cursor the app sends. */
    private Reply subjects(Request request) {
        List<JSONObject> subjects = new ArrayList<>();
        for (JSONObject subject : Catalogue.list("subjects")) {
            if (request.start <= 0 || subject.optLong("time") < request.start) {
                subjects.add(subject(subject));
            }
        }
        subjects.sort(Comparator.comparingLong((JSONObject subject) -> subject.optLong("time")).reversed());
        return Reply.success().put("lastFlag", subjects.size() <= PAGE)
                .put("list", Catalogue.page(subjects, 0, PAGE));
    }

    private Reply subject(Request request) {
        JSONObject subject = Catalogue.find("subjects", "tid", request.params.optString("tid"));
        if (subject == null) {
            return new Reply(Codes.FAILED);
        }
        return Json.reply(subject(subject));
    }
}
