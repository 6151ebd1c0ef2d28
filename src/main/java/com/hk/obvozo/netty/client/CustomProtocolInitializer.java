/*
 * Builds each new connection's pipeline in order: idle detection, then the frame decoder, the
 * frame encoder, and finally the handler bound to this initializer's CustomNettyClient.
 */
package com.hk.obvozo.netty.client;

import com.hk.obvozo.netty.code.CustomProtocolDecoder;
import com.hk.obvozo.netty.code.CustomProtocolEncoder;

import io.netty.channel.ChannelInitializer;
import io.netty.channel.socket.SocketChannel;
import io.netty.handler.timeout.IdleStateHandler;

import java.util.concurrent.TimeUnit;

public class CustomProtocolInitializer extends ChannelInitializer<SocketChannel> {

    private CustomNettyClient client;

    public CustomProtocolInitializer(CustomNettyClient client) {
        this.client = client;
    }

    @Override
    protected void initChannel(SocketChannel socketChannel) throws Exception {
        // Reader idle fires after 60 s and writer and all-idle after 30 s. The handler closes on
        // reader idle and sends a heartbeat request on writer idle.
        socketChannel.pipeline().addLast(new IdleStateHandler(60, 30, 30, TimeUnit.SECONDS));
        socketChannel.pipeline().addLast(new CustomProtocolDecoder());
        socketChannel.pipeline().addLast(new CustomProtocolEncoder());
        // Added after the decoder, so it receives decoded CustomPack objects, not raw bytes.
        socketChannel.pipeline().addLast(new CustomClientHandler(client));
    }
}
