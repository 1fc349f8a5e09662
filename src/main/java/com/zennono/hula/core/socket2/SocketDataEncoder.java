/*
 * Writes outbound Packets in the layout SocketDataDecoder expects: a heartbeat is its header byte
 * followed by the AppData.getSid() bytes, and any other packet is encoded and then written as
 * length, header, flags, id, LRC and body.
 */
package com.zennono.hula.core.socket2;

import com.zennono.hula.core.AppData;
import com.zennono.hula.core.protobuf.Packet;

import io.netty.buffer.ByteBuf;
import io.netty.channel.ChannelHandlerContext;
import io.netty.handler.codec.MessageToByteEncoder;

public class SocketDataEncoder extends MessageToByteEncoder<Packet> {

    @Override
    protected void encode(ChannelHandlerContext ctx, Packet msg, ByteBuf out) throws Exception {
        if (msg.getHeader() == Header.HEART_BEAT) {
            out.writeByte(Header.HEART_BEAT);
            // No length prefix: the bytes follow the header directly, in the platform default
            // charset of String.getBytes().
            out.writeBytes(AppData.getSid().getBytes());
            return;
        }

        // Called before the length, LRC and body are read, so those are taken after encoding.
        msg.encode();

        // 写入包体的长度
        out.writeInt(msg.getBodyLength());
        // 写入包当前的类型
        out.writeByte(msg.getHeader());
        // 写入包的flags
        out.writeByte(msg.getFlags());
        // 写入packetID
        out.writeInt(msg.getId());
        // 写入LRC
        out.writeByte(msg.getLrc());
        // 写入包的数据
        if (msg.getBodyLength() > 0) {
            // An empty body writes only the 11-byte header.
            out.writeBytes(msg.getBody());
        }
    }
}
