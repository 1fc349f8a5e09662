/*
 * Netty TCP client that connects to one host and port at a time, frames traffic with
 * SocketDataDecoder and SocketDataEncoder, and reports to an ISocketLogic. Connect and write calls
 * are queued on a single background executor, while the pipeline handlers run on Netty's event
 * loop and share the mChannel field with it. Closing the channel, whether after an error, read
 * idleness or a call, leads Netty to fire channelInactive, which reports the last host and port to
 * the logic. Write-idle or all-idle periods ask the logic for a heartbeat through onHeartbeat.
 */
package com.zennono.hula.core.socket2;

import com.zennono.hula.core.protobuf.Packet;
import com.zennono.hula.core.tools.Logger;

import io.netty.bootstrap.Bootstrap;
import io.netty.buffer.PooledByteBufAllocator;
import io.netty.channel.Channel;
import io.netty.channel.ChannelFuture;
import io.netty.channel.ChannelHandler;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInboundHandlerAdapter;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.ChannelOption;
import io.netty.channel.ChannelPipeline;
import io.netty.channel.EventLoopGroup;
import io.netty.channel.SimpleChannelInboundHandler;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.SocketChannel;
import io.netty.channel.socket.nio.NioSocketChannel;
import io.netty.handler.timeout.IdleState;
import io.netty.handler.timeout.IdleStateEvent;
import io.netty.handler.timeout.IdleStateHandler;

import java.net.InetSocketAddress;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Socket客户端
 */
public class SocketClient {

    private static final String TAG = "SocketClient";

    /**
     * Connect timeout in milliseconds (30 s), also used for SO_TIMEOUT.
     */
    private static final int TIMEOUT = 30 * 1000;
    /**
     * Idle thresholds in seconds for IdleStateHandler: 20 s without reads closes the channel,
     * while 5 s without writes or 30 s without either triggers a heartbeat.
     */
    private static final int READER_TIMEOUT = 20;
    private static final int WRITER_TIMEOUT = 5;
    private static final int WAITING_TIMEOUT = 30;

    private Bootstrap mBootstrap;
    private EventLoopGroup mGroup;
    /**
     * Set by connect on the executor thread and by channelActive on the event loop, cleared by
     * closeChannel; while null, queued writes are dropped.
     */
    private Channel mChannel;

    private ExecutorService mExecutor;
    private ISocketLogic mLogic;

    /**
     * Last requested address, kept so channelInactive can report which endpoint dropped.
     */
    private String mHost;
    private int mPort;

    /**
     * Every connect and write runs on one background thread, so calls never block the caller and
     * packets leave in the order they were written (a name card before its remark).
     */
    SocketClient(ISocketLogic logic) {
        mLogic = logic;

        mExecutor = Executors.newSingleThreadExecutor();

        createBootstrap();
    }

    /**
     * Built once; the null check makes repeated calls no-ops, so one bootstrap and event loop
     * group serve every later connect.
     */
    private void createBootstrap() {
        Logger.info(TAG, "createBootstrap");
        if (mBootstrap == null) {
            mBootstrap = new Bootstrap();
            mGroup = new NioEventLoopGroup();
            mBootstrap.group(mGroup);

            mBootstrap.option(ChannelOption.SO_REUSEADDR, true);
            mBootstrap.option(ChannelOption.ALLOCATOR, PooledByteBufAllocator.DEFAULT);
            mBootstrap.option(ChannelOption.CONNECT_TIMEOUT_MILLIS, TIMEOUT);
            mBootstrap.option(ChannelOption.TCP_NODELAY, true);
            mBootstrap.option(ChannelOption.SO_KEEPALIVE, true);
            mBootstrap.option(ChannelOption.SO_TIMEOUT, TIMEOUT);

            mBootstrap.channel(NioSocketChannel.class);
            // Each new channel gets its own pipeline from SocketChannelInitializer.
            mBootstrap.handler(new SocketChannelInitializer());
        }
    }

    public boolean isActive() {
        // Needs both a stored channel and Netty reporting it open and connected.
        return mChannel != null && mChannel.isActive();
    }

    /**
     * Blocks the client's thread until the connect completes, then stores the channel only on
     * success; a failure or exception becomes onConnectFailed.
     */
    public synchronized void connect(final String host, final int port) {
        if (mExecutor != null) {
            // Only the task is queued and the method returns at once, so synchronized guards just
            // the submission.
            mExecutor.execute(() -> {
                try {
                    mHost = host;
                    mPort = port;
                    // sync() waits on the executor thread, so writes queued after this connect run
                    // only once it settles.
                    ChannelFuture future = mBootstrap.connect(new InetSocketAddress(host, port)).sync();
                    if (future.isSuccess()) {
                        mChannel = future.channel();
                        return;
                    }
                    if (mLogic != null) {
                        mLogic.onConnectFailed(host, port);
                    }
                } catch (Exception ignored) {
                    if (mLogic != null) {
                        mLogic.onConnectFailed(host, port);
                    }
                }
            });
        }
    }

    /**
     * Queued behind any pending connect; a packet is dropped without notice if no channel exists
     * when its task runs, and a Packet goes through SocketDataEncoder on the way out.
     */
    public void write(final Object packet) {
        try {
            if (mExecutor != null) {
                mExecutor.execute(() -> {
                    try {
                        if (mChannel != null) {
                            mChannel.writeAndFlush(packet);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void closeChannel() {
        try {
            if (mChannel != null) {
                // Closing an active channel makes Netty fire channelInactive; the field is cleared
                // at once so later writes find no channel.
                mChannel.close();
                mChannel = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private class SocketChannelInitializer extends ChannelInitializer<SocketChannel> {

        @Override
        protected void initChannel(SocketChannel ch) throws Exception {
            ChannelPipeline pipe = ch.pipeline();
            // Two addFirst calls put ping ahead of idle, giving ping, idle, decoder, encoder,
            // handler, so the IdleStateEvents ping fires reach SocketIdleHandler.
            pipe.addFirst("idle", new SocketIdleHandler());
            pipe.addFirst("ping", new IdleStateHandler(READER_TIMEOUT, WRITER_TIMEOUT, WAITING_TIMEOUT));
            pipe.addLast("decoder", new SocketDataDecoder());
            pipe.addLast("encoder", new SocketDataEncoder());
            pipe.addLast("handler", new SocketChannelHandler());
        }
    }

    public class SocketChannelHandler extends SimpleChannelInboundHandler<Packet> {

        @Override
        protected void channelRead0(ChannelHandlerContext ctx, Packet msg) {
            if (mLogic != null) {
                // Runs on the event loop, so a slow onChannelRead delays every later read on this
                // channel.
                mLogic.onChannelRead(msg);
            }
        }

        @Override
        public void exceptionCaught(ChannelHandlerContext ctx, Throwable cause) throws Exception {
            // The base call passes the error on down the pipeline before the channel is closed,
            // and that close then leads to channelInactive.
            super.exceptionCaught(ctx, cause);
            closeChannel();
        }

        @Override
        public void channelActive(ChannelHandlerContext ctx) throws Exception {
            super.channelActive(ctx);
            // Set here too, before the logic writes its bind packet: connect's thread may not have
            // stored the channel yet, and write drops a packet while there is none.
            mChannel = ctx.channel();

            if (mLogic != null) {
                mLogic.onChannelActive();
            }
        }

        @Override
        public void channelInactive(ChannelHandlerContext ctx) throws Exception {
            super.channelInactive(ctx);

            // The stored channel is cleared before the logic is told, with the host and port saved
            // by the last connect.
            closeChannel();
            if (mLogic != null) {
                mLogic.onChannelInactive(mHost, mPort);
            }
        }
    }

    /**
     * Marked sharable, though the initializer creates a fresh instance per channel.
     */
    @ChannelHandler.Sharable
    public class SocketIdleHandler extends ChannelInboundHandlerAdapter {

        @Override
        public void userEventTriggered(ChannelHandlerContext ctx, Object evt) throws Exception {
            if (evt instanceof IdleStateEvent) {
                // 读空闲时断开连接，其他空闲状态触发心跳
                if (((IdleStateEvent) evt).state().equals(IdleState.READER_IDLE)) {
                    // Closing leads to channelInactive, so a silent server is handled like a
                    // dropped connection.
                    closeChannel();
                } else {
                    if (mLogic != null) {
                        mLogic.onHeartbeat();
                    }
                }
            } else {
                // Events that are not idle events continue down the pipeline.
                super.userEventTriggered(ctx, evt);
            }
        }
    }
}
