package com.hk.obvozo.netty.code;

import com.hk.obvozo.netty.pack.CustomPack;
import com.hk.obvozo.utils.ByteArrayConveter;

import io.netty.buffer.ByteBuf;
import io.netty.channel.ChannelHandlerContext;
import io.netty.handler.codec.MessageToByteEncoder;

public class CustomProtocolEncoder extends MessageToByteEncoder<Object> {


    /**
     * Encode from one message to an other. This method will be called for each written message that can be handled
     * by this encoder.
     *
     * @param ctx the {@link ChannelHandlerContext} which this {@link MessageToByteEncoder} belongs to
     * @param msg the message to encode
     * @param out the {@link ByteBuf} into which the encoded message will be written
     * @throws Exception is thrown if an error occurs
     */
    @Override
    protected void encode(ChannelHandlerContext ctx, Object msg, ByteBuf out) throws Exception {
        // Only CustomPack is accepted; any other message fails this cast.
        CustomPack serviceBean = (CustomPack) msg;

        //发送头部
        out.writeBytes(serviceBean.getSz_start_flag().getBytes());
        // Fields are written in the order the decoder reads them. Both lengths are sent as given,
        // so the caller must make them match the content.
        out.writeBytes(ByteArrayConveter.getBigByteArray(serviceBean.getUi_total_len()));
        out.writeByte(serviceBean.getUc_package_type());
        out.writeByte(serviceBean.getUc_main_cmd());
        out.writeByte(serviceBean.getUc_vice_cmd());
        out.writeByte(serviceBean.getUc_response_code());
        out.writeBytes(ByteArrayConveter.getBigByteArray(serviceBean.getUi_seq()));
        out.writeBytes(ByteArrayConveter.getBigByteArray(serviceBean.getUi_auc_data_len()));

        //发送信息体
        if (serviceBean.getUi_auc_data_len() != 0 && serviceBean.getContent() != null) {
            // Written with the default charset, so ui_auc_data_len must count these bytes, not
            // characters.
            out.writeBytes(serviceBean.getContent().getBytes());
        }
    }
}
