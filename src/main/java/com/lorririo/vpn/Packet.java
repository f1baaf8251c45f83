package com.lorririo.vpn;

import java.nio.ByteBuffer;

/**
 * Reassembly buffer of one server channel: bytes read from the channel collect in buffer until
 * the native decompressPackets has used the whole frames; sliceHolder is scratch space for moving
 * a partial frame to the front. The native code sets numUsed and lastTimeRead.
 */
public class Packet {
    public ByteBuffer buffer = ByteBuffer.allocate(65536);
    /**
     * As large as buffer, so a partial frame of any length fits.
     */
    public ByteBuffer sliceHolder = ByteBuffer.allocate(65536);
    /**
     * Public because the native code writes it; read back through getNumUsed().
     */
    public int numUsed = 0;
    long lastTimeRead = 0;

    public Packet() {
        this(0);
    }

    /** The service numbers its channels' buffers; nothing reads the number. */
    public Packet(int id) {
    }

    public int getNumUsed() {
        return numUsed;
    }

    /**
     * Seconds since the epoch at which the native code last wrote a packet from this channel to
     * the interface, 0 before the first.
     */
    public long getLastTimeRead() {
        return lastTimeRead;
    }
}
