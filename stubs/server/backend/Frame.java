// Part of the backend stand-in (the app's servers can't be had): the framed packet of core/api2
// and core/socket2 (int body length, header, flags, int id, lrc, body).
package backend;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.zip.GZIPInputStream;

final class Frame {

    static final int HEAD_LENGTH = 11;
    private static final byte FLAG_COMPRESS = 1 << 1;

    final byte header;
    final int id;
    final byte[] body;

    Frame(byte header, int id, byte[] body) {
        this.header = header;
        this.id = id;
        this.body = body;
    }

    /** Reads one frame; a compressed body (flag 2) is gunzipped, as IOUtils packs it. */
    static Frame read(byte[] bytes) throws IOException {
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(bytes));
        int length = in.readInt();
        byte header = in.readByte();
        byte flags = in.readByte();
        int id = in.readInt();
        in.readByte();
        if (length < 0) {
            throw new IOException("negative body length " + length);
        }
        byte[] body = new byte[length];
        in.readFully(body);
        return new Frame(header, id, unpack(flags, body));
    }

    private static byte[] unpack(byte flags, byte[] body) throws IOException {
        if ((flags & FLAG_COMPRESS) == 0) {
            return body;
        }
        try (InputStream in = new GZIPInputStream(new ByteArrayInputStream(body))) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            in.transferTo(out);
            return out.toByteArray();
        }
    }

    /** Replies go out uncompressed, flags and lrc 0. */
    byte[] toBytes() {
        ByteBuffer buffer = ByteBuffer.allocate(HEAD_LENGTH + body.length);
        buffer.putInt(body.length).put(header).put((byte) 0).putInt(id).put((byte) 0).put(body);
        return buffer.array();
    }
}
