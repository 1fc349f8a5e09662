// Part of the backend stand-in (the app's servers can't be had): file_load (the multipart upload
// of core/tools/FileUploader), file_show (download by the returned path, as FileDownloader and
// ImageLoader ask for it, or of the catalogues' art in data/files) and the web pages named in
// disc_config and in the adverts.
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class Files {

    private static final Pattern PART_HEAD_END = Pattern.compile("\r?\n\r?\n");
    private static final Pattern THUMBNAIL = Pattern.compile("(.*)_\\d+x\\d+(\\.[^./]*)$");

    private final Map<String, byte[]> files = new ConcurrentHashMap<>();
    private final AtomicInteger count = new AtomicInteger();
    private final Map<String, String> pages = Map.of(
            "agreement", "User agreement and privacy policy",
            "terms", "Terms of service",
            "help", "Help",
            "welcome", "Welcome to Hula");

    void register(HttpServer http) {
        http.createContext("/file_load", this::upload);
        http.createContext("/file_show/", this::download);
        http.createContext("/web/", this::page);
    }

    /** Stores the "file" part under "type/n.suffix" and answers {"fullPath", "group"}. */
    private void upload(HttpExchange exchange) throws IOException {
        String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
        int boundary = contentType == null ? -1 : contentType.indexOf("boundary=");
        if (!"POST".equals(exchange.getRequestMethod()) || boundary < 0) {
            send(exchange, 400, null, null);
            return;
        }
        String delimiter = "--" + contentType.substring(boundary + "boundary=".length()).trim();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1);
        String type = "0";
        String fileName = null;
        byte[] file = null;
        for (String part : body.split(Pattern.quote(delimiter))) {
            Matcher headEnd = PART_HEAD_END.matcher(part);
            if (part.startsWith("--") || !headEnd.find()) {
                continue;
            }
            String head = part.substring(0, headEnd.start());
            String content = part.substring(headEnd.end()).replaceFirst("\r?\n\\z", "");
            if (attribute(head, "filename") != null) {
                fileName = attribute(head, "filename");
                file = content.getBytes(StandardCharsets.ISO_8859_1);
            } else if ("type".equals(attribute(head, "name"))) {
                type = content.trim();
            }
        }
        if (file == null || file.length == 0) {
            send(exchange, 400, null, null);
            return;
        }
        int dot = fileName.lastIndexOf('.');
        String path = type + "/" + count.incrementAndGet() + (dot < 0 ? "" : fileName.substring(dot));
        files.put(path, file);
        String reply = "{\"fullPath\":\"" + path + "\",\"group\":\"" + type + "\"}\n";
        send(exchange, 200, "application/json", reply.getBytes(StandardCharsets.UTF_8));
    }

    private static String attribute(String head, String name) {
        Matcher matcher = Pattern.compile("(?<![a-z])" + name + "=\"([^\"]*)\"").matcher(head);
        return matcher.find() ? matcher.group(1) : null;
    }

    /**
     * An uploaded file, else the catalogues' art of that path (data/files); a thumbnail name
     * (ImageLoader's "_64x64" before the suffix) gets the whole file.
     */
    private void download(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring("/file_show/".length());
        byte[] file = find(path);
        Matcher thumbnail = THUMBNAIL.matcher(path);
        if (file == null && thumbnail.matches()) {
            file = find(thumbnail.group(1) + thumbnail.group(2));
        }
        if (file == null) {
            send(exchange, 404, null, null);
            return;
        }
        String contentType = URLConnection.guessContentTypeFromName(path);
        send(exchange, 200, contentType != null ? contentType : "application/octet-stream", file);
    }

    private byte[] find(String path) throws IOException {
        byte[] file = files.get(path);
        if (file == null) {
            try (InputStream art = Files.class.getResourceAsStream("files/" + path)) {
                file = art == null ? null : art.readAllBytes();
            }
        }
        return file;
    }

    private void page(HttpExchange exchange) throws IOException {
        String title = pages.get(exchange.getRequestURI().getPath().substring("/web/".length()));
        if (title == null) {
            send(exchange, 404, null, null);
            return;
        }
        String html = "<html><head><title>" + title + "</title></head><body><h1>" + title + "</h1></body></html>";
        send(exchange, 200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
    }

    static void send(HttpExchange exchange, int status, String contentType, byte[] body) throws IOException {
        try {
            if (contentType != null) {
                exchange.getResponseHeaders().set("Content-Type", contentType);
            }
            exchange.sendResponseHeaders(status, body == null ? -1 : body.length);
            if (body != null) {
                exchange.getResponseBody().write(body);
            }
        } finally {
            exchange.close();
        }
    }
}
