package com.zennono.hula;

import com.zennono.hula.core.AppData;
import com.zennono.hula.core.Server;
import com.zennono.hula.core.api2.API;
import com.zennono.hula.core.api2.Calls;
import com.zennono.hula.core.cache.UserObject;
import com.zennono.hula.core.data.AllocRespData;
import com.zennono.hula.core.data.AuthReqData;
import com.zennono.hula.core.data.BaseRespData;
import com.zennono.hula.core.data.CaptchaReqData;
import com.zennono.hula.core.data.CreateGroupRespData;
import com.zennono.hula.core.data.EntryRespData;
import com.zennono.hula.core.data.FriendData;
import com.zennono.hula.core.data.GeneralReqData;
import com.zennono.hula.core.data.GetFriendListRespData;
import com.zennono.hula.core.data.GetUserBasicRespData;
import com.zennono.hula.core.data.GiveItemRespData;
import com.zennono.hula.core.data.LoginReqData;
import com.zennono.hula.core.data.RegisterReqData;
import com.zennono.hula.core.data.ResultRespData;
import com.zennono.hula.core.db.model.IMExtendM;
import com.zennono.hula.core.db.model.IMExtendN;
import com.zennono.hula.core.db.model.IMMessage;
import com.zennono.hula.core.protobuf.Packet;
import com.zennono.hula.core.protobuf.auth.Auth;
import com.zennono.hula.core.protobuf.general.General;
import com.zennono.hula.core.socket2.SocketDataDecoder;
import com.zennono.hula.core.socket2.SocketDataEncoder;
import com.zennono.hula.core.utils.JsonUtils;
import com.zennono.hula.live.voiceLive.VoiceLiveManager;
import com.zennono.hula.live.voiceLive.VoiceLiveMessage;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

import backend.BackendServer;
import io.netty.bootstrap.Bootstrap;
import io.netty.buffer.ByteBuf;
import io.netty.buffer.ByteBufUtil;
import io.netty.buffer.Unpooled;
import io.netty.channel.Channel;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.EventLoopGroup;
import io.netty.channel.SimpleChannelInboundHandler;
import io.netty.channel.embedded.EmbeddedChannel;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.SocketChannel;
import io.netty.channel.socket.nio.NioSocketChannel;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A second user of the stand-in server, for the jobs that need one (a friend request, a message, a
 * group): a second client in the test's JVM with its own session (uid, sid) and socket. It sends
 * the app's own request data classes in the app's framing (Packet, the Auth and General messages,
 * SocketDataEncoder and SocketDataDecoder) and reads the replies as the app's RespData classes
 * (API.createResult). The app's API takes its session from AppData, so a peer builds its frames
 * itself. Calls block until the server answers; what the server pushes waits in {@link #receive()}.
 */
public final class Peer {

    /**
     * Every wait for the server (bind, send answer, push) gives up after this many seconds.
     */
    private static final long WAIT_SECONDS = 10;
    // the socket packets of core/socket2/Header
    private static final byte BIND_USER = 2;
    private static final byte KICK_USER = 5;
    private static final byte PUSH_MESSAGE = 6;
    private static final byte SEND_MESSAGE = 7;

    /** The peers made, the newest (the start command's current one) last. */
    private static final List<Peer> MADE = new ArrayList<>();

    private final String mobile;
    private int uid;
    /**
     * Empty, not null, until a session is entered: the protobuf builder's setSid refuses null.
     */
    private String sid = "";
    /**
     * Starts at 1 because a push whose request is 0 is taken as an unprompted message, not an
     * answer.
     */
    private int nextRequest = 1;
    private EventLoopGroup group;
    private Channel channel;
    /** Its side of calls, in the start command: logged in to the Agora stand-in at registering. */
    private PeerCall phone;
    private final BlockingQueue<IMMessage> pushed = new LinkedBlockingQueue<>();
    /**
     * Filled by Reader on the event loop's thread while send waits on the caller's, hence a
     * concurrent map.
     */
    private final Map<Integer, BlockingQueue<Integer>> answers = new ConcurrentHashMap<>();
    private final BlockingQueue<Integer> bound = new LinkedBlockingQueue<>();
    /** The last group this peer made. */
    private String lastGroup;
    /** The voice room this peer last entered. */
    private int room;

    private Peer(String mobile) {
        this.mobile = mobile;
    }

    /**
     * A new user registered by phone (with the code the server sent, as the phone would show it),
     * its socket connected and bound. sex: 1 male, 2 female.
     */
    public static Peer register(BackendServer server, String mobile, String nickName, int sex) {
        Peer peer = new Peer(mobile);
        RegisterReqData register = AppData.buildRegisterRequest();
        register.setAuthType(1);
        register.setMobile(mobile);
        register.setCountryCode("+1");
        // The code is asked for and read before the registration that must carry it.
        register.setAuthCode(peer.code(server));
        register.setNickName(nickName);
        register.setSex(sex);
        // expect throws, naming the header and code, unless the server answers with exactly the
        // given code: 1110 here, 1111 for a log-in, 1000 for the other calls.
        peer.enter((EntryRespData) expect(1110, peer.auth(API.REGISTER, register)));
        // Added only once its socket is bound, so a peer whose registration failed never becomes
        // the current one.
        MADE.add(peer);
        return peer;
    }

    /** Logs in again by phone and the code the server sent: a new session, its socket bound. */
    public void logIn(BackendServer server) {
        LoginReqData login = AppData.buildLoginRequest();
        login.setCode("+1");
        login.setPrincipal(mobile);
        login.setCredential(code(server));
        login.setAuthType(5);
        enter((EntryRespData) expect(1111, auth(API.LOGIN, login)));
    }

    /** Ends the session; the server keeps what is sent to the user until it asks after a log-in. */
    public void logOut() {
        // The server must hear the log-out while the session is still whole; the socket is closed
        // after.
        expect(1000, call(Server.getUserUrl(), API.LOGOUT, GeneralReqData.newInstance()));
        close();
    }

    /** Asks for a verification code by SMS and reads it as the phone would show it. */
    private String code(BackendServer server) {
        CaptchaReqData captcha = new CaptchaReqData();
        captcha.setCode("+1");
        captcha.setMobile(mobile);
        captcha.setType(1);
        expect(1000, auth(API.GET_CAPTCHA, captcha));
        return server.sentCode(mobile);
    }

    private void enter(EntryRespData entry) {
        uid = entry.getUid();
        sid = entry.getSid();
        connect();
    }

    public int uid() {
        return uid;
    }

    public String mobile() {
        return mobile;
    }

    private static BaseRespData expect(int code, BaseRespData reply) {
        if (reply.getCode() != code) {
            throw new IllegalStateException("header " + reply.getHeader() + " answered " + reply.getCode());
        }
        return reply;
    }

    /** An Auth request, as APIBase.auth frames it. */
    private BaseRespData auth(byte header, AuthReqData req) {
        // An Auth request carries the request's own uid and sid, not this peer's session.
        Auth.AuthRequest body = Auth.AuthRequest.newBuilder().setHeader(header).setUid(req.getUid())
                .setSid(req.getSid()).setAuthTypeValue(req.getAuthType()).setCredential(req.getCredential())
                .setPrincipal(req.getPrincipal()).setParams(req.getParams()).build();
        Packet packet = new Packet(header);
        packet.setBody(body.toByteArray());
        // Auth requests are compressed only; General requests are also encrypted.
        packet.addFlag(Packet.FLAG_COMPRESS);
        return post(Server.getUserUrl(), packet);
    }

    /** A General request of this peer's session to one of the app's server addresses (Server). */
    public BaseRespData call(String url, byte header, GeneralReqData req) {
        Packet packet = new Packet(header);
        packet.setBody(general(header, req.getStart(), req.getParams()));
        packet.addFlag(Packet.FLAG_CRYPTO).addFlag(Packet.FLAG_COMPRESS);
        return post(url, packet);
    }

    private byte[] general(int header, double start, String params) {
        return General.GeneralRequest.newBuilder().setHeader(header).setUid(uid).setSid(sid).setStart(start)
                .setParams(params).build().toByteArray();
    }

    /** Posts the packet framed as HttpBody writes it and reads the reply as HttpResult does. */
    private static BaseRespData post(String url, Packet packet) {
        try {
            HttpURLConnection http = (HttpURLConnection) new URL(url).openConnection();
            http.setRequestMethod("POST");
            http.setDoOutput(true);
            try (OutputStream out = http.getOutputStream()) {
                out.write(frame(packet));
            }
            byte[] reply;
            try (InputStream in = http.getInputStream()) {
                // HttpURLConnection throws from getInputStream on an error status, which ends up
                // as IllegalStateException.
                reply = in.readAllBytes();
            }
            // The reply goes through the app's own SocketDataDecoder; readInbound gives null when
            // no whole frame came.
            EmbeddedChannel decoder = new EmbeddedChannel(new SocketDataDecoder());
            decoder.writeInbound(Unpooled.wrappedBuffer(reply));
            // The request's header picks the RespData class the reply is read as.
            return API.createResult(packet.getHeader(), http.getResponseCode(), decoder.readInbound());
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] frame(Packet packet) {
        EmbeddedChannel encoder = new EmbeddedChannel(new SocketDataEncoder());
        encoder.writeOutbound(packet);
        ByteBuf bytes = encoder.readOutbound();
        try {
            // getBytes copies, so the buffer can be released whatever happens.
            return ByteBufUtil.getBytes(bytes);
        } finally {
            bytes.release();
        }
    }

    /** A friend request to the user, as FriendApplyActivity sends it. */
    public BaseRespData apply(int fuid, String content) {
        return call(Server.getUserUrl(), API.APPLY_MAKE_FRIENDS, Calls.params("fuid", fuid, "content", content));
    }

    /** Accepts the user's friend request, as FriendValidationActivity does. */
    public BaseRespData accept(int fuid) {
        return call(Server.getUserUrl(), API.ACCEPT_FRIEND, Calls.params("fuid", fuid, "remark", ""));
    }

    /** Becomes the user's friend: this peer's request, accepted by the user. */
    public void befriend(Peer user) {
        expect(1000, apply(user.uid, "hi"));
        // Both sides' sessions are used: this peer asks, the user's own session accepts.
        expect(1000, user.accept(uid));
    }

    /** Likes a moment or topic (a second time takes the like back), as the discover lists do. */
    public BaseRespData like(String did) {
        return call(Server.getDynamicUrl(), (byte) 89, Calls.params("did", did));
    }

    /** Comments on a moment or topic, as the discover lists' comment panel does. */
    public BaseRespData comment(String did, String content) {
        return call(Server.getDynamicUrl(), (byte) 80, Calls.params("owner", uid, "did", did, "content", content));
    }

    /** Follows the user (or stops following, when it already does), as the home page does. */
    public BaseRespData follow(int uid) {
        return call(Server.getUserUrl(), API.FOLLOW_USER, Calls.params("uid", uid));
    }

    /** Sends where the user is, as the app's LocationService does. */
    public BaseRespData locate(double lat, double lon) {
        return call(Server.getLocationUrl(), API.UPDATE_LOCATION, Calls.params("lat", lat, "lon", lon));
    }

    /** The friends' ids, as FriendsManager pages them. */
    public List<Integer> friends() {
        List<Integer> friends = new ArrayList<>();
        GetFriendListRespData page;
        do {
            GeneralReqData req = GeneralReqData.newInstance();
            // Each page starts at the number of friends already read, so pages follow by offset.
            req.setStart(friends.size());
            page = (GetFriendListRespData) expect(1000, call(Server.getUserUrl(), API.GET_FRIEND_LIST, req));
            for (FriendData friend : page.getList()) {
                friends.add(friend.getUid());
            }
        } while (!page.getList().isEmpty() && friends.size() < page.getCount());
        return friends;
    }

    /**
     * Makes a group of this peer and the users, as the group chat's creation does (its icon the
     * members' ids), and names it; gives its id.
     */
    public String makeGroup(String name, List<Integer> users) {
        // This peer is added after the users; the same array is sent as the icon.
        JSONArray members = new JSONArray(users).put(uid);
        CreateGroupRespData made = (CreateGroupRespData) expect(1000, call(Server.getMsgUrl(),
                API.CREATE_CHAT_GROUP, Calls.params("member", members, "icon", members)));
        // The name is set in a second call, once the group exists.
        expect(1000, call(Server.getMsgUrl(), API.UPDATE_GROUP_INFO, Calls.params("gid", made.getGid(), "name", name)));
        // Remembered only after both calls succeed; handOver, remove, quit and "say group" use it.
        lastGroup = made.getGid();
        return lastGroup;
    }

    /** Hands this peer's last group over to the user, as ChatGroupOwnerTransferActivity does. */
    public BaseRespData handOver(int owner) {
        return call(Server.getMsgUrl(), API.UPDATE_GROUP_OWNER, Calls.params("gid", lastGroup, "muid", owner));
    }

    /** Removes the user from this peer's last group, as ChatGroupMemberListActivity does. */
    public BaseRespData remove(int member) {
        return call(Server.getMsgUrl(), API.REMOVE_GROUP_MEMBER, Calls.params("gid", lastGroup,
                "member", new JSONArray().put(member)));
    }

    /** Leaves this peer's last group, as ChatInfoActivity's quit does. */
    public BaseRespData quit() {
        return call(Server.getMsgUrl(), API.QUIT_CHAT_GROUP, Calls.params("gid", lastGroup));
    }

    /** A moment with one picture (a path the file server shows), as the moment editor posts it. */
    public BaseRespData post(String text, String picture) {
        return call(Server.getDynamicUrl(), API.CREATE_NEW_DYNAMIC, Calls.params("content", text,
                "imageList", new org.json.JSONArray().put(JsonUtils.buildJson("url", picture))));
    }

    /** A game started (GameManager's event 1): the server counts it among the user's games. */
    public BaseRespData play(int gameId) {
        return call(Server.getGameUrl(), API.UPDATE_GAME_EVENT, Calls.params("gameId", gameId, "event", 1));
    }

    /** A voice room of the first level, as CreateVoiceRoomActivity opens it. */
    public BaseRespData openRoom() {
        return call(Server.getLiveUrl(), API.CREATE_VOICE_ROOM, Calls.params("decorId", 1));
    }

    /**
     * Enters a voice room as VoiceLiveManager.enterLiveRoom does, then joins its signalling
     * channel as VoiceLiveRoom.onEnterRoom does.
     */
    public BaseRespData enterRoom(int rid) {
        BaseRespData reply = expect(1000, call(Server.getLiveUrl(), API.ENTER_VOICE_ROOM, Calls.params("lrid", rid)));
        if (phone == null) {
            // Made here only for a peer not registered by the start command, which makes its phone
            // at once.
            phone = new PeerCall(uid);
        }
        phone.joinChannel("voice_room_" + rid);
        // The seat, member and gift calls use this room; before any enterRoom they send 0.
        room = rid;
        return reply;
    }

    /** A text in the room entered, as VoiceLiveRoom.sendTextMessage sends it. */
    public void sayInRoom(String text) {
        VoiceLiveMessage message = new VoiceLiveMessage();
        message.setFrom(uid);
        message.setType(2);
        message.setContent(text);
        phone.sendToChannel(message.toString());
    }

    /**
     * Takes a seat (1 to 8) in the room entered as VoiceLiveManager.onTakeSeat does, and when the
     * server gives it, tells the room as VoiceLiveRoom.onTakeSeat does; gives whether it was given.
     */
    public boolean takeSeat(int index) {
        ResultRespData reply = (ResultRespData) expect(1000, call(Server.getLiveUrl(), API.VOICE_ROOM_TAKE_SEAT,
                Calls.params("lrid", room, "index", index)));
        if (reply.isResult()) {
            // The room is told only when the server gave the seat.
            sayToRoom(1, index);
        }
        return reply.isResult();
    }

    /** Leaves the seat (1 to 8) as VoiceLiveManager.onLeftSeat and VoiceLiveRoom.onLeftSeat do. */
    public void leaveSeat(int index) {
        expect(1000, call(Server.getLiveUrl(), API.VOICE_ROOM_LEAVE_SEAT, Calls.params("lrid", room, "index", 0)));
        sayToRoom(2, index);
    }

    private void sayToRoom(int cmd, int index) {
        VoiceLiveMessage message = new VoiceLiveMessage();
        message.setFrom(uid);
        message.setType(5);
        message.setCmd(cmd);
        message.setExtend(JsonUtils.buildJson("index", index).toString());
        phone.sendToChannel(message.toString());
    }

    /** Becomes a member of the room entered, as the room's membership dialog does (its fee paid). */
    public BaseRespData joinRoom() {
        return call(Server.getLiveUrl(), API.ADD_VOICE_ROOM_MEMBER, Calls.params("lrid", room));
    }

    /** The next message another user sent to the room's channel, as VoiceLiveRoom.onReceiveChannelMessage reads it. */
    public VoiceLiveMessage channelMessage() {
        while (true) {
            VoiceLiveMessage message = new VoiceLiveMessage(phone.channelMessage());
            // Messages this peer sent itself are skipped.
            if (message.getFrom() != uid) {
                return message;
            }
        }
    }

    /** The next room message sent to this user alone, as VoiceLiveRoom.onReceiveInstantMessage reads it. */
    public VoiceLiveMessage roomMessage() {
        return new VoiceLiveMessage(phone.instantMessage());
    }

    /** The day's sign-in, as SignBonusActivity claims it: its reward is the peer's to spend. */
    public BaseRespData signIn() {
        return call(Server.getUserUrl(), API.USER_SIGN_IN, GeneralReqData.newInstance());
    }

    /**
     * Gives a user in the room entered count of a gift, as VoiceLiveManager.sendGift does: paid on
     * the server, then told to the room's channel as VoiceLiveRoom.sendLiveGift tells it.
     */
    public BaseRespData giftInRoom(int to, int iid, int count) {
        BaseRespData reply = call(Server.getUserUrl(), API.GIVE_USER_ITEM,
                Calls.params("uid", to, "iid", iid, "count", count, "conType", 3, "typeArg", room));
        // isSuccess is checked first so the cast to GiveItemRespData is made only on a successful
        // reply.
        if (reply.isSuccess() && ((GiveItemRespData) reply).isResult()) {
            VoiceLiveMessage message = new VoiceLiveMessage();
            message.setFrom(uid);
            message.setType(4);
            message.setContent(JsonUtils.buildJson("iid", iid, "count", count).toString());
            message.setExtend(JsonUtils.buildJson("target", to).toString());
            phone.sendToChannel(message.toString());
        }
        return reply;
    }

    /** The next gift told in the room's channel, as VoiceLiveRoom.onReceiveChannelMessage reads it. */
    public VoiceLiveMessage roomGift() {
        VoiceLiveMessage message;
        do {
            message = new VoiceLiveMessage(phone.channelMessage());
        } while (message.getType() != 4);
        return message;
    }

    /** The socket: its address from ALLOC, then bound to this session as SocketService2 binds. */
    private void connect() {
        AllocRespData alloc = (AllocRespData) expect(1000,
                call(Server.getAllocUrl(), API.ALLOC, GeneralReqData.newInstance()));
        // One thread per peer, shut down in close.
        group = new NioEventLoopGroup(1);
        try {
            channel = new Bootstrap().group(group).channel(NioSocketChannel.class)
                    .handler(new ChannelInitializer<SocketChannel>() {
                        @Override
                        protected void initChannel(SocketChannel ch) {
                            // Inbound bytes are decoded to a Packet before Reader sees them;
                            // outbound Packets are encoded.
                            ch.pipeline().addLast(new SocketDataDecoder(), new SocketDataEncoder(), new Reader());
                        }
                    })
                    .connect(alloc.getHost(), alloc.getPort()).sync().channel();
            // The bind goes with request id 0; its answer comes back through Reader into bound.
            write(BIND_USER, 0, JsonUtils.buildJson("deviceId", "").toString());
            Integer code = bound.poll(WAIT_SECONDS, TimeUnit.SECONDS);
            // A null code means no answer within WAIT_SECONDS.
            if (code == null || code != 1000) {
                throw new IllegalStateException("socket bind answered " + code);
            }
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }

    private void write(byte header, int id, String params) {
        Packet packet = new Packet(header);
        packet.setId(id);
        packet.setBody(general(header, 0, params));
        packet.addFlag(Packet.FLAG_CRYPTO).addFlag(Packet.FLAG_COMPRESS);
        channel.writeAndFlush(packet);
    }

    /**
     * A text message (as IM.buildText makes it) to a user (toType 1, to its uid) or a group (toType
     * 2, to its id), sent on the socket; gives the code the server answers it with.
     */
    public int say(String to, int toType, String text) {
        IMMessage message = message(to, toType, 1);
        message.setContent(text);
        return send(message);
    }

    /** A text to a group reminding the users (@), as the chat's send makes it (IM.buildAtExtend). */
    public int sayAt(String gid, String text, int... uids) {
        IMMessage message = message(gid, 2, 1);
        message.setContent(text);
        JSONArray at = new JSONArray();
        // uid here is each reminded user, hiding the peer's own uid inside the loop.
        for (int uid : uids) {
            at.put(uid);
        }
        message.setExtend(JsonUtils.buildJson("atList", at).toString());
        return send(message);
    }

    /**
     * A game's invitation to the user in their chat (as GameService's sendGauntlet makes it: a link
     * message of content type 6 whose extend names the game and its room); gives the server's code.
     */
    public int invite(int to, int gameId, int roomId, String title) {
        IMMessage message = message(String.valueOf(to), 1, 6);
        message.setContent(title);
        message.setExtend(JsonUtils.buildJson("gameId", gameId, "roomId", roomId, "fighting", true).toString());
        return send(message);
    }

    /**
     * A picture (an 80x60 JPEG) uploaded and sent to the user, as IM.buildImage and IMFileUploader
     * send one (content type 5, the server's path as url, its size in extend); gives the server's code.
     */
    public int sendPicture(int to) {
        try {
            // A new TYPE_INT_RGB image is all black; its size matches the extend's 80 and 60.
            BufferedImage picture = new BufferedImage(80, 60, BufferedImage.TYPE_INT_RGB);
            ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
            ImageIO.write(picture, "jpg", jpeg);
            IMExtendM size = new IMExtendM();
            size.setImageWidth(80);
            size.setImageHeight(60);
            return sendFile(to, 5, upload("picture.jpg", jpeg.toByteArray()), size);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A voice note of that many seconds (PhoneAudio's silence), as IM.buildAudio sends one (content type 2). */
    public int sendVoice(int to, int seconds) {
        IMExtendM time = new IMExtendM();
        time.setAudioTime(seconds);
        // Seconds to milliseconds in long arithmetic: 3 seconds give 3000.
        return sendFile(to, 2, upload("voice.amr", PhoneAudio.silence(seconds * 1000L)), time);
    }

    private int sendFile(int to, int contentType, String path, IMExtendM extend) {
        IMMessage message = message(String.valueOf(to), 1, contentType);
        message.setUrl(path);
        extend.buildJson();
        message.setIMExtend(extend);
        return send(message);
    }

    /**
     * The card of a user (the server's basic info of that uid) sent to the user, as IM.buildNameCard
     * makes it: content type 11, the union id as content, the uid, avatar and nickname in extend.
     */
    public int sendCard(int to, int card) {
        UserObject user = ((GetUserBasicRespData) expect(1000, call(Server.getUserUrl(),
                API.GET_USER_BASIC_INFO, Calls.params("uid", card)))).getUser();
        IMExtendN extend = new IMExtendN();
        extend.setUid(card);
        extend.setIcon(user.getAvatarUrl());
        extend.setName(user.getNickName());
        extend.buildJson();
        IMMessage message = message(String.valueOf(to), 1, 11);
        // The content is the user's union id, not its uid.
        message.setContent(String.valueOf(user.getUnionId()));
        message.setIMExtend(extend);
        return send(message);
    }

    /** Uploads a file as FileUploader does (the multipart form, type 1 as IMFileUploader's); gives its path there. */
    private static String upload(String name, byte[] file) {
        try {
            HttpURLConnection http = (HttpURLConnection) new URL(Server.getFileLoadUrl()).openConnection();
            http.setDoOutput(true);
            http.setRequestMethod("POST");
            // The body below opens each part with "--******" and ends with "--******--", lines
            // ending in a bare \n.
            http.setRequestProperty("Content-Type", "multipart/form-data;boundary=******");
            try (OutputStream out = http.getOutputStream()) {
                out.write(("--******\nContent-Disposition: form-data; name=\"type\"\n\n1\n--******\n"
                        + "Content-Disposition: form-data; name=\"file\"; filename=\"" + name + "\"\n\n")
                        .getBytes(StandardCharsets.UTF_8));
                out.write(file);
                out.write("\n--******--\n".getBytes(StandardCharsets.UTF_8));
            }
            try (InputStream in = http.getInputStream()) {
                // The uploaded file's path is the reply's fullPath; a reply without it throws
                // JSONException, wrapped.
                return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getString("fullPath");
            }
        } catch (IOException | JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** An image message (as IM.buildImage makes it, its url a path the file server shows); gives the server's code. */
    public int image(String to, int toType, String url) {
        IMMessage message = message(to, toType, 5);
        message.setUrl(url);
        return send(message);
    }

    private IMMessage message(String to, int toType, int contentType) {
        IMMessage message = new IMMessage();
        // A group chat is named by the group's id, a chat with a user by this sender's own uid.
        message.setChatId(toType == 2 ? to : String.valueOf(uid));
        message.setFromType(toType);
        message.setFrom(uid);
        message.setToType(toType);
        message.setTo(to);
        message.setContentType(contentType);
        message.setTime(System.currentTimeMillis());
        message.setMsgType(1);
        return message;
    }

    private int send(IMMessage message) {
        // Ids rise per peer and are never 0, so an answer is never taken for a push.
        int request = nextRequest++;
        BlockingQueue<Integer> answer = new LinkedBlockingQueue<>();
        // Registered before the write, so an answer that comes before the poll is not lost.
        answers.put(request, answer);
        write(SEND_MESSAGE, request, message.toJsonStr2());
        try {
            Integer code = answer.poll(WAIT_SECONDS, TimeUnit.SECONDS);
            // No answer within WAIT_SECONDS gives 0, which no server code uses in these calls.
            return code == null ? 0 : code;
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        } finally {
            // Removed whatever happens; a late answer then finds no queue and is dropped by
            // Reader.
            answers.remove(request);
        }
    }

    /** The next message the server pushed to this peer, waiting for one a while; null if none came. */
    public IMMessage receive() {
        try {
            return pushed.poll(WAIT_SECONDS, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Closes the socket: the user is then offline, and what is sent to it is kept by the server. */
    public void close() {
        if (channel != null) {
            // Nulling the channel makes a second close do nothing.
            channel.close().syncUninterruptibly();
            // No quiet period, so the thread ends at once.
            group.shutdownGracefully(0, 0, TimeUnit.SECONDS).syncUninterruptibly();
            channel = null;
        }
    }

    /** Reads what the server sends, as SocketService2.onChannelRead does. */
    private final class Reader extends SimpleChannelInboundHandler<Packet> {
        @Override
        protected void channelRead0(ChannelHandlerContext ctx, Packet packet) throws Exception {
            // Packets without a body carry nothing to read.
            if (packet.getBody() == null) {
                return;
            }
            General.GeneralResponse response = General.GeneralResponse.parseFrom(packet.getBody());
            if (response.getHeader() == BIND_USER) {
                bound.add(response.getCode());
            } else if (response.getHeader() == PUSH_MESSAGE) {
                JSONObject json = new JSONObject(response.getParams());
                // optInt gives 0 when there is no "request", so such a message is a push.
                int request = json.optInt("request");
                if (request == 0) {
                    pushed.add(new IMMessage(json));
                } else if (answers.containsKey(request)) {
                    answers.get(request).add(json.optInt("code"));
                }
            } else if (response.getHeader() == KICK_USER) {
                // The server has put this user off the socket; the channel is closed.
                ctx.close();
            }
        }
    }

    /**
     * A step of the start command: "register MOBILE NAME" (a new peer, now the current one),
     * "apply UID TEXT", "accept UID", "follow UID", "group NAME" (a group of the current peer and
     * every other peer), "say UID TEXT" and "locate LAT LON" by the current peer, where UID "me" is
     * the app's user and UID "group" (for say) the current peer's last group; "friend UID" (the
     * current peer's request, accepted by the peer of that uid); "like DID" and "comment DID TEXT"
     * (a moment or topic by its id, the first one posted on a fresh server "1"); "post PICTURE
     * TEXT" (a moment with a picture the file server shows), "play GAME" (a game started) and
     * "room" (a voice room opened), "enter" (into the voice room the app is in) and "roomsay TEXT"
     * (a text there); "owner UID" (its last group handed over) and "quit" (leaving it); "logout"
     * (its session ended: the server keeps what is sent to it for its next log-in); "invite
     * UID GAME ROOM TITLE" (a game's invitation in their chat); "receive": the next message the
     * server pushed to it; "image UID PICTURE" (an image message, its picture a path the file server
     * shows); "picture UID", "voice UID SECONDS" and "card UID CARD" (a picture and a voice note
     * uploaded, the card of the user CARD, sent in their chat); and, in calls (PeerCall), "call UID
     * voice|video", "join" (into the call
     * the other side accepted), "answer" or "refuse" (the call ringing) and "hangup"; "signin" (the
     * day's sign-in), "roomgift UID IID COUNT" (a gift to a user in the voice room entered) and
     * "roomseen" (the next gift told in that room); "at UID TEXT" (a text to its last group
     * reminding that user with @) and "as UID" (that peer is the current one again). In the voice
     * room entered: "seat N" and "unseat N" (taking and leaving seat N, 2 to 8) and "member"
     * (becoming the room's member). Gives what it did, for the start command to print.
     */
    static String step(BackendServer server, String step) {
        // At most three words, the last keeping its spaces: "say 12 hello there" gives the text
        // "hello there".
        String[] words = step.trim().split(" ", 3);
        if (words[0].equals("register")) {
            // The nickname defaults to the mobile; every peer made here is female (2).
            Peer peer = register(server, words[1], words.length > 2 ? words[2] : words[1], 2);
            peer.phone = new PeerCall(peer.uid);
            return "peer " + peer.uid + " registered";
        }
        if (words[0].equals("as")) {
            Peer again = made(Integer.parseInt(words[1]));
            // Moving the peer to the end makes it the current one.
            MADE.remove(again);
            MADE.add(again);
            return "peer " + again.uid + " is the current one";
        }
        // Every other step needs a current peer; before any "register" this throws.
        Peer peer = MADE.get(MADE.size() - 1);
        if (words[0].equals("group")) {
            List<Integer> others = new ArrayList<>();
            for (Peer other : MADE) {
                if (other != peer) {
                    others.add(other.uid);
                }
            }
            // The name is taken from the whole step, so it may hold spaces.
            String name = step.trim().substring("group ".length());
            return "peer " + peer.uid + " group " + peer.makeGroup(name, others);
        }
        // Checked before the UID is parsed below, where "group" is no number.
        if (words[0].equals("say") && words[1].equals("group")) {
            return "peer " + peer.uid + " say: " + peer.say(peer.lastGroup, 2, words.length > 2 ? words[2] : "");
        }
        switch (words[0]) {
            case "answer":
                peer.phone.ringing();
                peer.phone.answer();
                return "peer " + peer.uid + " answers";
            case "refuse":
                peer.phone.ringing();
                peer.phone.refuse();
                return "peer " + peer.uid + " refuses";
            case "hangup":
                peer.phone.hangUp();
                return "peer " + peer.uid + " hangs up";
            case "join":
                peer.phone.expect("inviteAcceptedByPeer");
                peer.phone.joinVoice();
                return "peer " + peer.uid + " joins the call";
            case "receive":
                IMMessage message = peer.receive();
                return "peer " + peer.uid + " received: " + (message == null ? "nothing" : message.toJsonStr());
            case "like":
                return "peer " + peer.uid + " like: " + peer.like(words[1]).getCode();
            case "comment":
                return "peer " + peer.uid + " comment: " + peer.comment(words[1], words[2]).getCode();
            case "locate":
                return "peer " + peer.uid + " locate: "
                        + peer.locate(Double.parseDouble(words[1]), Double.parseDouble(words[2])).getCode();
            case "post":
                // The picture is the second word; the rest is the text.
                return "peer " + peer.uid + " post: " + peer.post(words.length > 2 ? words[2] : "", words[1]).getCode();
            case "play":
                return "peer " + peer.uid + " play: " + peer.play(Integer.parseInt(words[1])).getCode();
            case "room":
                return "peer " + peer.uid + " room: " + peer.openRoom().getCode();
            case "quit":
                return "peer " + peer.uid + " quit: " + peer.quit().getCode();
            case "logout":
                peer.logOut();
                return "peer " + peer.uid + " logged out";
            case "enter":
                return "peer " + peer.uid + " enter: "
                        + peer.enterRoom(VoiceLiveManager.getInstance().getRid()).getCode();
            case "roomsay":
                peer.sayInRoom(step.trim().substring("roomsay ".length()));
                return "peer " + peer.uid + " said in the room";
            case "signin":
                return "peer " + peer.uid + " signin: " + peer.signIn().getCode();
            case "roomseen":
                return "peer " + peer.uid + " saw in the room: " + peer.roomGift();
            case "seat":
                return "peer " + peer.uid + " seat: " + peer.takeSeat(Integer.parseInt(words[1]));
            case "unseat":
                peer.leaveSeat(Integer.parseInt(words[1]));
                return "peer " + peer.uid + " left seat " + words[1];
            case "member":
                return "peer " + peer.uid + " member: " + peer.joinRoom().getCode();
            default:
                break;
        }
        // Every step from here needs a UID; "me" is the app's logged-in user.
        int to = words[1].equals("me") ? AppData.getUid() : Integer.parseInt(words[1]);
        String text = words.length > 2 ? words[2] : "";
        switch (words[0]) {
            case "apply":
                return "peer " + peer.uid + " apply: " + peer.apply(to, text).getCode();
            case "accept":
                return "peer " + peer.uid + " accept: " + peer.accept(to).getCode();
            case "follow":
                return "peer " + peer.uid + " follow: " + peer.follow(to).getCode();
            case "owner":
                return "peer " + peer.uid + " owner: " + peer.handOver(to).getCode();
            case "at":
                return "peer " + peer.uid + " at: " + peer.sayAt(peer.lastGroup, text, to);
            case "friend":
                return "peer " + peer.uid + " friend: " + peer.apply(to, text).getCode() + " "
                        + made(to).accept(peer.uid).getCode();
            case "say":
                return "peer " + peer.uid + " say: " + peer.say(String.valueOf(to), 1, text);
            case "image":
                return "peer " + peer.uid + " image: " + peer.image(String.valueOf(to), 1, text);
            case "call":
                // "video" gives 1; any other word gives 2.
                peer.phone.call(to, text.equals("video") ? 1 : 2);
                return "peer " + peer.uid + " calls " + to;
            case "invite":
                // GAME and ROOM must be numbers; the title keeps its spaces.
                String[] game = text.split(" ", 3);
                return "peer " + peer.uid + " invite: " + peer.invite(to, Integer.parseInt(game[0]),
                        Integer.parseInt(game[1]), game.length > 2 ? game[2] : "");
            case "roomgift":
                String[] gift = text.split(" ");
                BaseRespData given = peer.giftInRoom(to, Integer.parseInt(gift[0]), Integer.parseInt(gift[1]));
                return "peer " + peer.uid + " roomgift: " + given.getCode()
                        + (given.isSuccess() ? ", gold left " + ((GiveItemRespData) given).getGold() : "");
            case "picture":
                return "peer " + peer.uid + " picture: " + peer.sendPicture(to);
            case "voice":
                return "peer " + peer.uid + " voice: " + peer.sendVoice(to, Integer.parseInt(text));
            case "card":
                return "peer " + peer.uid + " card: " + peer.sendCard(to, Integer.parseInt(text));
            default:
                throw new IllegalArgumentException("peer step " + step);
        }
    }

    /** The peer of that uid among those made. */
    private static Peer made(int uid) {
        for (Peer peer : MADE) {
            if (peer.uid == uid) {
                return peer;
            }
        }
        throw new IllegalArgumentException("no peer " + uid);
    }

    /** Closes every peer made, at the end of a test or of the start command. */
    public static void closeAll() {
        for (Peer peer : MADE) {
            peer.close();
            if (peer.phone != null) {
                peer.phone.close();
            }
        }
        // Cleared so the next test or command starts with no peers and no current one.
        MADE.clear();
    }
}
