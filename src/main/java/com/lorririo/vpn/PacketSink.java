package com.lorririo.vpn;

import java.nio.ByteBuffer;

/**
 * Frames packets read from the interface for the server (the service's native compressPackets).
 */
public interface PacketSink {
    /**
     * Frames amt bytes of buf using tempBuf; a null result means there is nothing to send.
     */
    ByteBuffer compressPackets(ByteBuffer buf, int amt, ByteBuffer tempBuf);
}
