/*
 * Part of the stand-in for the Agora SDK (a voice/video and signalling cloud; see RtcEngine and
 * AgoraAPIOnlySignal), not a class of the SDK: the link to the stand-in's cloud, which the backend
 * stand-in serves at /agora on 127.0.0.1:18600. A session (a signalling log-in, or an engine in a
 * voice/video channel) is opened with a post; the events meant for it are read, a JSON object a
 * line, on a thread of its own from the stream the cloud keeps open until the session ends; its
 * other operations are posts naming it. A test's second user talks to the cloud through it too.
 */
package io.agora;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.json.JSONException;
import org.json.JSONObject;

public final class AgoraCloud {

    private static final String URL = "http://127.0.0.1:18600/agora";

    /** Called on the session's reading thread. */
    public interface Listener {

        void onEvent(AgoraCloud cloud, JSONObject event);

        /** The stream has ended: the session is over, or the cloud can't be reached any more. */
        void onClosed(AgoraCloud cloud);
    }

    private final String mSession;

    private AgoraCloud(String session) {
        mSession = session;
    }

    /**
     * Opens a session with the keys and values of its operation ("op": "login" with "account" and
     * "uid", or "join" with "channel", "uid", "audioMuted" and "videoMuted"); null when the cloud
     * can't be reached or refuses it. Its events wait in the cloud until {@link #listen}.
     */
    public static AgoraCloud open(Object... keysAndValues) {
        JSONObject reply = post(keysAndValues);
        return reply == null ? null : new AgoraCloud(reply.optString("session"));
    }

    /** Starts reading the session's events, on a thread of its own. */
    public void listen(Listener listener) {
        Thread reader = new Thread(() -> read(listener), "agora-cloud-" + mSession);
        reader.setDaemon(true);
        reader.start();
    }

    /** An operation of this session; false when the cloud did not take it. */
    public boolean send(Object... keysAndValues) {
        Object[] request = new Object[keysAndValues.length + 2];
        request[0] = "session";
        request[1] = mSession;
        System.arraycopy(keysAndValues, 0, request, 2, keysAndValues.length);
        return post(request) != null;
    }

    private void read(Listener listener) {
        try {
            HttpURLConnection http = (HttpURLConnection) new URL(URL + "?session=" + mSession).openConnection();
            try (BufferedReader in = new BufferedReader(new InputStreamReader(http.getInputStream(),
                    StandardCharsets.UTF_8))) {
                for (String line = in.readLine(); line != null; line = in.readLine()) {
                    listener.onEvent(this, new JSONObject(line));
                }
            }
        } catch (IOException | JSONException e) {
            // the cloud has gone away
        }
        listener.onClosed(this);
    }

    private static JSONObject post(Object... keysAndValues) {
        try {
            JSONObject request = new JSONObject();
            for (int i = 0; i < keysAndValues.length; i += 2) {
                request.put((String) keysAndValues[i], keysAndValues[i + 1]);
            }
            HttpURLConnection http = (HttpURLConnection) new URL(URL).openConnection();
            http.setRequestMethod("POST");
            http.setDoOutput(true);
            try (OutputStream out = http.getOutputStream()) {
                out.write(request.toString().getBytes(StandardCharsets.UTF_8));
            }
            if (http.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            try (InputStream in = http.getInputStream()) {
                return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            }
        } catch (IOException | JSONException e) {
            return null;
        }
    }
}
