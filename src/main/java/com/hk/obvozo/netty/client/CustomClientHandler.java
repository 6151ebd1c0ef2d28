/*
 * Netty inbound handler that passes channel events to its CustomNettyClient. Decoded messages go
 * to msg(), idle events go to idleClose() or heartbeat(), and an exception closes the channel and
 * starts a reconnect.
 */
package com.hk.obvozo.netty.client;

import android.util.Log;

import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInboundHandlerAdapter;
import io.netty.handler.timeout.IdleStateEvent;

public class CustomClientHandler extends ChannelInboundHandlerAdapter {

    private CustomNettyClient client;

    public CustomClientHandler(CustomNettyClient client) {
        this.client = client;
    }

    @Override
    public void channelActive(ChannelHandlerContext ctx) throws Exception {
        System.out.println("连接成功");
    }

    @Override
    public void channelInactive(ChannelHandlerContext ctx) throws Exception {
        System.out.println("连接断开");
    }

    @Override
    public void channelRead(ChannelHandlerContext ctx, Object msg) throws Exception {
        client.msg(msg);
    }

    @Override
    public void userEventTriggered(ChannelHandlerContext ctx, Object evt) throws Exception {
        // With the initializer's IdleStateHandler, reader idle means no data arrived for 60 s, so
        // the connection is closed. Writer idle means nothing was written for 30 s, so a heartbeat
        // is requested. All-idle is ignored.
        if (evt instanceof IdleStateEvent) {
            IdleStateEvent event = (IdleStateEvent) evt;
            switch (event.state()) {
                case READER_IDLE:
                    client.idleClose();
                    break;
                case WRITER_IDLE:
                    client.heartbeat();
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void exceptionCaught(ChannelHandlerContext ctx, Throwable e) throws Exception {
        Log.e("exceptionCaught", String.valueOf(e.getMessage()));
        // Closing first lets connect() pass its isActive check; while the channel is still active,
        // connect() would return without reconnecting.
        ctx.close();
        client.connect();
    }
}
