package com.hk.obvozo.netty.code;

import com.hk.obvozo.netty.pack.CustomPack;

import io.netty.buffer.ByteBuf;
import io.netty.channel.ChannelHandlerContext;
import io.netty.handler.codec.ByteToMessageDecoder;
import io.netty.handler.codec.CorruptedFrameException;

import java.util.List;

public class CustomProtocolDecoder extends ByteToMessageDecoder {

    /**
     * The header is the 7-byte flag, the total length, four single-byte fields, the sequence and
     * the data length: 7+4+1+1+1+1+4+4 = 23.
     */
    public static final int PACK_HEAD_LEN = 23;

    /**
     * Decode the from one {@link ByteBuf} to an other. This method will be called till either the input
     * {@link ByteBuf} has nothing to read when return from this method or till nothing was read from the input
     * {@link ByteBuf}.
     *
     * @param ctx the {@link ChannelHandlerContext} which this {@link ByteToMessageDecoder} belongs to
     * @param in  the {@link ByteBuf} from which to read data
     * @param out the {@link List} to which decoded messages should be added
     * @throws Exception is thrown if an error occurs
     */
    @Override
    protected void decode(ChannelHandlerContext ctx, ByteBuf in, List<Object> out) throws Exception {
        //可读数
        int validSize = in.readableBytes();

        //可读数不能小于包头数
        if (validSize < PACK_HEAD_LEN) {
            // Returning with nothing added makes ByteToMessageDecoder wait for more bytes.
            return;
        }

        //记录当前读指针位置
        in.markReaderIndex();

        //读取消息头
        byte[] startFlag = new byte[7];
        in.readBytes(startFlag);
        String sz_start_head = new String(startFlag);
        int ui_total_len = in.readInt();

        //判断是否是完整的包
        int valid = in.readableBytes() - (ui_total_len - 7 - 4);
        // ui_total_len counts the whole packet, including the flag and the length field. For
        // example, 23 header bytes plus 10 data bytes gives 33, so 22 bytes must follow the
        // length.
        if (valid < 0) {
            //重置读指针位置
            in.resetReaderIndex();
            return;
        }

        int bytesNum = 7;

        //正式读取消息体
        CustomPack serviceBean = new CustomPack();
        serviceBean.setSz_start_flag(sz_start_head);
        bytesNum += 4;
        serviceBean.setUi_total_len(ui_total_len);
        serviceBean.setUc_package_type(in.readByte());
        bytesNum += 1;
        serviceBean.setUc_main_cmd(in.readByte());
        bytesNum += 1;
        serviceBean.setUc_vice_cmd(in.readByte());
        bytesNum += 1;
        serviceBean.setUc_response_code(in.readByte());
        bytesNum += 1;
        serviceBean.setUi_seq(in.readInt());
        bytesNum += 4;
        int ui_auc_data_len = in.readInt();
        bytesNum += 4;
        serviceBean.setUi_auc_data_len(ui_auc_data_len);
        // A data length that is negative or larger than the bytes left raises an exception instead
        // of reading out of bounds.
        if (ui_auc_data_len < 0 || ui_auc_data_len > in.readableBytes()) {
            throw new CorruptedFrameException("ui_auc_data_len out of range: " + ui_auc_data_len);
        }
        if (ui_auc_data_len != 0) {
            byte[] data = new byte[ui_auc_data_len];
            in.readBytes(data);
            // The content is decoded with the platform default charset.
            serviceBean.setContent(new String(data));
            bytesNum += ui_auc_data_len;
        }

        //截断无用数据
        int min = ui_total_len - bytesNum;
        // Discards bytes the total length declares beyond the data, so the next packet starts
        // aligned. When ui_total_len is smaller than the bytes read, nothing is skipped.
        if (bytesNum < ui_total_len) {
            for (int i = 0; i < min; i++) {
                in.readByte();
            }
        }

        out.add(serviceBean);
    }

}
