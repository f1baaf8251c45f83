// Stand-in for the project's VPN server, run on this machine by tests and by the start: UDP 8060,
// TCP 8080 (direct, or through the user's proxy) and TCP 5555 (header tweaks: the tweaked HTTP
// request is read, recorded in lastTweakRequest and answered "HTTP/1.1 200 OK"). It checks the
// handshake (0x30, int32 length, the encrypted JSON), answers a free user's config (status 1; it
// never grants premium) and, standing in for the internet, sends each IP packet of a 0x60 frame
// back to its sender with source and destination swapped, LZO1X-framed.
package com.lorririo.hosts;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class VpnServer {
    public static final int UDP_PORT = 8060;
    public static final int TCP_PORT = 8080;
    public static final int TWEAK_PORT = 5555;
    static final String KEY = "YOUR_ENCRYPTION_KEY";
    static final String CLIENT_IP = "10.7.0.2";

    public static volatile String lastTweakRequest = null;
    public static final AtomicInteger handshakes = new AtomicInteger();
    private static DatagramSocket udp;
    private static ServerSocket tcp;
    private static ServerSocket tweak;
    private static final Set<Socket> clients = ConcurrentHashMap.newKeySet();

    public static synchronized void start() throws IOException {
        if (udp != null)
            return;
        udp = new DatagramSocket(new InetSocketAddress("127.0.0.1", UDP_PORT));
        tcp = listen(TCP_PORT);
        tweak = listen(TWEAK_PORT);
        DatagramSocket udpSocket = udp;
        ServerSocket tcpSocket = tcp;
        ServerSocket tweakSocket = tweak;
        daemon(() -> serveUdp(udpSocket));
        daemon(() -> accept(tcpSocket, false));
        daemon(() -> accept(tweakSocket, true));
    }

    public static synchronized void stop() {
        if (udp == null)
            return;
        udp.close();
        try {
            tcp.close();
            tweak.close();
            for (Socket client : clients) // a stopped server drops its connections
                client.close();
        } catch (IOException ignored) {
        }
        udp = null;
    }

    static ServerSocket listen(int port) throws IOException {
        ServerSocket socket = new ServerSocket();
        socket.setReuseAddress(true);
        socket.bind(new InetSocketAddress("127.0.0.1", port));
        return socket;
    }

    static void daemon(Runnable body) {
        Thread thread = new Thread(body, "VpnServer");
        thread.setDaemon(true);
        thread.start();
    }

    static void serveUdp(DatagramSocket socket) {
        byte[] buffer = new byte[65536];
        while (!socket.isClosed()) {
            try {
                DatagramPacket datagram = new DatagramPacket(buffer, buffer.length);
                socket.receive(datagram);
                DataInputStream in = new DataInputStream(new java.io.ByteArrayInputStream(buffer, 0, datagram.getLength()));
                int tag = in.read();
                byte[] reply = tag == 0x30 ? handshake(in) : tag == 0x60 ? echo(in) : null;
                if (reply != null)
                    socket.send(new DatagramPacket(reply, reply.length, datagram.getSocketAddress()));
            } catch (IOException | RuntimeException e) {
                if (!socket.isClosed())
                    e.printStackTrace();
            }
        }
    }

    static void accept(ServerSocket server, boolean tweaked) {
        while (!server.isClosed()) {
            try {
                Socket client = server.accept();
                clients.add(client);
                daemon(() -> serveTcp(client, tweaked));
            } catch (IOException e) {
                return;
            }
        }
    }

    static void serveTcp(Socket client, boolean tweaked) {
        try (Socket socket = client) {
            DataInputStream in = new DataInputStream(socket.getInputStream());
            OutputStream out = socket.getOutputStream();
            if (tweaked) {
                lastTweakRequest = readHead(in);
                out.write("HTTP/1.1 200 OK\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
            }
            byte[] config = in.read() == 0x30 ? handshake(in) : null;
            if (config == null)
                return;
            out.write(config);
            while (in.read() == 0x60)
                out.write(echo(in));
        } catch (IOException e) {
            // the client went away
        } finally {
            clients.remove(client);
        }
    }

    static String readHead(InputStream in) throws IOException {
        StringBuilder head = new StringBuilder();
        while (head.indexOf("\r\n\r\n") < 0) {
            int b = in.read();
            if (b < 0)
                throw new IOException("request ended early");
            head.append((char) b);
        }
        return head.toString();
    }

    /** Checks the handshake after its 0x30 and returns the config reply, or null if it is not valid. */
    static byte[] handshake(DataInputStream in) throws IOException {
        byte[] body = new byte[in.readInt()];
        in.readFully(body);
        try {
            byte[] message = Base64.getDecoder().decode(body);
            byte[] key = Arrays.copyOf(MessageDigest.getInstance("SHA-256").digest(KEY.getBytes(StandardCharsets.UTF_8)), 16);
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(message, 0, 16));
            String json = new String(cipher.doFinal(message, 16, message.length - 16), StandardCharsets.UTF_8);
            JsonObject request = JsonParser.parseString(json).getAsJsonObject();
            if (!request.has("token") || request.get("mtu").getAsInt() <= 0 || request.get("version").getAsInt() <= 0)
                return null;
        } catch (Exception e) {
            return null;
        }
        int id = handshakes.incrementAndGet();
        byte[] config = ("{\"ip\":\"" + CLIENT_IP + "\",\"id\":" + id + ",\"status\":1}").getBytes(StandardCharsets.UTF_8);
        ByteArrayOutputStream reply = new ByteArrayOutputStream();
        DataOutputStream data = new DataOutputStream(reply);
        data.writeInt(config.length);
        data.write(config);
        return reply.toByteArray();
    }

    /** Reads the rest of a frame after its 0x60 and returns the answer's frame. */
    static byte[] echo(DataInputStream in) throws IOException {
        int length = in.readUnsignedShort();
        byte[] compressed = new byte[length];
        in.readFully(compressed);
        byte[] packet = decompress(compressed);
        int addressStart = (packet[0] >> 4 & 0x0f) == 6 ? 8 : 12;
        int addressLength = addressStart == 8 ? 16 : 4;
        byte[] source = Arrays.copyOfRange(packet, addressStart, addressStart + addressLength);
        System.arraycopy(packet, addressStart + addressLength, packet, addressStart, addressLength);
        System.arraycopy(source, 0, packet, addressStart + addressLength, addressLength);
        return frame(packet);
    }

    /** A frame whose LZO1X stream holds the packet as one literal run (valid for any LZO1X decoder). */
    static byte[] frame(byte[] packet) {
        ByteArrayOutputStream lzo = new ByteArrayOutputStream();
        if (packet.length <= 238) {
            lzo.write(17 + packet.length);
        } else {
            lzo.write(0);
            int rest = packet.length - 18;
            for (; rest > 255; rest -= 255)
                lzo.write(0);
            lzo.write(rest);
        }
        lzo.write(packet, 0, packet.length);
        lzo.write(0x11);
        lzo.write(0);
        lzo.write(0);
        byte[] body = lzo.toByteArray();
        byte[] frame = new byte[3 + body.length];
        frame[0] = 0x60;
        frame[1] = (byte) (body.length >> 8);
        frame[2] = (byte) body.length;
        System.arraycopy(body, 0, frame, 3, body.length);
        return frame;
    }

    /** LZO1X decompression (the format of liblzo2's lzo1x_1_compress). */
    static byte[] decompress(byte[] in) throws IOException {
        byte[] out = new byte[65536];
        int ip = 0, op = 0, t, next = 0, state = 0, match;
        boolean literals;
        try {
            if ((in[0] & 0xff) > 17) {
                t = (in[ip++] & 0xff) - 17;
                literals = t >= 4;
                next = t;
            } else {
                t = 0;
                literals = false;
                next = -1;
            }
            while (true) {
                if (literals) {
                    System.arraycopy(in, ip, out, op, t);
                    ip += t;
                    op += t;
                    state = 4;
                    literals = false;
                } else if (next >= 0) {
                    // the 0 to 3 literals that follow a match
                    state = next;
                    System.arraycopy(in, ip, out, op, next);
                    ip += next;
                    op += next;
                }
                next = -1;
                t = in[ip++] & 0xff;
                if (t < 16) {
                    if (state == 0) {
                        if (t == 0) {
                            while (in[ip] == 0) {
                                t += 255;
                                ip++;
                            }
                            t += 15 + (in[ip++] & 0xff);
                        }
                        t += 3;
                        literals = true;
                        continue;
                    }
                    next = t & 3;
                    if (state != 4) {
                        match = op - 1 - (t >> 2) - ((in[ip++] & 0xff) << 2);
                        t = 2;
                    } else {
                        match = op - (1 + 0x800) - (t >> 2) - ((in[ip++] & 0xff) << 2);
                        t = 3;
                    }
                } else if (t >= 64) {
                    next = t & 3;
                    match = op - 1 - ((t >> 2) & 7) - ((in[ip++] & 0xff) << 3);
                    t = (t >> 5) + 1;
                } else if (t >= 32) {
                    t = (t & 31) + 2;
                    if (t == 2) {
                        while (in[ip] == 0) {
                            t += 255;
                            ip++;
                        }
                        t += 31 + (in[ip++] & 0xff);
                    }
                    int offset = (in[ip] & 0xff) | (in[ip + 1] & 0xff) << 8;
                    ip += 2;
                    match = op - 1 - (offset >> 2);
                    next = offset & 3;
                } else {
                    match = op - ((t & 8) << 11);
                    t = (t & 7) + 2;
                    if (t == 2) {
                        while (in[ip] == 0) {
                            t += 255;
                            ip++;
                        }
                        t += 7 + (in[ip++] & 0xff);
                    }
                    int offset = (in[ip] & 0xff) | (in[ip + 1] & 0xff) << 8;
                    ip += 2;
                    match -= offset >> 2;
                    next = offset & 3;
                    if (match == op)
                        return Arrays.copyOf(out, op);
                    match -= 0x4000;
                }
                for (int i = 0; i < t; i++)
                    out[op++] = out[match++];
            }
        } catch (IndexOutOfBoundsException e) {
            throw new IOException("bad LZO1X data", e);
        }
    }
}
