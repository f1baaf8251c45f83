package com.lorririo.vpn;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

import com.crypto.util.CryptoUtil;
import com.lorririo.errors.ConfigReceiveException;
import com.lorririo.errors.ProxyConnectException;
import com.lorririo.errors.VpnException;
import com.lorririo.lorririo.AppPrefs;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.ClosedByInterruptException;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.SocketChannel;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sets up the TCP channels to the VPN server: the connection itself (directly, through the user's
 * proxy, or after the header tweak request) and the handshake.
 */
public class SelectorFactory {
    /** The VPN server's address, from the server list. */
    public static String serverHost = "";
    /** The service's own channel: its config sets ipAddress and clientId, a failed connect is broadcast. */
    public static final int MODE_WORKER = 1;
    /** A further channel from ConnectionFactory: its config and failures leave the service alone. */
    static final int MODE_EXTRA = 2;
    /**
     * The port named in the proxy CONNECT, e.g. "CONNECT host:8080 HTTP/1.1".
     */
    static final int serverPort = 8080;

    /**
     * Connects the non-blocking channel to destination, protects its socket, gets the proxy's
     * CONNECT or the tweaked HTTP request answered 200 where the settings ask for it, then sends
     * the handshake and reads the config (in MODE_WORKER into the service's ipAddress and
     * clientId). The channel stays registered with selector, which is returned. Every wait ends at
     * the connect timeout setting.
     */
    public static Selector connectAndRun(VPNProxyServiceNio service, SocketChannel channel, Selector selector,
                                         InetSocketAddress destination, ByteBuffer buffer, int mode)
            throws IOException, VpnException, ProxyConnectException, ConfigReceiveException {
        // One deadline for the whole attempt, shared by connect, proxy or tweak reply, handshake
        // and config; a 10 s setting gives now + 10000 ms.
        long deadline = System.currentTimeMillis() + AppPrefs.getServerConnectTimeout() * 1000L;
        // Protected before connecting so the socket bypasses the VPN interface instead of looping
        // back into it.
        service.protect(channel.socket());
        service.serverAddress = destination;
        // Registered with no interest; waitFor sets the single op it waits for.
        SelectionKey key = channel.register(selector, 0);
        try {
            // A non-blocking connect usually returns false at first; finishConnect is polled until
            // it completes or the deadline passes.
            if (!channel.connect(destination)) {
                while (!channel.finishConnect())
                    waitFor(service, selector, key, SelectionKey.OP_CONNECT, deadline);
            }
        } catch (ClosedByInterruptException e) {
            // An interrupt from shutdown is rethrown without the failure broadcast.
            throw e;
        } catch (IOException e) {
            // Only the service's own channel reports a failed connect.
            if (mode == MODE_WORKER)
                service.broadcastManager.sendBroadcast(new Intent(VPNProxyServiceNio.actionConnectionFailed));
            throw e;
        }

        // Header tweaks go straight to the server's port 5555 even when a proxy is set.
        if (AppPrefs.isInjectionActive()) {
            writeFully(service, channel, selector, key, tweakRequest(service), deadline);
            String status = readStatusLine(service, channel, selector, key, deadline);
            if (!isOk(status))
                throw new VpnException("Header tweaks refused: " + status);
        } else if (AppPrefs.isProxyEnabled()) {
            String target = serverHost + ":" + serverPort;
            writeFully(service, channel, selector, key,
                    "CONNECT " + target + " HTTP/1.1\r\nHost: " + target + "\r\n\r\n", deadline);
            String status = readStatusLine(service, channel, selector, key, deadline);
            if (!isOk(status))
                throw new ProxyConnectException("Proxy refused the connection: " + status);
        }

        // Safe to send now because readStatusLine has taken the reply head and nothing after it.
        sendHandshake(service, channel, selector, key, deadline);
        // The config reply must fit in buffer, so its capacity caps the reply's length: 4096 on a
        // ConnectionFactory channel.
        readConfig(service, channel, selector, key, buffer, deadline, mode);
        return selector;
    }

    /**
     * The request that the General settings' tweak mode describes: 0 method, URL (absolute with
     * the host when reverse proxy is on), host and an extra line; 1 the host only; 2 the server
     * between the front and back queries, also as the Host; 3 as 2 with the host setting as Host.
     */
    static String tweakRequest(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(AppPrefs.getCurrentProfileIndex(), Context.MODE_PRIVATE);
        String host = prefs.getString("pref_injection_host_key", "");
        // The host is used both for the Host header and for the reverse proxy URL.
        if (host.isEmpty())
            host = serverHost;
        // Front "a." and back ".b" around server s give "a.s.b".
        String queryHost = prefs.getString("pref_front_query", "") + serverHost + prefs.getString("pref_back_query", "");
        String requestLine = "GET /";
        String hostHeader = host;
        String extraLine = "";
        // Mode 1 and any unlisted number keep "GET / HTTP/1.1" with the host; a value that is not
        // a number throws NumberFormatException.
        switch (Integer.parseInt(prefs.getString("pref_tweak_list", "1"))) {
            case 0:
                String url = prefs.getString("pref_injection_url_key", "/");
                if (prefs.getBoolean("pref_reverse_proxy", false))
                    url = "http://" + host + url;
                requestLine = prefs.getString("pref_injection_method_key", "GET") + " " + url;
                extraLine = prefs.getString("pref_injection_line_key", "");
                break;
            case 2:
                requestLine = "GET http://" + queryHost + "/";
                hostHeader = queryHost;
                break;
            case 3:
                // The request line of mode 2, but the Host header stays the host setting.
                requestLine = "GET http://" + queryHost + "/";
                break;
        }
        StringBuilder request = new StringBuilder(requestLine).append(" HTTP/1.1\r\nHost: ").append(hostHeader).append("\r\n");
        // The extra line goes in as given, followed by CRLF; the blank line after it ends the
        // head.
        if (!extraLine.isEmpty())
            request.append(extraLine).append("\r\n");
        return request.append("\r\n").toString();
    }

    /**
     * True for "HTTP/1.1 200 Connection established"; false for a line without a space or with
     * another code.
     */
    static boolean isOk(String statusLine) {
        String[] parts = statusLine.split(" ");
        return parts.length > 1 && parts[0].startsWith("HTTP/") && parts[1].equals("200");
    }

    /** Same handshake as over UDP: 0x30, int32 length, the encrypted JSON. */
    static void sendHandshake(VPNProxyServiceNio service, SocketChannel channel, Selector selector, SelectionKey key,
                              long deadline) throws IOException, VpnException, ConfigReceiveException {
        String confBody;
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("device_id", AppPrefs.getAndroidId(service));
            jsonObject.put("token", AppPrefs.getApkChecksum(service));
            jsonObject.put("mtu", AppPrefs.getMtu());
            jsonObject.put("version", service.getPackageManager().getPackageInfo(service.getPackageName(), 0).versionCode);
            confBody = CryptoUtil.encrypt("YOUR_ENCRYPTION_KEY", jsonObject.toString());
        } catch (JSONException | GeneralSecurityException | PackageManager.NameNotFoundException e) {
            throw new VpnException("Could not make the handshake: " + e.getMessage());
        }
        // The length field counts encoded bytes, not string characters.
        byte[] body = confBody.getBytes(StandardCharsets.US_ASCII);
        // 5 header bytes: the 1-byte tag and the int32 length, big-endian by ByteBuffer's default.
        ByteBuffer output = ByteBuffer.allocate(5 + body.length);
        output.put(VPNProxyServiceNio.udpHandshakeTag).putInt(body.length).put(body).flip();
        while (output.hasRemaining()) {
            // A zero-byte write means the send buffer is full, so it waits for OP_WRITE instead of
            // spinning.
            if (channel.write(output) == 0)
                waitFor(service, selector, key, SelectionKey.OP_WRITE, deadline);
        }
    }

    /** Reads the reply (int32 length, JSON with ip, id, status); ip and id go into the service in MODE_WORKER. */
    static void readConfig(VPNProxyServiceNio service, SocketChannel channel, Selector selector, SelectionKey key,
                           ByteBuffer buffer, long deadline, int mode) throws IOException, VpnException, ConfigReceiveException {
        buffer.clear();
        // Only the 4-byte length is read first, so no config byte is taken early.
        buffer.limit(4);
        readFully(service, channel, selector, key, buffer, deadline);
        // Big-endian, ByteBuffer's default order.
        int size = buffer.getInt(0);
        // Rejects a length the buffer cannot hold, e.g. 5000 on a 4096-byte buffer, as well as
        // zero or negative.
        if (size <= 0 || size > buffer.capacity())
            throw new VpnException("Invalid config response length: " + size);
        buffer.clear();
        buffer.limit(size);
        readFully(service, channel, selector, key, buffer, deadline);
        try {
            // Only the first size bytes belong to this reply.
            JSONObject object = new JSONObject(new String(buffer.array(), 0, size, StandardCharsets.UTF_8));
            if (mode == MODE_WORKER) {
                service.ipAddress = object.getString("ip");
                service.clientId = object.getInt("id");
            }
            // Applied in both modes.
            AppPrefs.applyAccessMode(object.getInt("status"));
        } catch (JSONException e) {
            throw new VpnException("Invalid config response: " + e.getMessage());
        }
    }

    static void writeFully(VPNProxyServiceNio service, SocketChannel channel, Selector selector, SelectionKey key,
                           String text, long deadline) throws IOException, ConfigReceiveException {
        // ISO-8859-1 maps each char below 256 to one byte, so the request text goes out byte for
        // byte.
        ByteBuffer output = ByteBuffer.wrap(text.getBytes(StandardCharsets.ISO_8859_1));
        while (output.hasRemaining()) {
            if (channel.write(output) == 0)
                waitFor(service, selector, key, SelectionKey.OP_WRITE, deadline);
        }
    }

    static void readFully(VPNProxyServiceNio service, SocketChannel channel, Selector selector, SelectionKey key,
                          ByteBuffer buffer, long deadline) throws IOException, ConfigReceiveException {
        while (buffer.hasRemaining()) {
            int read = channel.read(buffer);
            // End of stream before the buffer is full is an error, not a short read.
            if (read == -1)
                throw new IOException("connection closed by the server");
            if (read == 0)
                waitFor(service, selector, key, SelectionKey.OP_READ, deadline);
        }
    }

    /**
     * Reads an HTTP response head byte by byte, so nothing after it is taken from the channel, and
     * returns its status line.
     */
    static String readStatusLine(VPNProxyServiceNio service, SocketChannel channel, Selector selector, SelectionKey key,
                                 long deadline) throws IOException, ConfigReceiveException {
        StringBuilder head = new StringBuilder();
        ByteBuffer one = ByteBuffer.allocate(1);
        // Ends at the blank line; a head that never ends runs until the deadline.
        while (head.indexOf("\r\n\r\n") < 0) {
            one.clear();
            readFully(service, channel, selector, key, one, deadline);
            // Each byte becomes one char, the same mapping as ISO-8859-1.
            head.append((char) (one.get(0) & 0xff));
        }
        // Just the status line, e.g. "HTTP/1.1 200 OK".
        return head.substring(0, head.indexOf("\r\n"));
    }

    /**
     * Waits until the channel is ready for op. Past the deadline the attempt ends as the UDP
     * handshake's does, with "Connection Timeout".
     */
    static void waitFor(VPNProxyServiceNio service, Selector selector, SelectionKey key, int op, long deadline)
            throws IOException, ConfigReceiveException {
        long remaining = deadline - System.currentTimeMillis();
        // Checked before selecting, so a deadline already past never blocks.
        if (remaining <= 0) {
            service.mainHandler.post(new LogMessageTask(service, "Connection Timeout"));
            throw new ConfigReceiveException();
        }
        // Replaces the interest set, so only this op wakes the select.
        key.interestOps(op);
        // remaining is above zero here; select(0) would block with no limit.
        selector.select(remaining);
        // Cleared so a ready key does not stay selected; the caller retries its own operation.
        selector.selectedKeys().clear();
        // select returns early on interrupt without throwing, so the interrupt is raised here as a
        // channel call would raise it.
        if (Thread.currentThread().isInterrupted())
            throw new ClosedByInterruptException();
    }
}
