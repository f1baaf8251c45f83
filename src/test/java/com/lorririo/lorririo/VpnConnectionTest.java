package com.lorririo.lorririo;

import static com.lorririo.lorririo.SettingsMainScreenTest.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.VpnService;
import android.os.IBinder;
import android.os.Looper;
import android.os.Parcel;
import android.os.ParcelFileDescriptor;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.TextView;

import com.lorririo.hosts.ShadowVpnServiceBuilder;
import com.lorririo.hosts.UserProxy;
import com.lorririo.hosts.VpnServer;
import com.lorririo.vpn.ConnectivityReceiver;
import com.lorririo.vpn.Packet;
import com.lorririo.vpn.VPNProxyServiceNio;
import com.stericson.RootShell.RootShell;

import java.io.File;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class VpnConnectionTest {
    /**
     * Set in setUp; every helper reads preferences and services through it.
     */
    Application app;
    ToolbarActivity activity;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // last_version_check is stored in seconds, the current milliseconds divided by 1000.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString(AppPrefs.apiHostKey, "127.0.0.1")
                .putBoolean("stop_showing_advice", true).putLong("last_version_check", System.currentTimeMillis() / 1000).commit();
        // the server list as the API stand-in gives it, its one server (this machine) selected
        profile().putString("server_data", "{\"servers\": [{\"name\": \"Local server\", \"ip\": \"127.0.0.1\"}]}")
                .putInt("selected_server_index", 0).commit();
        VpnServer.start();
        activity = Robolectric.buildActivity(ToolbarActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("127.0.0.1", AppPrefs.getVpnServer());
    }

    @After
    public void tearDown() {
        VpnServer.stop();
        RootShell.setAccessGiven(false);
        RootShell.clearRecordedCommands();
    }

    /**
     * Editor for preferences file "1", where setUp puts the server list; callers must commit() for
     * the values to be read.
     */
    android.content.SharedPreferences.Editor profile() {
        return app.getSharedPreferences("1", Context.MODE_PRIVATE).edit();
    }

    String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Presses Connect, allows the VPN, and does the system's part: creates, binds and starts the service. */
    ServiceController<VPNProxyServiceNio> connect() {
        Intent intent = new Intent(app, VPNProxyServiceNio.class);
        // The service is created and its binder registered before the click so the activity's bind
        // finds it; startCommand comes last, after consent.
        ServiceController<VPNProxyServiceNio> controller = Robolectric.buildService(VPNProxyServiceNio.class, intent).create();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, VPNProxyServiceNio.class),
                controller.get().onBind(intent));
        activity.findViewById(R.id.connect_button).performClick();
        // The next activity started for result is the consent request; answering RESULT_OK grants
        // it.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
        // Start flags 0 and start id 1; the returned controller lets tests destroy or inspect the
        // service.
        return controller.startCommand(0, 1);
    }

    /**
     * Connects, waits for the DISCONNECT VPN label and a visible log, writes ipPacket into the
     * tunnel and reads the reply with a 10000 timeout; the reply must equal the sent packet with
     * only its two addresses exchanged.
     */
    void connectAndEcho() throws Exception {
        connect();
        waitFor(() -> text(R.id.connect_button).equals("DISCONNECT VPN"));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.log_container).getVisibility());
        byte[] packet = ipPacket();
        ShadowVpnServiceBuilder.writePacket(packet);
        byte[] answer = ShadowVpnServiceBuilder.readPacket(10000);
        for (int i = 12; i < 16; i++) {
            byte source = packet[i];
            packet[i] = packet[i + 4];
            packet[i + 4] = source;
        }
        assertArrayEquals(packet, answer);
    }

    /**
     * A second click on the Connect button ends the session; the service must be the next stopped
     * service and the log hidden again.
     */
    void disconnect() throws Exception {
        activity.findViewById(R.id.connect_button).performClick();
        waitFor(() -> text(R.id.connect_text).equals("Disconnected"));
        assertEquals(VPNProxyServiceNio.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertEquals(View.GONE, activity.findViewById(R.id.log_container).getVisibility());
    }

    /** An IPv4/UDP packet from the VPN address to 10.7.0.1 with a compressible payload. */
    static byte[] ipPacket() {
        // The 26-character phrase repeated 12 times gives 312 bytes of repeated text, so the whole
        // packet is 28 + 312 = 340 bytes.
        byte[] data = "hello through the tunnel; ".repeat(12).getBytes();
        ByteBuffer packet = ByteBuffer.allocate(28 + data.length);
        // A 20-byte IPv4 header with total length 340, TTL 64, protocol 17 and checksum 0, then an
        // 8-byte UDP header from port 40000 to 53 with length 8 + 312 = 320 and checksum 0.
        packet.put((byte) 0x45).put((byte) 0).putShort((short) packet.capacity()).putInt(0).put((byte) 64).put((byte) 17)
                .putShort((short) 0).put(new byte[] {10, 7, 0, 2}).put(new byte[] {10, 7, 0, 1})
                .putShort((short) 40000).putShort((short) 53).putShort((short) (8 + data.length)).putShort((short) 0).put(data);
        return packet.array();
    }

    @Test
    public void udpSessionCarriesPacketsAndRoutesHotspot() throws Exception {
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("interface", "wlan0")
                .putBoolean(AppPrefs.linkHotspotToVpnKey, true).commit();
        RootShell.setAccessGiven(true);
        RootShell.clearRecordedCommands();
        // Launched before connecting so its byte figures can be checked as packets pass.
        LogActivity log = Robolectric.buildActivity(LogActivity.class).setup().get();

        connectAndEcho();
        assertTrue(text(R.id.log_messages).contains("VPN connection successful!"));
        assertTrue(RootShell.getRecordedCommands().contains("ip route add 192.168.43.0/24 dev wlan0 scope link table 61"));
        // Waited for because the download total and its label update after the echo arrives.
        waitFor(() -> AppPrefs.downloadedBytes > 0 && text(R.id.download_count).equals(ToolbarActivity.formatByteCount(AppPrefs.downloadedBytes)));
        assertEquals(ToolbarActivity.formatByteCount(AppPrefs.uploadedBytes), text(R.id.upload_count));
        // Upload must be exactly one ipPacket, 340 bytes.
        assertEquals(ipPacket().length, AppPrefs.uploadedBytes);
        // the log screen's figures follow the packets both ways
        waitFor(() -> log.downloadedText.getText().toString().equals(log.formatBytes(AppPrefs.downloadedBytes)));
        assertEquals(log.formatBytes(AppPrefs.uploadedBytes), log.uploadedText.getText().toString());

        disconnect();
        assertTrue(RootShell.getRecordedCommands().contains("ip route flush table 61"));
    }

    @Test
    public void tcpSessionCountsDownAndDirectProxyAndHeaderTweaksEachCarryPackets() throws Exception {
        // A one-element array lets the anonymous receiver store the latest time_left broadcast.
        long[] timeLeft = {0};
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                timeLeft[0] = intent.getLongExtra("time_left", 0);
            }
        }, new IntentFilter(VPNProxyServiceNio.actionTimerUpdate));
        // With TCP and a connection count of 2 the server must see two more handshakes than before
        // connecting.
        profile().putBoolean("pref_use_tcp", true).putString("pref_connection_count", "2").commit();
        int handshakes = VpnServer.handshakes.get();
        connectAndEcho();
        waitFor(() -> VpnServer.handshakes.get() == handshakes + 2);

        // Ten minutes before the hour's end the warning is posted; its tap restarts the countdown.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(50).plusSeconds(1));
        assertTrue(timeLeft[0] <= 600000);
        Notification warning = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(5);
        Intent tap = shadowOf(warning.contentIntent).getSavedIntent();
        assertEquals(NewMainActivity.class.getName(), tap.getComponent().getClassName());
        // Opening NewMainActivity with the warning's intent and idling 2 s must bring time left
        // above 3590000 ms, within ten seconds of a full hour.
        Robolectric.buildActivity(NewMainActivity.class, tap).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(timeLeft[0] > 3590000);
        disconnect();

        // Second session: one connection through UserProxy on the port its start returns; TCP
        // stays on from the first session.
        profile().putString("pref_connection_count", "1").putBoolean(AppPrefs.enableProxyKey, true)
                .putString("pref_proxy_host", "127.0.0.1").putString("pref_proxy_port", "" + UserProxy.start()).commit();
        connectAndEcho();
        disconnect();

        // Third session keeps the proxy and TCP settings and adds injection with tweak 0; the
        // server must record the request shown below, built from the method, host and path, with
        // the Host header and the custom line appended.
        profile().putBoolean(AppPrefs.enableInjectionKey, true).putString("pref_tweak_list", "0")
                .putString("pref_injection_method_key", "POST").putString("pref_injection_url_key", "/path")
                .putString("pref_injection_host_key", "tweak.example").putBoolean("pref_reverse_proxy", true)
                .putString("pref_injection_line_key", "X-Online-Host: tweak.example").commit();
        connectAndEcho();
        assertEquals("POST http://tweak.example/path HTTP/1.1\r\nHost: tweak.example\r\nX-Online-Host: tweak.example\r\n\r\n",
                VpnServer.lastTweakRequest);
        disconnect();
    }

    @Test
    public void silentServerEndsInConnectionTimeoutAndPremiumRestartsWhenNetworkIsBack() throws Exception {
        // The server is stopped and its UDP port held by a socket that never answers, so the
        // connect attempt gets no reply.
        VpnServer.stop();
        profile().putString("pref_server_connect_timeout", "2").commit();
        try (DatagramSocket silent = new DatagramSocket(new InetSocketAddress("127.0.0.1", VpnServer.UDP_PORT))) {
            // a premium user with auto-connect, whose network is gone when the service ends
            PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("access_vpn", true).commit();
            profile().putBoolean("pref_auto_connect_vpn", true).commit();
            long start = System.currentTimeMillis();
            ServiceController<VPNProxyServiceNio> service = connect();
            waitFor(() -> ShadowToast.showedToast("Connection Timeout") && text(R.id.connect_button).equals("CONNECT VPN"));
            // With a timeout preference of 2, at least 1000 ms must pass before the Connection
            // Timeout toast.
            assertTrue(System.currentTimeMillis() - start >= 1000);
            assertEquals("Disconnected", text(R.id.connect_text));

            ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo network = connectivity.getActiveNetworkInfo();
            // The network is removed before destroy so the service ends offline; the
            // ConnectivityReceiver component must then be enabled.
            shadowOf(connectivity).setActiveNetworkInfo(null);
            service.destroy();
            ComponentName receiver = new ComponentName(app, ConnectivityReceiver.class);
            assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, app.getPackageManager().getComponentEnabledSetting(receiver));
            // the network is back: the service starts again in the background
            shadowOf(connectivity).setActiveNetworkInfo(network);
            // Cleared first so getNextStartedService returns the start caused by the receiver;
            // that start must carry started_bg true and leave the receiver disabled again.
            shadowOf(app).clearStartedServices();
            new ConnectivityReceiver().onReceive(app, new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
            assertTrue(shadowOf(app).getNextStartedService().getBooleanExtra("started_bg", false));
            assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, app.getPackageManager().getComponentEnabledSetting(receiver));
        }
    }

    @Test
    public void cancelAfterTheVpnIsRefusedLeavesTheScreenDisconnected() {
        ToolbarActivity.vpnService = null;
        activity.findViewById(R.id.connect_button).performClick();
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        // After consent is refused the button reads Cancel, and a click must bring back CONNECT
        // VPN.
        assertEquals("Cancel", text(R.id.connect_button));
        activity.findViewById(R.id.connect_button).performClick();
        assertEquals("CONNECT VPN", text(R.id.connect_button));
    }

    @Test
    public void serverClosingTheConnectionOrTheSystemRevokingEndsTheVpn() throws Exception {
        profile().putBoolean("pref_use_tcp", true).commit();
        ServiceController<VPNProxyServiceNio> service = connect();
        waitFor(() -> text(R.id.connect_button).equals("DISCONNECT VPN"));
        VpnServer.stop();
        // the main looper is left alone here, as a service that kept reading the closed
        // connection would flood it with log messages
        for (int i = 0; i < 100 && !shadowOf(service.get()).isStoppedBySelf(); i++)
            Thread.sleep(100);
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        waitFor(() -> text(R.id.connect_text).equals("Disconnected"));
        assertTrue(ShadowToast.showedToast("connection closed by network"));

        VpnServer.start();
        service = connect();
        waitFor(() -> text(R.id.connect_button).equals("DISCONNECT VPN"));
        // A bind with SERVICE_INTERFACE yields the binder the system holds; VpnService treats a
        // LAST_CALL_TRANSACTION on it as a revoke, which must also end in Disconnected.
        IBinder system = service.get().onBind(new Intent(VpnService.SERVICE_INTERFACE));
        system.transact(IBinder.LAST_CALL_TRANSACTION, Parcel.obtain(), null, 0);
        waitFor(() -> text(R.id.connect_text).equals("Disconnected"));
    }

    @Test(timeout = 10000) // the runner interrupts a start that waits
    public void secondStartWhileRunningDoesNotWait() {
        VpnServer.stop();
        // No server is running; two start commands in a row must return within 5000 ms, and the
        // 10000 ms test timeout ends the run if the second one blocks.
        ServiceController<VPNProxyServiceNio> service = Robolectric.buildService(VPNProxyServiceNio.class).create();
        long start = System.currentTimeMillis();
        service.startCommand(0, 1).startCommand(0, 2);
        assertTrue(System.currentTimeMillis() - start < 5000);
        service.get().stopVpn(true);
    }

    @Test
    public void proxyThatCannotReachServerIsReported() throws Exception {
        // a server the proxy cannot reach
        profile().putString("selected_server_value", "127.0.0.2").putBoolean("pref_use_tcp", true)
                .putBoolean(AppPrefs.enableProxyKey, true).putString("pref_proxy_host", "127.0.0.1")
                .putString("pref_proxy_port", "" + UserProxy.start()).commit();
        connect();
        // The toast must carry the proxy's 500 status line, and the screen must end Disconnected.
        waitFor(() -> ShadowToast.showedToast("Proxy refused the connection: HTTP/1.1 500 Unable to connect"));
        assertEquals("Disconnected", text(R.id.connect_text));
    }

    @Test
    public void nativeFramesUseWholeFramesOnly() throws Exception {
        VPNProxyServiceNio service = Robolectric.buildService(VPNProxyServiceNio.class).get();
        byte[] packet = ipPacket();
        // The frame must start with 0x60 and be shorter than the 340-byte packet.
        ByteBuffer frame = service.compressPackets(ByteBuffer.wrap(packet), packet.length, ByteBuffer.allocate(1024));
        assertEquals(0x60, frame.get(0));
        assertTrue(frame.limit() < packet.length);
        ByteBuffer read = ByteBuffer.allocate(2048);
        // The read buffer holds one whole frame followed by its first 10 bytes, a partial second
        // frame.
        read.put(frame.duplicate()).put(frame.duplicate().limit(10)).flip();

        // Decompressed packets are written to a temporary file's descriptor so they can be read
        // back.
        File tun = File.createTempFile("tun", null);
        ParcelFileDescriptor descriptor = ParcelFileDescriptor.open(tun, ParcelFileDescriptor.MODE_READ_WRITE);
        Packet parent = new Packet();
        service.decompressPackets(read, read.limit(), parent, descriptor.getFd(), new ArrayList());
        descriptor.close();
        // Only the whole frame is used, so the count equals its length and the file holds exactly
        // the original packet.
        assertEquals(frame.limit(), parent.getNumUsed());
        assertArrayEquals(packet, Files.readAllBytes(tun.toPath()));
    }
}
