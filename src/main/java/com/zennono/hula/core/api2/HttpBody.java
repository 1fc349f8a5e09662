/*
 * Serializes a Packet as an OkHttp request body: an 11-byte prefix (big-endian int body length,
 * header byte, flags byte, int id, lrc byte) followed by the body bytes. HttpResult reads
 * responses in the same layout.
 */
package com.zennono.hula.core.api2;

import com.zennono.hula.core.protobuf.Packet;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import okio.BufferedSink;

/**
 * 功能描述：HttpBody
 */

public class HttpBody extends RequestBody {

    private Packet mPacket;

    HttpBody(Packet packet){
        mPacket = packet;
    }


    @Override
    public MediaType contentType() {
        return MediaType.parse("application/octet-stream; charset=utf-8");
    }

    @Override
    public void writeTo(BufferedSink sink) throws IOException {
        if (mPacket != null) {
            sink.writeInt(mPacket.getBodyLength());
            sink.writeByte(mPacket.getHeader());
            sink.writeByte(mPacket.getFlags());
            sink.writeInt(mPacket.getId());
            sink.writeByte(mPacket.getLrc());
            sink.write(mPacket.getBody());
        }
    }
}
