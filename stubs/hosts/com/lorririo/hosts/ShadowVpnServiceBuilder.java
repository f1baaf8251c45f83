// Stand-in for the phone's VPN interface: a Robolectric shadow of VpnService.Builder whose
// establish() returns ParcelFileDescriptor.open(...) on one end of a two-way byte channel (two
// linked raw PTYs from socat) and keeps the other end as "the apps' side", where tests and the
// start write the apps' IP packets (writePacket) and read what the VPN delivers to them
// (readPacket). The addresses, routes and DNS servers given to the builder are accepted unparsed.
// The nested shadow Service stands in for the phone protecting a UDP socket from the VPN.
package com.lorririo.hosts;

import android.net.VpnService;
import android.os.ParcelFileDescriptor;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowVpnService;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.DatagramSocket;

@Implements(VpnService.Builder.class)
public class ShadowVpnServiceBuilder {
    private static Process socat;
    private static FileInputStream appsInput;
    private static FileOutputStream appsOutput;
    private static int count = 0;

    @RealObject
    VpnService.Builder builder;

    // The framework parses these addresses with Android-only InetAddress methods.
    @Implementation
    protected VpnService.Builder addAddress(String address, int prefixLength) {
        // Android throws IllegalArgumentException for an invalid address or prefix; this stub
        // accepts anything.
        return builder;
    }

    @Implementation
    protected VpnService.Builder addRoute(String address, int prefixLength) {
        return builder;
    }

    @Implementation
    protected VpnService.Builder addDnsServer(String address) {
        return builder;
    }

    @Implementation
    protected ParcelFileDescriptor establish() throws IOException, InterruptedException {
        synchronized (ShadowVpnServiceBuilder.class) {
            closeAppsSide();
            File dir = new File(System.getProperty("java.io.tmpdir"), "vpn-interface-" + ProcessHandle.current().pid() + "-" + count++);
            dir.mkdirs();
            File tun = new File(dir, "tun");
            File apps = new File(dir, "apps");
            socat = new ProcessBuilder("socat", "PTY,link=" + tun + ",raw,echo=0", "PTY,link=" + apps + ",raw,echo=0")
                    .redirectErrorStream(true).redirectOutput(new File(dir, "socat.log")).start();
            Process started = socat;
            Runtime.getRuntime().addShutdownHook(new Thread(started::destroy));
            for (int i = 0; i < 100 && !(tun.exists() && apps.exists()); i++)
                Thread.sleep(20);
            appsInput = new FileInputStream(apps);
            appsOutput = new FileOutputStream(apps);
            return ParcelFileDescriptor.open(tun, ParcelFileDescriptor.MODE_READ_WRITE);
        }
    }

    private static void closeAppsSide() throws IOException {
        if (socat != null) {
            appsInput.close();
            appsOutput.close();
            socat.destroy();
            socat = null;
        }
    }

    /** An app sends this IP packet into the VPN interface. */
    public static synchronized void writePacket(byte[] packet) throws IOException {
        appsOutput.write(packet);
        appsOutput.flush();
    }

    /** The next IPv4 packet the VPN interface delivers to the apps, or null after timeoutMillis. */
    public static byte[] readPacket(long timeoutMillis) throws IOException, InterruptedException {
        FileInputStream input;
        synchronized (ShadowVpnServiceBuilder.class) {
            input = appsInput;
        }
        long deadline = System.currentTimeMillis() + timeoutMillis;
        byte[] header = new byte[4];
        if (!read(input, header, 0, 4, deadline))
            return null;
        byte[] packet = new byte[(header[2] & 0xff) << 8 | (header[3] & 0xff)];
        System.arraycopy(header, 0, packet, 0, 4);
        return read(input, packet, 4, packet.length - 4, deadline) ? packet : null;
    }

    private static boolean read(FileInputStream input, byte[] buffer, int offset, int count, long deadline)
            throws IOException, InterruptedException {
        while (count > 0) {
            if (input.available() == 0) {
                if (System.currentTimeMillis() > deadline)
                    return false;
                Thread.sleep(5);
                continue;
            }
            int read = input.read(buffer, offset, count);
            offset += read;
            count -= read;
        }
        return true;
    }

    // The framework reads the socket's descriptor with an Android-only method.
    @Implements(VpnService.class)
    public static class Service extends ShadowVpnService {
        @Implementation
        protected boolean protect(DatagramSocket socket) {
            // Always reports success, unlike Android, which returns false when the socket cannot
            // be protected.
            return true;
        }
    }
}
