/*
 * Splits the inbound byte stream into Packets: a lone heartbeat byte becomes a heartbeat packet,
 * and anything else must be a frame of a 4-byte body length, header, flags, 4-byte id and LRC byte
 * followed by the body. An incomplete frame leaves the reader where it started so
 * ByteToMessageDecoder calls again when more bytes arrive.
 */
package com.zennono.hula.core.socket2;

import com.zennono.hula.core.protobuf.Packet;

import io.netty.buffer.ByteBuf;
import io.netty.channel.ChannelHandlerContext;
import io.netty.handler.codec.ByteToMessageDecoder;
import io.netty.handler.codec.CorruptedFrameException;

import java.util.List;

public class SocketDataDecoder extends ByteToMessageDecoder {

    private static final String TAG = "SocketDataDecoder";

    @Override
    protected void decode(ChannelHandlerContext ctx, ByteBuf in, List<Object> out) throws Exception {

        byte header = in.readByte();
        // A frame starts with the high byte of a non-negative length (0 to 127), so it can never
        // equal Header.HEART_BEAT (-128).
        if (header == Header.HEART_BEAT) {
            out.add(new Packet((byte) Header.HEART_BEAT));
            return;
        }

        // Not a heartbeat: step back over the peeked byte so it is read again as part of the
        // length.
        in.readerIndex(in.readerIndex() - 1);

        // bodyLength byte[] = 4
        // header = 1
        // flags = 1
        // packetID = 4
        // lrc = 1
        int packetHeaderLength = 4 + 1 + 1 + 4 + 1;
        if (in.readableBytes() < packetHeaderLength) {
            return;
        }

        //标记一下当前的readIndex的位置
        in.markReaderIndex();

        // 读取传送过来的消息的长度。
        int dataLength = in.readableBytes();
        // 读取出协议长度
        int bodyLength = in.readInt();
        // A negative length can never be met, so the rest of the buffer is discarded and the
        // exception reaches SocketChannelHandler.exceptionCaught, which closes the channel.
        if (bodyLength < 0) {
            in.skipBytes(in.readableBytes());
            throw new CorruptedFrameException("negative body length: " + bodyLength);
        }
        // 数据的长度如果小于消息头长度加包体长度
        if (bodyLength > dataLength - packetHeaderLength) {
            // 重置读取位置
            in.resetReaderIndex();
            // Example: with 16 readable bytes the limit is 16 - 11 = 5, so a 5-byte body decodes
            // but a 6-byte one waits here for more data.
            return;
        }
        //创建数据报对象
        Packet packet = new Packet(bodyLength, in);
        // The buffer is handed to Packet with its reader just past the length field.
        out.add(packet.decode());
        //解析到一个消息后，继续进行解析，可能接收到的消息不止一个。
    }
}
