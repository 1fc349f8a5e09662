package com.zennono.hula.core.socket2;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;

import com.zennono.hula.core.protobuf.Packet;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;
import io.netty.channel.embedded.EmbeddedChannel;
import io.netty.handler.codec.CorruptedFrameException;

import org.junit.Test;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * Socket framing: a 4-byte body length, header, flags, 4-byte packet id, LRC, then the body,
 * compressed when the compress flag is set.
 */
public class SocketDataDecoderTest {

    /**
     * A long run of one repeated character, so compression changes the body and the assert after
     * framing can tell the compressed bytes from BODY.
     */
    private static final byte[] BODY = "{\"params\":\"aaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaa\"}"
            .getBytes(StandardCharsets.UTF_8);

    /** Lays the packet out as SocketDataEncoder writes it, after Packet.encode. */
    private static ByteBuf frame(Packet packet) {
        // The fields below are read only after encode; with the compress flag set, it leaves a
        // body that no longer equals the plain input.
        packet.encode();
        ByteBuf buf = Unpooled.buffer();
        buf.writeInt(packet.getBodyLength());
        buf.writeByte(packet.getHeader());
        buf.writeByte(packet.getFlags());
        buf.writeInt(packet.getId());
        buf.writeByte(packet.getLrc());
        // The head is 4 + 1 + 1 + 4 + 1 = 11 bytes. An empty body adds nothing after it, so the
        // ack's frame is exactly 11 bytes.
        if (packet.getBodyLength() > 0) {
            buf.writeBytes(packet.getBody());
        }
        return buf;
    }

    private static Packet packet(byte header, int id, byte[] body) {
        // A copy, so BODY stays the expected plain text whatever encode does with the array it is
        // given.
        Packet packet = new Packet(header, body.clone());
        packet.setId(id);
        packet.setFlags(Packet.FLAG_COMPRESS);
        return packet;
    }

    @Test
    public void compressedPacketsComeBackWholeEvenTwoInOneRead() {
        Packet first = packet(Header.SEND_MESSAGE, 7, BODY);
        ByteBuf frames = frame(first);
        assertEquals(Packet.FLAG_COMPRESS, first.getFlags());
        assertFalse(Arrays.equals(BODY, first.getBody()));
        // Appended to the same buffer, so one inbound write carries two whole frames.
        frames.writeBytes(frame(packet(Header.ACK_MESSAGE, 8, new byte[0])));

        EmbeddedChannel channel = new EmbeddedChannel(new SocketDataDecoder());
        channel.writeInbound(frames);

        Packet read = channel.readInbound();
        assertEquals(Header.SEND_MESSAGE, read.getHeader());
        assertEquals(7, read.getId());
        assertArrayEquals(BODY, read.getBody());
        Packet ack = channel.readInbound();
        assertEquals(8, ack.getId());
        // An empty body decodes to a null body, not a zero-length array.
        assertNull(ack.getBody());
        assertNull(channel.readInbound());
    }

    @Test
    public void shortFrameWaitsForTheRestAndNegativeLengthIsRejected() {
        ByteBuf whole = frame(packet(Header.PUSH_MESSAGE, 9, BODY));
        EmbeddedChannel channel = new EmbeddedChannel(new SocketDataDecoder());

        // 6 bytes is short of the 11-byte head, so nothing may be decoded yet.
        channel.writeInbound(whole.readRetainedSlice(6));
        assertNull(channel.readInbound());
        // Everything but the last byte: the head is complete but the body is one short, so it must
        // still wait.
        channel.writeInbound(whole.readRetainedSlice(whole.readableBytes() - 1));
        assertNull(channel.readInbound());
        channel.writeInbound(whole);
        Packet read = channel.readInbound();
        assertArrayEquals(BODY, read.getBody());

        // Twelve bytes follow the length, more than the rest of the 11-byte head. The rejection
        // must therefore come from the negative length, not from missing data.
        ByteBuf bad = Unpooled.buffer().writeInt(-5).writeZero(12);
        assertThrows(CorruptedFrameException.class,
                () -> new EmbeddedChannel(new SocketDataDecoder()).writeInbound(bad));
    }
}
