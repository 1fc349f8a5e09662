package backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.protobuf.Message;
import com.zennono.hula.core.protobuf.Packet;
import com.zennono.hula.core.protobuf.auth.Auth;
import com.zennono.hula.core.protobuf.general.General;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The stand-in server answering the app's own Packet framing and compression, until the app's API
 * classes compile and take over these calls.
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

        assertEquals(1004, general((byte) 18, uid, first.getSid(), "{}").getCode());
        assertEquals(1000, general((byte) 18, uid, second.getSid(), "{}").getCode());
        assertEquals(1000, general((byte) 12, uid, second.getSid(), "{}").getCode());
        assertEquals(1003, general((byte) 18, uid, second.getSid(), "{}").getCode());
    }

    @Test
    public void updatedUserInfoIsReadBackByOthers() throws Exception {
        Auth.AuthResponse ann = register("13800000003", "{\"nickName\":\"Ann\"}");
        Auth.AuthResponse bob = register("13800000004", "{\"nickName\":\"Bob\"}");
        String update = "{\"nickName\":\"Annie\",\"birthday\":\"2000-01-02\"}";
        General.GeneralResponse updated = general((byte) 19, ann.getUid(), ann.getSid(), update);
        assertTrue(new JSONObject(updated.getParams()).getBoolean("result"));

        String query = "{\"uid\":" + ann.getUid() + "}";
        General.GeneralResponse info = general((byte) 16, bob.getUid(), bob.getSid(), query);
        JSONObject user = new JSONObject(info.getParams()).getJSONObject("data");
        assertEquals("Annie", user.getString("nickName"));
        assertEquals("2000-01-02", user.getString("birthday"));
        assertTrue(user.getInt("age") >= 26);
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
        return Auth.AuthResponse.parseFrom(post(header, request));
    }

    private General.GeneralResponse general(byte header, int uid, String sid, String params)
            throws IOException {
        General.GeneralRequest request = General.GeneralRequest.newBuilder().setHeader(header).setUid(uid)
                .setSid(sid).setParams(params).build();
        return General.GeneralResponse.parseFrom(post(header, request));
    }

    /** Framed as APIBase, HttpManager and HttpBody send a packet, read back as HttpResult does. */
    private byte[] post(byte header, Message body) throws IOException {
        URL url = new URL("http://127.0.0.1:" + server.port() + "/user");
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        connection.setDoOutput(true);
        Packet packet = new Packet(header, body.toByteArray()).addFlag(Packet.FLAG_COMPRESS).encode();
        try (DataOutputStream out = new DataOutputStream(connection.getOutputStream())) {
            out.writeInt(packet.getBodyLength());
            out.writeByte(packet.getHeader());
            out.writeByte(packet.getFlags());
            out.writeInt(packet.getId());
            out.writeByte(packet.getLrc());
            out.write(packet.getBody());
        }
        try (DataInputStream in = new DataInputStream(connection.getInputStream())) {
            return new Packet(in.readInt(), in).decode().getBody();
        }
    }
}
