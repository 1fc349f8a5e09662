/*
 * Holds one protocol frame: a header byte, flag bits, a 4-byte id, an lrc byte and an optional
 * body. Frames are read from a Netty ByteBuf or a DataInputStream. encode compresses the body
 * before sending when FLAG_COMPRESS is set, and decode undoes it after reading.
 */
package com.zennono.hula.core.protobuf;

import com.zennono.hula.core.utils.IOUtils;

import io.netty.buffer.ByteBuf;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;

/**
 * 协议报文
 *
 */
public class Packet {

    public static final byte FLAG_CRYPTO = 1 << 0;    // 加密
    public static final byte FLAG_COMPRESS = 1 << 1;  // 压缩
    public static final byte FLAG_BIZ_ACK = 1 << 2;   // 服务端业务应答
    public static final byte FLAG_AUTO_ACK = 1 << 3;  // 协议自动应答
    public static final byte FLAG_JSON_BODY = 1 << 4; // JSON报体

    /**
     * getLength adds this fixed count to the body size, so a 20-byte body gives 31.
     */
    public static final int HEADER_LENGTH = 11;

    private byte mHeader; // 1byte
    private byte mFlags;  // 1byte
    private int mPid; // 4byte
    private byte mLrc; // 1byte
    private byte[] mBody;

    public Packet() {

    }

    public Packet(byte header) {
        mHeader = header;
    }

    public Packet(byte header, byte[] body) {
        mHeader = header;
        mBody = body;
    }

    /**
     * Reads the header fields in this order, then exactly length bytes of body. With a length of 0
     * or less the body stays null.
     */
    public Packet(int length, ByteBuf buf) {
        mHeader = buf.readByte();
        mFlags = buf.readByte();
        mPid = buf.readInt();
        mLrc = buf.readByte();
        if (length > 0) {
            mBody = new byte[length];
            buf.readBytes(mBody);
        }
    }

    /**
     * 根据流生成网络包
     */
    public Packet(int length, DataInputStream dis) throws IOException {
        mHeader = dis.readByte();
        mFlags = dis.readByte();
        mPid = dis.readInt();
        mLrc = dis.readByte();
        // The body is everything left until the stream ends, so length only sizes the initial
        // buffer. For example, with length 10 and 300 bytes remaining, the body has 300 bytes.
        ByteArrayOutputStream baos = new ByteArrayOutputStream(length);
        byte[] buf = new byte[1024];
        int n;
        while ((n = dis.read(buf)) != -1) {
            baos.write(buf, 0, n);
        }
        mBody = baos.toByteArray();
        baos.close();
    }

    public Packet decode() {
        // 解压缩
        if (mBody != null && mBody.length > 0 && hasFlag(FLAG_COMPRESS)) {
            // If decompress returns null the compressed body is kept. The compress flag stays set
            // either way.
            byte[] uncompressed = IOUtils.decompress(mBody);
            if (uncompressed != null) mBody = uncompressed;
        }
        return this;
    }

    public Packet encode() {
        // 压缩
        byte flag = 0;
        if (mBody != null && mBody.length > 0 && hasFlag(FLAG_COMPRESS)) {
            byte[] compressed = IOUtils.compress(mBody);
            if (compressed != null && compressed.length > 0) {
                mBody = compressed;
                flag |= FLAG_COMPRESS;
            }
        }
        // Flags are rebuilt from zero, so any other flag set earlier is dropped. FLAG_COMPRESS
        // stays only when it was set and compression gave a non-empty result; otherwise the body
        // goes out unchanged with no flags.
        mFlags = flag;
        return this;
    }

    public void setFlags(byte flags) {
        mFlags = flags;
    }

    private boolean hasFlag(byte flag) {
        // True when any bit of flag is also set in mFlags.
        return (flag & mFlags) != 0;
    }

    /**
     * Ors the bit in and returns this, so calls can be chained.
     */
    public Packet addFlag(byte flag) {
        mFlags |= flag;
        return this;
    }

    public byte getFlags() {
        return mFlags;
    }

    public int getLength() {
        return HEADER_LENGTH + getBodyLength();
    }

    public int getBodyLength() {
        return mBody == null ? 0 : mBody.length;
    }

    public byte getHeader() {
        return mHeader;
    }

    public void setHeader(byte header) {
        mHeader = header;
    }

    public int getId() {
        return mPid;
    }

    public void setId(int id) {
        mPid = id;
    }

    public void setLrc(byte lrc) {
        mLrc = lrc;
    }

    public byte getLrc() {
        return mLrc;
    }

    public byte[] getBody() {
        return mBody;
    }

    public void setBody(byte[] body) {
        mBody = body;
    }
}
