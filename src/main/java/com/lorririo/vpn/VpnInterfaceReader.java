package com.lorririo.vpn;

import android.content.Intent;
import android.util.Log;

import com.lorririo.lorririo.AppPrefs;

import java.io.FileInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.DatagramChannel;
import java.nio.channels.SocketChannel;
import java.nio.channels.WritableByteChannel;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.TimeUnit;

/**
 * Reads the IP packets that the phone's apps send into the VPN interface, splitting them by the
 * IP header's length, counts them as uploaded, frames each with the sink (the native
 * compressPackets) and writes it to the server: to the UDP channel, or on TCP to the server
 * channel taken from channelDeque, which is put back afterwards so the connections take turns.
 */
public class VpnInterfaceReader implements Runnable {
    final FileInputStream input;
    final LinkedBlockingDeque channelDeque;
    final ByteBuffer headerBuffer;
    final ByteBuffer packetBuffer;
    final VPNProxyServiceNio service;
    final WritableByteChannel channel;
    final ByteBuffer frameBuffer;
    PacketSink sink;
    volatile boolean running = true;

    public VpnInterfaceReader(FileInputStream input, LinkedBlockingDeque channelDeque, ByteBuffer headerBuffer,
                              ByteBuffer packetBuffer, VPNProxyServiceNio service, WritableByteChannel channel) {
        this.input = input;
        this.channelDeque = channelDeque;
        this.headerBuffer = headerBuffer;
        this.packetBuffer = packetBuffer;
        this.service = service;
        this.channel = channel;
        // Room for the 3-byte frame header and LZO's worst-case growth.
        int capacity = packetBuffer.capacity();
        // For a 32768-byte packet buffer: 3 + 32768 + 2048 + 64 + 3 = 34886 bytes.
        frameBuffer = ByteBuffer.allocate(3 + capacity + capacity / 16 + 64 + 3);
    }

    public void setSink(PacketSink sink) {
        this.sink = sink;
    }

    public void stop() {
        running = false;
    }

    @Override
    public void run() {
        // Shares packetBuffer's backing array, so bytes read into packet are what the sink sees.
        byte[] packet = packetBuffer.array();
        try {
            while (running) {
                // The first 4 bytes hold the version and, for IPv4, the total length.
                if (!readFully(packet, 0, 4))
                    break;
                headerBuffer.clear();
                headerBuffer.put(packet, 0, 4).flip();
                int version = (headerBuffer.get(0) >> 4) & 0x0f;
                int length;
                if (version == 4) {
                    // IPv4 total length includes the header: 0x05DC gives 1500.
                    length = headerBuffer.getShort(2) & 0xffff;
                } else if (version == 6) {
                    if (!readFully(packet, 4, 2))
                        break;
                    // IPv6 payload length excludes the fixed 40-byte header: 1460 + 40 = 1500.
                    length = 40 + (((packet[4] & 0xff) << 8) | (packet[5] & 0xff));
                } else {
                    Log.i(service.logTag, "dropping bytes that do not start an IP packet");
                    // Only these 4 bytes are dropped; the next read starts right after them.
                    continue;
                }
                int headerRead = version == 4 ? 4 : 6;
                // Too short or larger than packetBuffer: the rest is read and thrown away to stay
                // in step with the next packet; a negative rest skips nothing.
                if (length < headerRead || length > packet.length) {
                    Log.i(service.logTag, "dropping packet of length " + length);
                    if (!skip(length - headerRead))
                        break;
                    continue;
                }
                if (!readFully(packet, headerRead, length - headerRead))
                    break;

                // The sink reads length bytes from packetBuffer.
                ByteBuffer frame = sink.compressPackets(packetBuffer, length, frameBuffer);
                if (frame == null)
                    continue;
                if (!send(frame))
                    break;

                // Counted only after a successful send, by IP length rather than framed size; a
                // null frame is never counted.
                AppPrefs.uploadedBytes += length;
                Intent intent = new Intent("com.lorririo.lorririo.UPLOAD");
                intent.putExtra("transferred", length);
                service.broadcastManager.sendBroadcast(intent);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            Log.i(service.logTag, "interface reader interrupted");
        }
        Log.i(service.logTag, "interface reader stopped");
    }

    /** UDP: one frame per datagram. TCP: the whole frame to one server channel. */
    boolean send(ByteBuffer frame) throws IOException, InterruptedException {
        if (channel instanceof DatagramChannel) {
            // A datagram write sends the frame whole or not at all.
            channel.write(frame);
            return true;
        }
        while (running) {
            // Polls in 100 ms steps so stop() is noticed while no channel is free.
            SocketChannel serverChannel = (SocketChannel) channelDeque.poll(100, TimeUnit.MILLISECONDS);
            if (serverChannel == null)
                continue;
            try {
                while (frame.hasRemaining()) {
                    // A full send buffer is retried every 1 ms; the channel stays out of the deque
                    // meanwhile, so no other frame is mixed into it.
                    if (serverChannel.write(frame) == 0)
                        Thread.sleep(1);
                }
            } catch (IOException e) {
                // A broken connection is left out of the turns; the frame goes to the next one.
                e.printStackTrace();
                // Back to the frame's start for the next channel.
                frame.rewind();
                continue;
            }
            // Put back at the tail, so with several connections the next frame goes to another
            // one.
            channelDeque.put(serverChannel);
            return true;
        }
        // Reached only after stop(); the frame is not sent.
        return false;
    }

    /**
     * Reads exactly count bytes. The interface is polled rather than read blocking, so stop() ends
     * the reader even when the apps send nothing.
     */
    boolean readFully(byte[] destination, int offset, int count) throws IOException, InterruptedException {
        while (count > 0) {
            if (!running)
                return false;
            // Sleeps 5 ms while nothing is waiting, checking running each time.
            if (input.available() == 0) {
                Thread.sleep(5);
                continue;
            }
            int read = input.read(destination, offset, count);
            // End of stream ends the reader the same way stop() does.
            if (read < 0)
                return false;
            offset += read;
            count -= read;
        }
        return true;
    }

    boolean skip(int count) throws IOException, InterruptedException {
        // Discards in parts of up to 4096 bytes: 10000 goes as 4096, 4096, 1808.
        byte[] scrap = new byte[4096];
        while (count > 0) {
            int part = Math.min(count, scrap.length);
            if (!readFully(scrap, 0, part))
                return false;
            count -= part;
        }
        return true;
    }
}
