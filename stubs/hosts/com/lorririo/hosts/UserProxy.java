// Stand-in for the user's own HTTP proxy: Debian's tinyproxy, run on this machine with a config
// written under the build's temporary folder, allowing CONNECT to the VPN server's port 8080 only.
// start() returns its port.
package com.lorririo.hosts;

import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class UserProxy {
    private static Process tinyproxy;
    private static int port;

    public static synchronized int start() throws IOException, InterruptedException {
        if (tinyproxy != null)
            return port;
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        File dir = new File(System.getProperty("java.io.tmpdir"), "tinyproxy-" + port);
        dir.mkdirs();
        File config = new File(dir, "tinyproxy.conf");
        Files.write(config.toPath(), ("Port " + port + "\n"
                + "Listen 127.0.0.1\n"
                + "Timeout 60\n"
                + "Allow 127.0.0.1\n"
                + "ConnectPort " + VpnServer.TCP_PORT + "\n"
                + "MaxClients 20\n"
                + "LogLevel Info\n"
                + "LogFile \"" + new File(dir, "tinyproxy.log").getAbsolutePath() + "\"\n"
                + "PidFile \"" + new File(dir, "tinyproxy.pid").getAbsolutePath() + "\"\n").getBytes(StandardCharsets.UTF_8));
        tinyproxy = new ProcessBuilder("tinyproxy", "-d", "-c", config.getAbsolutePath())
                .redirectErrorStream(true).redirectOutput(new File(dir, "tinyproxy.out")).start();
        Process started = tinyproxy;
        Runtime.getRuntime().addShutdownHook(new Thread(started::destroy));
        for (int i = 0; i < 100; i++) {
            try (Socket probe = new Socket("127.0.0.1", port)) {
                return port;
            } catch (IOException e) {
                Thread.sleep(50);
            }
        }
        throw new IOException("tinyproxy did not start");
    }
}
