/*
 * TCP client on Netty NIO that connects to one ip and port and reports every outcome to a
 * TcpBizDataCallback. init() builds the Bootstrap and pipeline and must run before connect(),
 * which uses it. connect() stores the channel only on success. The pipeline's handler calls back
 * into msg, heartbeat and idleClose, and reconnects after exceptions. send() needs a connected
 * channel, and close() shuts the event loop group down, after which connect results are no longer
 * reported.
 */
package com.hk.obvozo.netty.client;

import com.hk.obvozo.netty.callback.TcpBizDataCallback;

import io.netty.bootstrap.Bootstrap;
import io.netty.channel.AdaptiveRecvByteBufAllocator;
import io.netty.channel.Channel;
import io.netty.channel.ChannelFutureListener;
import io.netty.channel.ChannelOption;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.nio.NioSocketChannel;

public class CustomNettyClient {

    private NioEventLoopGroup group = new NioEventLoopGroup();

    /**
     * Volatile because the connect listener writes it on the event-loop thread, while send,
     * idleClose and close read it from callers' threads.
     */
    private volatile Channel channel = null;

    private Bootstrap b;

    private TcpBizDataCallback callback = null;

    private String ip;
    private int port;

    public CustomNettyClient(String ip, int port, TcpBizDataCallback callback) {
        this.ip = ip;
        this.port = port;
        this.callback = callback;
    }

    public void init() {
        try {
            b = new Bootstrap();
            b.group(group);
            b.channel(NioSocketChannel.class);
            b.option(ChannelOption.TCP_NODELAY, true);
            // A connect attempt that does not complete within one second fails and reaches
            // tcpConnectFailure.
            b.option(ChannelOption.CONNECT_TIMEOUT_MILLIS, 1000);
            // Receive buffer sizes adapt between 1024 and 204800 bytes, starting at 102400.
            b.option(ChannelOption.RCVBUF_ALLOCATOR, new AdaptiveRecvByteBufAllocator(1024, 1024 * 100, 1024 * 200));

            b.handler(new CustomProtocolInitializer(this));
            connect();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void connect() {
        // Skips a new attempt while a live channel exists, so repeated reconnect calls do not open
        // a second connection.
        if (channel != null && channel.isActive()) {
            return;
        }
        // The listener runs on the event loop. channel is set only on success, and a closed
        // client reports nothing: the group's shutdown closes the channel.
        b.connect(ip, port).addListener((ChannelFutureListener) future -> {
            if (group.isShuttingDown()) {
                return;
            }
            if (future.isSuccess()) {
                channel = future.channel();
                callback.tcpConnectSuccess();
            } else {
                callback.tcpConnectFailure();
            }
        });
    }

    public void send(Object msg) {
        channel.writeAndFlush(msg);
    }

    public void msg(Object object) {
        callback.tcpData(object);
    }

    public void heartbeat() {
        callback.tcpHeartbeat();
    }

    //读空闲超时时关闭连接
    public void idleClose() {
        if (channel != null) {
            channel.close();
            // Clearing the field lets a later connect() go ahead instead of returning early.
            channel = null;
        }
        callback.tcpIdleCloseSuccess();
    }

    /**
     * Ends the client: the event loop group is shut down with its threads.
     */
    public void close() {
        if (channel != null) {
            channel.close();
            channel = null;
        }
        group.shutdownGracefully();
        callback.tcpCloseSuccess();
    }

}
