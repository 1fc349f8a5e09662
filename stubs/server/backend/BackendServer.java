// Part of the backend stand-in (the app's servers can't be had): a small working replacement for
// the app's servers, one process on 127.0.0.1 keeping its state in memory. Every server category
// of core.Server has its own path on one HTTP port; the socket listens on a port that ALLOC hands
// out.
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class BackendServer {

    /** The port app_config.json names. */
    public static final int DEFAULT_PORT = 18600;
    static final String HOST = "127.0.0.1";
    /** The categories answered with framed packets; file_load, file_show and web are in Files. */
    private static final String[] CATEGORIES = {"user", "game", "live", "dynamic", "message", "alloc",
            "location", "mail", "payment", "search"};

    private final Store store = new Store();
    /** category -> header -> handler */
    private final Map<String, Map<Byte, Request.Handler>> routes = new HashMap<>();
    private final ExecutorService executor = Executors.newCachedThreadPool();
    private final SocketServer socket;
    private final HttpServer http;

    private BackendServer(int port) throws IOException, InterruptedException {
        for (String category : CATEGORIES) {
            routes.put(category, new HashMap<>());
        }
        socket = new SocketServer(store, HOST);
        new Accounts(store).register(routes);
        new Users(store).register(routes);
        Notices notices = new Notices(socket);
        Rooms rooms = new Rooms();
        rooms.register(routes);
        Items items = new Items(store, rooms, notices);
        items.register(routes);
        new Moments(items, notices).register(routes);
        new Games().register(routes);
        new Tasks(notices).register(routes);
        new Payments().register(routes);
        Relay relay = new Relay(socket);
        Social social = new Social(store, relay);
        Groups groups = new Groups(store, relay);
        social.register(routes);
        groups.register(routes);
        new Features(social, groups).register(routes);
        new Messages(store, relay, social, groups).register(routes, socket);
        routes.get("alloc").put(Headers.ALLOC,
                request -> Reply.success().put("host", HOST).put("port", socket.port()));

        http = HttpServer.create(new InetSocketAddress(HOST, port), 0);
        for (String category : CATEGORIES) {
            http.createContext("/" + category, exchange -> answer(category, exchange));
        }
        new Files().register(http);
        new Agora().register(http);
        http.setExecutor(executor);
        http.start();
    }

    /** Starts a server with fresh state; port 0 takes a free port (see {@link #port()}). */
    public static BackendServer start(int port) throws IOException, InterruptedException {
        return new BackendServer(port);
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** The last verification code "sent by SMS" to the number, as the phone would show it. */
    public String sentCode(String mobile) {
        synchronized (store) {
            return store.sentCode(mobile);
        }
    }

    /** From now on the version check offers the app this version (0: none), mandatory or not. */
    public void offerUpdate(int version, boolean mandatory) {
        synchronized (store) {
            store.latestVersion = version;
            store.mandatoryUpdate = mandatory;
        }
    }

    /** The account of the number logs in on another phone: its new session replaces the others. */
    public void logInElsewhere(String mobile) {
        synchronized (store) {
            store.openSession(store.findByMobile(mobile));
        }
    }

    /** The push token the account of the number last logged in with, null before a log-in. */
    public String pushToken(String mobile) {
        synchronized (store) {
            return store.findByMobile(mobile).deviceId;
        }
    }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
        socket.close();
    }

    private void answer(String category, HttpExchange exchange) throws IOException {
        if (!"POST".equals(exchange.getRequestMethod())
                || !exchange.getRequestURI().getPath().equals("/" + category)) {
            Files.send(exchange, 404, null, null);
            return;
        }
        Frame reply;
        try {
            reply = answer(category, Frame.read(exchange.getRequestBody().readAllBytes()));
        } catch (IOException e) {
            Files.send(exchange, 400, null, null);
            return;
        }
        Files.send(exchange, 200, "application/octet-stream", reply.toBytes());
    }

    /** General requests need a valid session of their uid; a header nobody handles answers FAILED. */
    private Frame answer(String category, Frame frame) throws IOException {
        Request request = new Request(frame);
        Request.Handler handler = routes.get(category).get(request.header);
        Reply reply;
        synchronized (store) {
            int session = request.auth ? Codes.SUCCESS : store.check(request.uid, request.sid);
            if (handler == null) {
                System.out.println("backend: header " + request.header + " is not handled on /" + category);
                reply = new Reply(Codes.FAILED);
            } else if (session != Codes.SUCCESS) {
                reply = new Reply(session);
            } else {
                request.account = store.accounts.get(request.uid);
                reply = handler.handle(request);
            }
        }
        return reply.toFrame(request);
    }

    public static void main(String[] args) throws Exception {
        BackendServer server = start(Integer.getInteger("backend.port", DEFAULT_PORT));
        System.out.println("backend: listening on http://" + HOST + ":" + server.port()
                + ", socket " + HOST + ":" + server.socket.port());
        Thread.currentThread().join();
    }
}
