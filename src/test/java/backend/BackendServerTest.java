package backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.protobuf.Message;
import com.zennono.hula.core.protobuf.auth.Auth;
import com.zennono.hula.core.protobuf.general.General;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.Socket;
import java.net.URL;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The stand-in server answered as core/api2 and core/socket2 frame their packets (HttpBody's
 * layout), until the app's API classes compile and take over these calls.
 */
public class BackendServerTest {

    private static BackendServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = BackendServer.start(0);
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Test
    public void registeredPhoneLogsInWithItsPasswordOnly() throws Exception {
        auth((byte) 14, 0, "", "", "{\"code\":\"86\",\"mobile\":\"13800000001\"}");
        String wrongCaptcha = "{\"mobile\":\"13800000001\",\"authCode\":\"1\"}";
        assertEquals(1107, auth((byte) 10, 1, "", "", wrongCaptcha).getCode());

        Auth.AuthResponse registered = register("13800000001", "{\"nickName\":\"Ann\"}");
        assertEquals(1110, registered.getCode());
        JSONObject entry = new JSONObject(registered.getParams());
        assertEquals("Ann", entry.getJSONObject("data").getString("nickName"));
        String password = entry.getJSONObject("account").getString("password");

        Auth.AuthResponse login = auth((byte) 11, 7, "13800000001", password, "{}");
        assertEquals(1111, login.getCode());
        assertEquals(registered.getUid(), login.getUid());
        assertEquals(1005, auth((byte) 11, 7, "13800000001", password + "0", "{}").getCode());
    }

    @Test
    public void staleSessionsAnswerSessionExpired() throws Exception {
        Auth.AuthResponse first = register("13800000002", "{}");
        String password = new JSONObject(first.getParams()).getJSONObject("account").getString("password");
        Auth.AuthResponse second = auth((byte) 11, 7, "13800000002", password, "{}");
        int uid = second.getUid();

        assertEquals(1004, general("user", (byte) 18, uid, first.getSid(), "{}").getCode());
        assertEquals(1000, general("user", (byte) 18, uid, second.getSid(), "{}").getCode());
        assertEquals(1000, general("user", (byte) 12, uid, second.getSid(), "{}").getCode());
        assertEquals(1003, general("user", (byte) 18, uid, second.getSid(), "{}").getCode());
    }

    @Test
    public void updatedUserInfoIsReadBackByOthers() throws Exception {
        Auth.AuthResponse ann = register("13800000003", "{\"nickName\":\"Ann\"}");
        Auth.AuthResponse bob = register("13800000004", "{\"nickName\":\"Bob\"}");
        String update = "{\"nickName\":\"Annie\",\"birthday\":\"2000-01-02\"}";
        General.GeneralResponse updated = general("user", (byte) 19, ann.getUid(), ann.getSid(), update);
        assertTrue(new JSONObject(updated.getParams()).getBoolean("result"));

        String query = "{\"uid\":" + ann.getUid() + "}";
        General.GeneralResponse info = general("user", (byte) 16, bob.getUid(), bob.getSid(), query);
        JSONObject user = new JSONObject(info.getParams()).getJSONObject("data");
        assertEquals("Annie", user.getString("nickName"));
        assertEquals("2000-01-02", user.getString("birthday"));
        assertTrue(user.getInt("age") >= 26);
    }

    @Test
    public void headerOfALaterPartAnswersFailed() throws Exception {
        Auth.AuthResponse ann = register("13800000005", "{}");
        assertEquals(1001, general("user", (byte) 31, ann.getUid(), ann.getSid(), "{}").getCode());
    }

    @Test
    public void socketBindsTheSessionAndAnswersHeartbeats() throws Exception {
        Auth.AuthResponse ann = register("13800000006", "{}");
        General.GeneralResponse alloc = general("alloc", (byte) -4, ann.getUid(), ann.getSid(), "{}");
        int port = new JSONObject(alloc.getParams()).getInt("port");
        try (Socket socket = new Socket("127.0.0.1", port)) {
            OutputStream out = socket.getOutputStream();
            General.GeneralRequest bind = General.GeneralRequest.newBuilder().setHeader(2)
                    .setUid(ann.getUid()).setSid(ann.getSid()).setParams("{\"deviceId\":\"\"}").build();
            out.write(frame((byte) 2, bind));
            assertEquals(1000, General.GeneralResponse.parseFrom(readFrame(socket.getInputStream())).getCode());

            out.write(-128);
            out.write(ann.getSid().getBytes());
            assertEquals(-128, (byte) socket.getInputStream().read());
        }
    }

    private Auth.AuthResponse register(String mobile, String profile) throws Exception {
        assertEquals(1000, auth((byte) 14, 0, "", "", "{\"code\":\"86\",\"mobile\":\"" + mobile + "\"}").getCode());
        JSONObject params = new JSONObject(profile).put("mobile", mobile).put("countryCode", "86");
        return auth((byte) 10, 1, "", "", params.put("authCode", server.sentCode(mobile)).toString());
    }

    private Auth.AuthResponse auth(byte header, int authType, String principal, String credential,
                                   String params) throws IOException {
        Auth.AuthRequest request = Auth.AuthRequest.newBuilder().setHeader(header).setAuthTypeValue(authType)
                .setPrincipal(principal).setCredential(credential).setParams(params).build();
        return Auth.AuthResponse.parseFrom(post("user", header, request));
    }

    private General.GeneralResponse general(String category, byte header, int uid, String sid, String params)
            throws IOException {
        General.GeneralRequest request = General.GeneralRequest.newBuilder().setHeader(header).setUid(uid)
                .setSid(sid).setParams(params).build();
        return General.GeneralResponse.parseFrom(post(category, header, request));
    }

    private byte[] post(String category, byte header, Message body) throws IOException {
        URL url = new URL("http://127.0.0.1:" + server.port() + "/" + category);
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(frame(header, body));
        }
        try (InputStream in = connection.getInputStream()) {
            return readFrame(in);
        }
    }

    private static byte[] frame(byte header, Message body) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        byte[] message = body.toByteArray();
        out.writeInt(message.length);
        out.writeByte(header);
        out.writeByte(0);
        out.writeInt(0);
        out.writeByte(0);
        out.write(message);
        return bytes.toByteArray();
    }

    private static byte[] readFrame(InputStream stream) throws IOException {
        DataInputStream in = new DataInputStream(stream);
        byte[] body = new byte[in.readInt()];
        in.readFully(new byte[7]);
        in.readFully(body);
        return body;
    }
}
