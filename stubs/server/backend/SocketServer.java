// Part of the backend stand-in (the app's servers can't be had): the far end of core/socket2, a
// netty server taking SocketService2's packets (bind, heartbeat, app state, and those an area
// registers, such as chat messages) and pushing packets to a bound user.
package backend;

import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import io.netty.bootstrap.ServerBootstrap;
import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;
import io.netty.channel.Channel;
import io.netty.channel.ChannelFuture;
import io.netty.channel.ChannelFutureListener;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.EventLoopGroup;
import io.netty.channel.SimpleChannelInboundHandler;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.SocketChannel;
import io.netty.channel.socket.nio.NioServerSocketChannel;
import io.netty.handler.codec.ByteToMessageDecoder;
import io.netty.handler.codec.MessageToByteEncoder;

import org.json.JSONException;
import org.json.JSONObject;

final class SocketServer {

    private static final Object HEARTBEAT = new Object();

    /** Takes what a session sends on the socket (a chat message) and gives the code to answer. */
    interface Receiver {
        int receive(Store.Session session, Request request);
    }

    private final Store store;
    private final Map<Byte, Receiver> receivers = new HashMap<>();
    private final EventLoopGroup group = new NioEventLoopGroup(1);
    private final Channel server;

    SocketServer(Store store, String host) throws InterruptedException {
        this.store = store;
        server = new ServerBootstrap().group(group).channel(NioServerSocketChannel.class)
                .childHandler(new ChannelInitializer<SocketChannel>() {
                    @Override
                    protected void initChannel(SocketChannel ch) {
                        ch.pipeline().addLast(new Decoder(), new Encoder(), new Handler());
                    }
                })
                .bind(host, 0).sync().channel();
    }

    void register(byte header, Receiver receiver) {
        receivers.put(header, receiver);
    }

    int port() {
        return ((InetSocketAddress) server.localAddress()).getPort();
    }

    void close() {
        server.close();
        group.shutdownGracefully();
    }

    /** Sends a packet to the user's bound connection; false when the user has none. */
    boolean push(int uid, byte header, int code, String params) {
        synchronized (store) {
            for (Store.Session session : store.sessions.values()) {
                if (session.uid == uid && session.state == Codes.SUCCESS && session.channel != null) {
                    send(session.channel, header, 0, code, uid, session.sid, params);
                    return true;
                }
            }
        }
        return false;
    }

    /** Tells a replaced session's connection it was logged in elsewhere, then closes it. */
    static void kick(Store.Session session) {
        if (session.channel != null) {
            send(session.channel, Headers.KICK_USER, 0, Codes.LOGIN_OTHER, session.uid, session.sid, "")
                    .addListener(ChannelFutureListener.CLOSE);
            session.channel = null;
        }
    }

    private static ChannelFuture send(Channel channel, byte header, int id, int code, int uid, String sid,
                                      String params) {
        byte[] body = Reply.general(header, code, uid, sid, params);
        return channel.writeAndFlush(new Frame(header, id, body));
    }

    /**
     * A heartbeat is the byte -128 and the sender's sid with no length; anything else is a frame.
     */
    private static final class Decoder extends ByteToMessageDecoder {
        @Override
        protected void decode(ChannelHandlerContext ctx, ByteBuf in, List<Object> out) throws Exception {
            int start = in.readerIndex();
            if (in.getByte(start) == Headers.HEART_BEAT) {
                int n = 0;
                while (n < Store.SID_LENGTH && start + 1 + n < in.writerIndex()
                        && Character.digit(in.getByte(start + 1 + n), 16) >= 0) {
                    n++;
                }
                if (n > 0 && n < Store.SID_LENGTH && start + 1 + n == in.writerIndex()) {
                    return;
                }
                in.skipBytes(1 + n);
                out.add(HEARTBEAT);
                return;
            }
            if (in.readableBytes() < Frame.HEAD_LENGTH) {
                return;
            }
            int length = in.getInt(start);
            if (length < 0) {
                in.skipBytes(in.readableBytes());
                ctx.close();
                return;
            }
            if (in.readableBytes() < Frame.HEAD_LENGTH + length) {
                return;
            }
            byte[] frame = new byte[Frame.HEAD_LENGTH + length];
            in.readBytes(frame);
            out.add(Frame.read(frame));
        }
    }

    private static final class Encoder extends MessageToByteEncoder<Frame> {
        @Override
        protected void encode(ChannelHandlerContext ctx, Frame frame, ByteBuf out) {
            out.writeBytes(frame.toBytes());
        }
    }

    private final class Handler extends SimpleChannelInboundHandler<Object> {

        @Override
        protected void channelRead0(ChannelHandlerContext ctx, Object msg) throws Exception {
            if (msg == HEARTBEAT) {
                ctx.writeAndFlush(Unpooled.wrappedBuffer(new byte[]{Headers.HEART_BEAT}));
                return;
            }
            Request request = new Request((Frame) msg);
            synchronized (store) {
                int code = store.check(request.uid, request.sid);
                Store.Session session = store.sessions.get(request.sid);
                switch (request.header) {
                    case Headers.BIND_USER:
                        if (code == Codes.SUCCESS) {
                            session.channel = ctx.channel();
                        }
                        send(ctx.channel(), Headers.BIND_USER, request.id, code, request.uid, request.sid, "");
                        break;
                    case Headers.APP_STATE_CHANGED:
                        if (code == Codes.SUCCESS) {
                            session.background = request.params.optBoolean("background");
                        }
                        break;
                    default:
                        // answered as SocketService2 reads the reply to a message it sent
                        Receiver receiver = receivers.get(request.header);
                        if (receiver == null) {
                            System.out.println("backend: socket header " + request.header + " is not handled");
                            code = Codes.FAILED;
                        } else if (code == Codes.SUCCESS) {
                            code = receiver.receive(session, request);
                        }
                        send(ctx.channel(), Headers.PUSH_MESSAGE, request.id, code, request.uid,
                                request.sid, answer(request.id, code));
                }
            }
        }

        @Override
        public void channelInactive(ChannelHandlerContext ctx) {
            synchronized (store) {
                for (Store.Session session : store.sessions.values()) {
                    if (session.channel == ctx.channel()) {
                        session.channel = null;
                    }
                }
            }
        }

        @Override
        public void exceptionCaught(ChannelHandlerContext ctx, Throwable cause) {
            ctx.close();
        }
    }

    private static String answer(int request, int code) {
        try {
            return new JSONObject().put("request", request).put("code", code).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
