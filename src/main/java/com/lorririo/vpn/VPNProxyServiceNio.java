/*
 * Runs the VPN. onStartCommand resets state and starts a main thread whose run() gets a server and
 * connects in one of two ways: over TCP through SelectorFactory, or over UDP with an encrypted
 * JSON handshake. It then builds the tun interface in configureInterface and starts a
 * VpnInterfaceReader thread on it. After that, the main thread loops on one selector: it registers
 * channels that ConnectionFactory leaves in pendingChannels and hands readable data to native
 * decompressPackets together with the tun descriptor. Reconnect requests raised from other threads
 * are carried out inside that loop by rebuilding the interface. Every exit from run() ends in
 * shutdownService, whose disconnect closes the reader, factory, tun, channels and selector in that
 * order; onDestroy may then restart the service.
 */
package com.lorririo.vpn;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.VpnService;
import android.net.wifi.WpsInfo;
import android.net.wifi.p2p.WifiP2pConfig;
import android.net.wifi.p2p.WifiP2pDevice;
import android.net.wifi.p2p.WifiP2pDeviceList;
import android.net.wifi.p2p.WifiP2pInfo;
import android.net.wifi.p2p.WifiP2pManager;
import android.os.Build;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.IBinder;
import android.os.ParcelFileDescriptor;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.NotificationCompat;
import android.util.Log;
import android.widget.Toast;

import com.crypto.util.CryptoUtil;
import com.lorririo.dhcp.DhcpServer;
import com.lorririo.errors.AddressConnectException;
import com.lorririo.errors.ConfigReceiveException;
import com.lorririo.errors.ProxyConnectException;
import com.lorririo.errors.VpnException;
import com.lorririo.lorririo.AppPrefs;
import com.lorririo.lorririo.NewMainActivity;
import com.lorririo.lorririo.R;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.stericson.RootShell.RootShell;
import com.stericson.RootShell.exceptions.RootDeniedException;
import com.stericson.RootShell.execution.Command;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.channels.Channel;
import java.nio.channels.ClosedChannelException;
import java.nio.channels.ClosedSelectorException;
import java.nio.channels.DatagramChannel;
import java.nio.channels.FileChannel;
import java.nio.channels.ScatteringByteChannel;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.SocketChannel;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeoutException;

import javax.crypto.spec.SecretKeySpec;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The service is its own Runnable: run() is the body of mainThread, and the Wi-Fi P2P listener
 * callbacks arrive on this same object.
 */
@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH )
public class VPNProxyServiceNio extends VpnService
        implements WifiP2pManager.ConnectionInfoListener, LogCallback, PacketSink, Runnable,
        WifiP2pManager.PeerListListener {
    String logTag = "VPNProxyServiceNio";
    /**
     * Actions for local broadcasts. This class sends CONNECTION_SUCCESS,
     * INTERNAL_CONNECTION_FAILED, RESTART_INTERFACE, INTERFACE_RESTART_DONE, STARTING_BACKGROUND,
     * CLEAR_UI and CONNECT_LOG; the other actions are declared for other classes.
     */
    public static String actionConnectionSuccess = "com.lorririo.lorririo.CONNECTION_SUCCESS";
    public static String actionConnectionFailed = "com.lorririo.lorririo.CONNECTION_FAILED";
    public static String actionVpnStopped = "com.lorririo.lorririo.VPN_STOPPED";
    public static String actionInternalConnectionFailed = "com.lorririo.lorririo.INTERNAL_CONNECTION_FAILED";
    public static String actionRestartInterface = "com.lorririo.lorririo.RESTART_INTERFACE";
    public static String actionInterfaceRestartDone = "com.lorririo.lorririo.INTERFACE_RESTART_DONE";
    public static String actionStartingBackground = "com.lorririo.lorririo.STARTING_BACKGROUND";
    public static String actionClearUi = "com.lorririo.lorririo.CLEAR_UI";
    public static String actionConnectLog = "com.lorririo.lorririo.CONNECT_LOG";
    public static String actionTimerUpdate = "com.lorririo.lorririo.TIMER_UPDATE";
    public static String actionShowPremium = "com.lorririo.lorririo.SHOW_PREMIUM";
    public static byte[] tcpMarker = {0x60};
    public static int stateStarting = 1;
    public static int stateConnected = 2;
    public static int stateReconnecting = 3;
    /**
     * state is static, so it is shared by every instance. run() moves it from Starting to
     * Connected, and a reconnect sets it to Reconnecting and back to Connected.
     */
    public static int state = stateStarting;
    /**
     * readPackets relies on this call recording in parent how many bytes it consumed from the
     * start of buf (getNumUsed) and on it taking the tun descriptor directly. The implementation
     * lives in the native libraries loaded by the static block.
     */
    public native void decompressPackets(ByteBuffer buf, int limit, Packet parent, int fd, ArrayList packetList);
    public native ByteBuffer compressPackets(ByteBuffer buf, int amt, ByteBuffer tempBuf);

    public  InetSocketAddress serverAddress = null;
    public String ipAddress = null;
    private Thread mainThread = null;
    private Thread interfaceReaderThread = null;
    private ConnectionFactory connectionFactory = null;

    private final IBinder binder = new VpnBinder(this);
    LocalBroadcastManager broadcastManager;

    /**
     * Set by configureInterface and never cleared here. The UDP handshake only treats a readable
     * key as the config reply while this is false.
     */
    private boolean ifaceConfigured = false;
    /**
     * Set from any thread by requestReconnect and cleared by the run() loop once it acts on the
     * request.
     */
    private boolean reconnectRequested = false;
    /**
     * Set first thing in disconnect and reset in onStartCommand. The UDP handshake loop and
     * onDestroy both check it.
     */
    private boolean disconnecting = false;
    private ByteBuffer headerBuffer = ByteBuffer.allocate(4);
    /**
     * Handed to SelectorFactory.connectAndRun for the TCP setup exchange and cleared once setup
     * succeeds.
     */
    private ByteBuffer tcpReadBuffer = ByteBuffer.allocate(32768);
    private ByteBuffer directWriteBuffer = ByteBuffer.allocateDirect(16384);
    private ByteBuffer directTempBuffer = ByteBuffer.allocateDirect(4096);
    private ParcelFileDescriptor tunInterface = null;
    private FileOutputStream tunOutput = null;
    private FileInputStream tunInput = null;
    private FileChannel tunOutputChannel = null;
    private FileChannel tunInputChannel = null;
    private long lastWriteTime = 0;
    /**
     * Seconds since the epoch of the last read in which decompressPackets consumed at least one
     * byte.
     */
    private long lastActivityTime = 0;
    private long lastPingTime = 0;
    /**
     * Passed to the native decoder on every read.
     */
    private  ArrayList packetList = new ArrayList();
    public  int clientId = 0;
    final Object lock = new Object();
    private DhcpServer dhcpServer = null;
    private VpnInterfaceReader interfaceReader = null;
    private ConnectionReceiver connectionReceiver = null;
    private SecretKeySpec secretKey = null;
    private Socket controlSocket = null;
    private boolean stoppedByUser = false;
    /**
     * Created fresh for each TCP start and consumed by ConnectionFactory; stopConnectionFactory
     * empties it and queues a close request.
     */
    private BlockingQueue connectionRequests = null;
    private SocketChannel tcpChannel;
    private WifiP2pManager p2pManager = null;
    private WifiP2pManager.Channel p2pChannel = null;
    private ArrayList discoveredPeers = new ArrayList();
    Handler mainHandler = null;
    private Runnable startRunnable = null;
    private Runnable stopRunnable = null;
    private Packet controlPacket;
    private ExecutorService executor = null;
    private ConcurrentHashMap sessionsByKey = new ConcurrentHashMap();
    private ConcurrentHashMap sessionsById = new ConcurrentHashMap();
    /**
     * A new timer is built on each start, with a one-hour total (3600000 ms) and one-second ticks.
     * It is started only on the TCP path and only when the user has no VPN access.
     */
    private CountDownTimer connectionTimer = null;

    static {
        // The native methods above bind to these libraries when the class loads. If any load
        // fails, class initialization fails with UnsatisfiedLinkError.
        System.loadLibrary("stlport_shared");
        System.loadLibrary("lzo-static");
        System.loadLibrary("packet_parser");

    }


    /**
     * The inner catches report errors differently: I/O and a closed selector only clear the UI,
     * while VPN setup errors send INTERNAL_CONNECTION_FAILED with the message as error_string. The
     * outer catch handles everything else, and the finally block always calls shutdownService.
     */
    @Override
    public void run() {
        try {
            try {
                state = stateStarting;
                try {
                    // The 30 is sent as the timeout extra of the log broadcast; how it is used is
                    // up to the receiver.
                    logMessageWithTimeout("Retrieving server list", 30);
                    SelectorFactory.serverHost = AppPrefs.getVpnServer();
                    // An empty host is raised as AddressConnectException, and the catch below
                    // turns that into a new AddressConnectException. Any failure here therefore
                    // ends in the INTERNAL_CONNECTION_FAILED branch.
                    if (SelectorFactory.serverHost.isEmpty() == true) {
                        logMessage("Could not get server list. Make sure you have an active internet connection and try again");
                        throw new AddressConnectException();
                    }
                    logMessage("Gotten a VPN server to use.");
                } catch (Exception e) {
                    e.printStackTrace();
                    logMessage("Could not get server list. Make sure you have an active internet connection and try again");
                    throw new AddressConnectException();
                }
                boolean isCustomProxyUsed = AppPrefs.isProxyEnabled();

                // Opened before the protocol branch because both the TCP and UDP setup register on
                // it.
                selector = Selector.open();
                if (useUdp == false) {
                    logMessage("Connecting to VPN server");
                    broadcastLog("PROTOCOL: TCP");

                    // Injection takes priority over the proxy: with injection on, the target is
                    // the server on port 5555 whatever the proxy setting. With injection off, the
                    // target is the server's own port when no proxy is set, or the proxy's host
                    // and port when one is. Example: proxy enabled and injection off gives
                    // AppPrefs.getProxyHost():getProxyPort().
                    InetSocketAddress proxyDestination = !isCustomProxyUsed && !AppPrefs.isInjectionActive()?
                            new InetSocketAddress(SelectorFactory.serverHost, SelectorFactory.serverPort):
                            AppPrefs.isInjectionActive()? new InetSocketAddress(SelectorFactory.serverHost, 5555) : new InetSocketAddress(AppPrefs.getProxyHost(), AppPrefs.getProxyPort());
                    tcpChannel = createTcpChannel();
                    //add the tcp channel we have to the open channels list, so it is closed on any failure below
                    openChannels.add(tcpChannel);
                    // connectAndRun may return a different selector, so the field is reassigned;
                    // every later select and register uses the returned one.
                    selector = SelectorFactory.connectAndRun(this, tcpChannel, selector, proxyDestination, tcpReadBuffer, SelectorFactory.MODE_WORKER);

                    SelectionKey key = tcpChannel.keyFor(selector);
                    // Registering a channel that is already on this selector returns its existing
                    // key with the interest set changed to OP_READ. The Packet(0) attached next is
                    // the reassembly state readPackets keeps for the channel.
                    tcpChannel.register(selector, SelectionKey.OP_READ);
                    key.attach(new Packet(0));

                    // A null ipAddress after connectAndRun ends the start before any interface is
                    // built.
                    if (ipAddress == null) {
                        throw new AddressConnectException();
                    }

                    // packetDeque is the same deque later handed to VpnInterfaceReader, so the
                    // reader sees the TCP channel there.
                    packetDeque.put(tcpChannel);
                    tcpReadBuffer.clear();

                    connectionRequests = new LinkedBlockingQueue();
                    // ConnectionFactory takes requests from connectionRequests and puts the
                    // channels it opens into pendingChannels, which this loop registers.
                    connectionFactory = new ConnectionFactory(connectionRequests, this, this, mainHandler,
                            pendingChannels);
                    connectionFactory.start();
                    // clientId is passed back in from the field so configureInterface can store it
                    // again; the reconnect path does the same.
                    configureInterface(ipAddress, clientId);
                    state = stateConnected;
                    broadcastManager.sendBroadcast(new Intent(actionConnectionSuccess));


                    interfaceReaderThread = createReaderThread();
                    interfaceReaderThread.start();
                    if (!AppPrefs.hasVpnAccess())
                        connectionTimer.start();
                } else {
                    broadcastLog("Protocol: UDP");
                    runUdpHandshake();
                    udpChannel.keyFor(selector).attach(new Packet());
                }

                // The loop ends when the thread is interrupted, which disconnect does to
                // mainThread, or when a selector call throws because disconnect closed it.
                while (true) {
                    if (Thread.interrupted())
                        break;

                    //check for any new channels we've opened
                    if (!useUdp) {
                        // At most one pending channel is registered per round. Example: three
                        // queued channels are registered over three rounds, and each round can
                        // wait up to five seconds if no key becomes ready.
                        SocketChannel channel = (SocketChannel) pendingChannels.poll();
                        if (channel != null) {
                            try {
                                // The id is the key count plus one. With only the TCP key
                                // registered, the first added channel gets Packet(2).
                                channel.register(selector, SelectionKey.OP_READ | SelectionKey.OP_WRITE, new Packet(selector.keys().size() + 1));
                                openChannels.add(channel);

                            } catch (ClosedChannelException e) {
                                e.printStackTrace();
                            }

                        }
                    }

                    //we set the update interval to five seconds
                    selector.select(5000);

                    Iterator i = selector.selectedKeys().iterator();
                    while (i.hasNext()) {
                        SelectionKey key = (SelectionKey) i.next();
                        // The selector never removes keys from the selected set itself. Without
                        // this, a key would still count as selected in later rounds.
                        i.remove();

                        // isValid is checked first, because isReadable throws on a key cancelled
                        // during this round.
                        if (key.isValid() && key.isReadable()) {
                            // The return value is not used. On a read error readPackets has
                            // already called shutdownService, and because that runs on this
                            // thread, the interrupt it sets ends the loop at the next check.
                            readPackets(key);
                        }

                    }

                    if (reconnectRequested) {
                        reconnectRequested = false;

                        // The reader is stopped and joined before the tun is closed so its thread
                        // is not reading a closed descriptor. The pause lasts
                        // getInterfaceRestartDuration seconds (for example, 3 gives 3000 ms)
                        // before the interface is rebuilt with the same address and client id.
                        state = stateReconnecting;
                        broadcastManager.sendBroadcast(new Intent(actionRestartInterface));
                        stopInterfaceReader();
                        closeTunInterface();
                        tunInterface = null;
                        Thread.sleep(1000 * AppPrefs.getInterfaceRestartDuration());
                        configureInterface(ipAddress, clientId);
                        interfaceReaderThread = createReaderThread();
                        interfaceReaderThread.start();
                        state = stateConnected;
                        broadcastManager.sendBroadcast(new Intent(actionInterfaceRestartDone));
                    }


                }


            } catch (ClosedSelectorException | IOException ioError) {
                Log.i(logTag, "IO Exception");
                broadcastManager.sendBroadcast(new Intent(actionClearUi));
                ioError.printStackTrace();
            } catch (VpnException | ConfigReceiveException | AddressConnectException | ProxyConnectException error) {
                Intent intent = new Intent(actionInternalConnectionFailed);
                intent.putExtra("error_string", error.getMessage());
                broadcastManager.sendBroadcast(intent);

                error.printStackTrace();
            }
        } catch (Exception e) {
            broadcastManager.sendBroadcast(new Intent(actionClearUi));
            e.printStackTrace();

        } finally {
            // Because disconnect can already have run, it may run a second time here. That pass
            // finds the reader and tun already null and the selector gone, so only the repeated
            // closes and broadcasts happen.
            Log.i(logTag, "finally called");

            shutdownService();
        }
    }

    private  Selector selector;

    /**
     * Copy-on-write because the main thread adds channels while disconnect, which can run on
     * another thread, iterates over the list to close them.
     */
    List openChannels = new CopyOnWriteArrayList();
    /**
     * Filled by ConnectionFactory on its own thread and drained by the run() loop; the queue is
     * non-blocking, so poll returns null when it is empty.
     */
    ConcurrentLinkedQueue pendingChannels = new ConcurrentLinkedQueue();

    LinkedBlockingQueue outboundQueue = new LinkedBlockingQueue();
    LinkedBlockingQueue inboundQueue = new LinkedBlockingQueue();
    /**
     * Capacity 1: onStartCommand puts a token and stopInterfaceReader takes it; onStartCommand
     * clears it first, so a second start before any stop does not block.
     */
    LinkedBlockingDeque signalQueue = new LinkedBlockingDeque(1);
    ArrayList pendingPackets = new ArrayList();

    /**
     * Shared with VpnInterfaceReader; on the TCP path run() puts the TCP channel here.
     */
    LinkedBlockingDeque packetDeque = new LinkedBlockingDeque();

    /**
     * These two buffers go to every VpnInterfaceReader created, so a rebuilt reader reuses them.
     */
    ByteBuffer readBuffer = ByteBuffer.allocate(8192);
    ByteBuffer lengthBuffer = ByteBuffer.allocate(4);

    DatagramChannel udpChannel = null;
    /**
     * Overwritten on each start from AppPrefs.usesDefaultProtocol; true selects the UDP handshake
     * path.
     */
    boolean useUdp = true;
    ByteBuffer udpBuffer = ByteBuffer.allocateDirect(8192);

    //broadcasts a message to the connection log
    public void logMessage(String message) {
        // Appends a newline so entries in the connection log stay on separate lines.
        Intent intent = new Intent(actionConnectLog);
        intent.putExtra("logmessage", message + "\n");
        broadcastManager.sendBroadcast(intent);
    }

    /**
     * No newline is appended here, and the timeout travels as an int extra next to the message.
     */
    public void logMessageWithTimeout(String message, int timeout) {
        Intent intent = new Intent(actionConnectLog);
        intent.putExtra("logmessage", message);
        intent.putExtra("timeout", timeout);
        broadcastManager.sendBroadcast(intent);
    }
    //runs a command as root
    public static void runRootCommand(Command command) {
        // Returns silently without root. Shell errors are only printed, so callers never learn
        // whether a command ran.
        if (RootShell.isAccessGiven() == false)
            return;
        try {
            RootShell.getShell(true).add(command);
        } catch (RootDeniedException | TimeoutException | IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Each channel is closed in its own try, so one failing close does not keep the others open.
     */
    void closeChannels(List channels) {
        for (Iterator i = channels.iterator(); i.hasNext();) {

            Channel channel = (Channel) i.next();
            try {
                channel.close();
            } catch (IOException e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Closes the root shell opened by getShell(true) in runRootCommand.
     */
    public static void closeRootShell() {
        try {
            RootShell.closeShell(true);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Goes to the separate LOG action rather than the connection log used by logMessage.
     */
    private void broadcastLog(String message) {
        Intent fullLogIntent = new Intent("com.lorririo.lorririo.LOG");
        fullLogIntent.putExtra("logmessage", message + "\n");
        broadcastManager.sendBroadcast(fullLogIntent);
    }

    /**
     * Teardown order: reader and connection factory threads stop first so nothing touches the tun
     * descriptor or the sockets while they close, then the selector is closed, which wakes run()
     * with ClosedSelectorException, and finally the main thread is interrupted. The disconnecting
     * flag also ends the UDP handshake loop and keeps onDestroy from running this a second time.
     */
    public void disconnect() {
        disconnecting = true;
        broadcastLog("Disconnecting VPN...");
        NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // Id 5 is the hour-limit warning posted by showTimeoutNotification.
        manager.cancel(5);
        if (connectionTimer != null)
            connectionTimer.cancel();

        if (controlSocket != null) {
            try {
                controlSocket.close();

            } catch (IOException e) {
                e.printStackTrace();
            }

        }

        broadcastLog("Stopping interface I/O");
        // Route teardown is queued on the root shell inside closeTunInterface before
        // closeRootShell runs below.
        stopInterfaceReader();

        stopConnectionFactory();


        Log.i(logTag, "stopping vpn");

        if (tunInterface != null)
            closeTunInterface();


        closeChannels(openChannels);
        if (selector != null) {

            try {
                selector.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            selector = null;
        }
        mainThread.interrupt();

        closeRootShell();
        broadcastLog("VPN Stopped!");
        broadcastLog("\n");

    }

    /**
     * Restarts the countdown from the full hour. It needs onStartCommand to have created the timer
     * first.
     */
    public void resetConnectionTimer() {
        connectionTimer.cancel();
        connectionTimer.start();
    }

    /**
     * The flag is stored before teardown so that onDestroy, which follows stopSelf, skips its
     * automatic restart when the stop came from the user.
     */
    public void stopVpn(boolean stoppedByUser) {
        this.stoppedByUser = stoppedByUser;
        disconnect();
    }

    //used to configure an interface that will be used in VPN
    public void configureInterface(String address, int clientId) {
        ipAddress = address;
        broadcastLog("Configuring VPN interface...");
        this.clientId = clientId;
        Log.i(logTag, "new Ip address is " + address);
        Builder builder = new Builder();
        builder.setMtu(AppPrefs.getMtu());
        builder.addAddress(address, 32);
        builder.setSession("NetLoop");
        //route everything via the VPN interface
        builder.addRoute("0.0.0.0", 0);
        if (AppPrefs.isUseDns())
            builder.addDnsServer("8.8.8.8");

        tunInterface = builder.establish();
        // Both streams wrap the same descriptor. The input stream made here is replaced by a new
        // one in createReaderThread.
        tunOutput = new FileOutputStream(tunInterface.getFileDescriptor());
        tunOutputChannel = tunOutput.getChannel();
        tunInput = new FileInputStream(tunInterface.getFileDescriptor());
        tunInputChannel = tunInput.getChannel();
        ifaceConfigured = true;
        // Hotspot routing needs the preference to be on and a named interface, and
        // setupRoutingRules also requires root.
        if (AppPrefs.isLinkHotspotToVpn() && !AppPrefs.getInterface().isEmpty()) {
            setupRoutingRules();
        }
    }

    private void setupRoutingRules() {
        if (RootShell.isAccessGiven() == false) {
            Log.i(logTag, "Root Access not granted");
            return;
        }

        //we setup two rules here.
        runRootCommand(new IptablesSetupCommand(this, 0, "iptables -t filter -F FORWARD ",
                        "iptables -t nat -F POSTROUTING", "iptables -t filter -I FORWARD -j ACCEPT",
                        "iptables -t nat -I POSTROUTING -j MASQUERADE"));

        Log.i(logTag, "rule not already added");
        String interfaceName = AppPrefs.getInterface();
        runRootCommand(new RoutingSetupCommand(this, 0, "ip rule add from 192.168.43.0/24 lookup 61",
                "ip route add default dev tun0 scope link table 61",
                String.format("ip route add 192.168.43.0/24 dev %s scope link table 61", interfaceName),
                String.format("ip route add broadcast 255.255.255.255 dev %s scope link table 61", interfaceName)));

    }

    /**
     * Turns off the manifest-declared ConnectivityReceiver at every start; onDestroy turns it back
     * on when a restart has to wait for a network. DONT_KILL_APP keeps the process alive through
     * the change.
     */
    public void disableConnectivityReceiver() {
        ComponentName receiver = new ComponentName(this, ConnectivityReceiver.class);
        PackageManager pm = this.getPackageManager();

        pm.setComponentEnabledSetting(receiver,
                PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                PackageManager.DONT_KILL_APP);
    }

    /**
     * Non-blocking so the connect and all reads go through the selector.
     */
    SocketChannel createTcpChannel() throws IOException {
        SocketChannel channel = SocketChannel.open();
        channel.configureBlocking(false);
        return channel;
    }

    /**
     * A failed close is only printed. The routing teardown runs under the same condition as
     * setupRoutingRules, and nulling the field makes disconnect skip a second close.
     */
    void closeTunInterface() {
        Log.i(logTag, "closing vpn interface");
        try {
            tunInterface.close();

        } catch (Exception e) {
            e.printStackTrace();
        }
        if (AppPrefs.isLinkHotspotToVpn() && !AppPrefs.getInterface().isEmpty()) {
            runRootCommand(new RouteTeardownCommand(this, 0, "ip route flush table 61",
                    "iptables -t filter -F FORWARD ", "iptables -t nat -F POSTROUTING"));
        }

        tunInterface = null;
    }

    /**
     * connectionFactory is not set back to null, so a second call queues another close request;
     * join then returns at once for a thread that has already finished.
     */
    void stopConnectionFactory() {
        if (connectionFactory != null) {
            // Pending requests are dropped so that the close request is the next item the
            // connection factory sees.
            connectionRequests.clear();
            connectionRequests.add(new ConnectionRequest(ConnectionFactory.closeRequest));
            connectionFactory.shutdown();
            try {
                // Blocks until the connection factory thread has finished, so no write can overlap
                // the channel close that follows in disconnect.
                connectionFactory.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The OkHttp request is enqueued asynchronously, so this method does not wait for it. poll
     * takes the start token without blocking and returns null if it is already gone. Joining the
     * reader thread before returning lets callers close the tun safely afterwards, and nulling
     * interfaceReader turns repeat calls into no-ops.
     */
    void stopInterfaceReader() {
        if (interfaceReader != null) {
            interfaceReader.stop();
            Request request = new Request.Builder().url("http://" + AppPrefs.getApiHost("google.com")).build();
            OkHttpClient client = new OkHttpClient();
            client.newCall(request).enqueue(new KeepAliveCallback(this));
            signalQueue.poll();

            Log.i(logTag, "closing thread");
            interfaceReaderThread.interrupt();

            try {
                interfaceReaderThread.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            Log.i(logTag, "old thread interrupted");
            interfaceReader = null;


        }

    }

    /**
     * Only sets a flag; the run() loop acts on it after the current select round, which can take
     * up to five seconds.
     */
    public void requestReconnect() {
        this.reconnectRequested = true;
    }



    public String getIpAddress() {
        return ipAddress;
    }

    public int getClientId() {
        return clientId;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // The system binds with VpnService's own action and needs the platform binder, e.g. for revoke.
        IBinder systemBinder = super.onBind(intent);
        return systemBinder != null ? systemBinder : binder;
    }

    @Override
    public void onConnectionInfoAvailable(WifiP2pInfo info) {
        Log.i("Connection service", "gotten connection info");
        // The only reaction is a toast showing whether this device owns the P2P group.
        if (info.isGroupOwner) {
            Toast.makeText(this, "is group owner", Toast.LENGTH_SHORT).show();

        } else {
            Toast.makeText(this, "not group owner", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onDestroy() {
        // When teardown has not already run, for example because the system destroyed the service,
        // it is done here and the UI is cleared. onStartCommand clears the flag again for the next
        // start.
        if (disconnecting == false) {
            broadcastManager.sendBroadcast(new Intent(VPNProxyServiceNio.actionClearUi));
            disconnect();
        }

        super.onDestroy();

        //if this service was killed for any reason other than the user wanting us to, we restart it.
        if (AppPrefs.isAutoConnectVpn() && !stoppedByUser && AppPrefs.hasVpnAccess() &&
        AppPrefs.getCurrentService() == 1) {
            //if we are not connected back to the internet, then it means we will have to start the receiver
            //that restarts the service
            if (isNetworkConnected() == true) {
                //if network is available, then we start the service without the wait
                Log.i(logTag, "restarting immediately");
                Intent intent = new Intent(this, VPNProxyServiceNio.class);
                intent.putExtra("started_bg", true);
                startService(intent);
            } else {
                // Without a network the service is not started. ConnectivityReceiver is re-enabled
                // so that it can restart the service once connectivity returns.
                ComponentName receiver = new ComponentName(this, ConnectivityReceiver.class);
                PackageManager pm = this.getPackageManager();

                pm.setComponentEnabledSetting(receiver,
                        PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                        PackageManager.DONT_KILL_APP);
            }

        }
    }

    @Override
    public void onPeersAvailable(WifiP2pDeviceList peers) {
        // Peers accumulate across callbacks without being cleared, so the connect always targets
        // the first device ever found. A groupOwnerIntent of 0 asks to be a client rather than the
        // group owner, and PBC selects push-button WPS.
        discoveredPeers.addAll(peers.getDeviceList());
        if (!discoveredPeers.isEmpty()) {
            WifiP2pDevice device = (WifiP2pDevice) discoveredPeers.get(0);
            WifiP2pConfig config = new WifiP2pConfig();
            config.groupOwnerIntent = 0;

            config.deviceAddress = device.deviceAddress;
            config.wps.setup = WpsInfo.PBC;

            p2pManager.connect(p2pChannel, config, new PeerConnectListener(this));
        }
    }

    @Override
    public void onRevoke() {
        Log.i(logTag, "Closing VPN interface from notification");
        broadcastManager.sendBroadcast(new Intent(VPNProxyServiceNio.actionClearUi));
        // Treated as a user stop, so onDestroy will not restart the service after the system
        // revokes the VPN.
        stopVpn(true);
        stopSelf();
        super.onRevoke();

    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Preferences are initialised before any other line here or in run() reads them. The
        // Handler is created on the thread that runs onStartCommand, so postLogMessage tasks run
        // there.
        disableConnectivityReceiver();
        AppPrefs.init(this);
        broadcastManager = LocalBroadcastManager.getInstance(this);
        mainHandler = new Handler();

        disconnecting = false;
        useUdp = AppPrefs.usesDefaultProtocol();
        String checkSum = AppPrefs.getApkChecksum(this);
        try {
            // The token is consumed by stopInterfaceReader. With capacity 1, a token left by a
            // second start before any stop is cleared first, so put does not block.
            signalQueue.clear();
            signalQueue.put(0);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        connectionTimer = new ConnectionTimer(this, 3600000, 1000);
        // START_STICKY lets the system recreate the service with a null intent, which is why the
        // intent is checked before its extras are read.
        if (intent != null) {
            if (intent.getBooleanExtra("started_bg", false) == true) {
                prepare(this);
                broadcastManager.sendBroadcast(new Intent(actionStartingBackground));
                Toast.makeText(this, "Will continue trying to connect in the background", Toast.LENGTH_SHORT).show();
            }
        }
        NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // Id 0 is the disconnected notification from showDisconnectedNotification, which is stale
        // once a new start begins.
        manager.cancel(0);
        mainThread = new Thread(this, "VPNProxyServiceNio");
        connectionReceiver = new ConnectionReceiver(this);
        controlPacket = new Packet();
        mainThread.start();

        return START_STICKY;
    }

    /**
     * protect keeps the UDP socket's own traffic out of the tunnel. Each select round adds 1000 to
     * counter even if it returns early, so a 10-second server timeout allows ten rounds. The loop
     * also ends quietly once disconnecting is set.
     */
    private void runUdpHandshake() throws PackageManager.NameNotFoundException, ConfigReceiveException, IOException, GeneralSecurityException, JSONException {
        udpChannel = DatagramChannel.open();
        openChannels.add(udpChannel);
       String vpnServer = AppPrefs.getVpnServer();
       InetSocketAddress destination = serverAddress = new InetSocketAddress(vpnServer, 8060);

       udpChannel.configureBlocking(false);
       protect(udpChannel.socket());
       SelectionKey key = udpChannel.register(selector, SelectionKey.OP_READ | SelectionKey.OP_WRITE);

       key.attach(new Packet(0));
       udpChannel.connect(destination);
       udpChannel.socket().setReuseAddress(true);

       int counter = 0;
       final int maxTimeout = AppPrefs.getServerConnectTimeout() * 1000;
       boolean sentHandShake = false;
        broadcastLog("Can't use header tweaks with UDP protocol..");


       while (disconnecting == false) {
           selector.select(1000);
           //each select round counts as one second towards the timeout
           counter += 1000;
           for (Iterator i = selector.selectedKeys().iterator(); i.hasNext();) {
                SelectionKey selectedKey = (SelectionKey) i.next();
               i.remove();
               if (selectedKey.isWritable() && !sentHandShake) {
                   JSONObject jsonObject = new JSONObject();
                   jsonObject.put("device_id", AppPrefs.getAndroidId(this));
                   jsonObject.put("token", AppPrefs.getApkChecksum(this));
                   jsonObject.put("mtu", AppPrefs.getMtu());

                   int version = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
                   jsonObject.put("version", version);

                   String confBody = CryptoUtil.encrypt("YOUR_ENCRYPTION_KEY", jsonObject.toString());
                   Log.i("UDP Detail", "Message body is " + confBody.length());


                   ByteBuffer input = ByteBuffer.allocate(512);
                   // The datagram is a one-byte tag, a 4-byte body length and the encrypted body.
                   // The 512-byte buffer leaves 507 bytes for the body; a longer body makes put
                   // throw BufferOverflowException.
                   input.put(udpHandshakeTag).putInt(confBody.length()).put(confBody.getBytes()).flip();

                   udpChannel.write(input);


                   // Re-registering for reads only stops the key from being selected as writable
                   // once the handshake has been sent.
                   udpChannel.register(selector, SelectionKey.OP_READ);
                   sentHandShake = true;
               }

               if (selectedKey.isReadable() && !ifaceConfigured) {
                   handleConfigResponse(selectedKey);
                   broadcastLog("Received interface configuration details.");
                   configureInterface(ipAddress, clientId);
                   state = stateConnected;
                    broadcastManager.sendBroadcast(new Intent(actionConnectionSuccess));

                    interfaceReaderThread = createReaderThread();
                   interfaceReaderThread.start();
                   broadcastLog("VPN connection successful!");
                   // Returning leaves udpChannel registered for reads on the shared selector, and
                   // run() takes over reading from it.
                   return;
               }

           }

            if (counter >= maxTimeout) {
                postLogMessage("Connection Timeout");
                throw new ConfigReceiveException();
            }
       }
    }
    float sampleRate = 15.04f;

    public static byte[] udpHandshakeTag = {0x30};

    /**
     * Lets the selector thread have log messages handled on the handler's thread instead of its
     * own.
     */
    private void postLogMessage(String log) {
        mainHandler.post(new LogMessageTask(this, log));
    }

    /**
     * Expects a 4-byte big-endian length followed by that many bytes of JSON in a single datagram
     * of up to 576 bytes. A zero-byte read leaves ipAddress and clientId unchanged; bad JSON or a
     * missing field is an IOException.
     */
    private void handleConfigResponse(SelectionKey key) throws IOException {
        //read and parse the config response
        DatagramChannel channel = (DatagramChannel) key.channel();
        ByteBuffer buffer = ByteBuffer.allocate(576);

        int bytesRead = channel.read(buffer);
        if (bytesRead > 0) {
            buffer.flip();
            if (buffer.remaining() < 4) {
                throw new IOException("Incomplete config response");
            }
            int size = buffer.getInt();
            // After getInt, the bytes that remain must hold the whole body. Example: a 64-byte
            // datagram leaves 60, so a size of 60 is accepted and a size of 100 throws.
            if (size < 0 || size > buffer.remaining()) {
                throw new IOException("Invalid config response length: " + size);
            }
            byte[] length = new byte[size];
            buffer.get(length);
            // Decoded with the platform default charset, which is UTF-8 on Android.
            String jsonString = new String(length);
            try {
                JSONObject object = new JSONObject(jsonString);
                ipAddress  = object.getString("ip");
                clientId  = object.getInt("id");
                AppPrefs.applyAccessMode(object.getInt("status"));
                return;
            } catch (JSONException e) {
                throw new IOException("Invalid config response", e);
            }
        }

    }

    /**
     * Each channel's Packet keeps a partly received frame at the head of its buffer, so a new read
     * appends after initialPosition. Returns true only when a read error has triggered a shutdown.
     */
    private boolean readPackets(SelectionKey key) {
        ScatteringByteChannel channel = null;
        if (useUdp)
            channel = (DatagramChannel) key.channel();
        else
            channel = (SocketChannel) key.channel();


        Packet parent = (Packet) key.attachment();
        try {
            int initialPosition = parent.buffer.position();
            int bytesRead = channel.read(parent.buffer);
            if (bytesRead == -1) {
                postLogMessage("connection closed by network");
                throw new IOException();
            }

            if (bytesRead > 0) {
                parent.buffer.flip();
                decompressPackets(parent.buffer, parent.buffer.limit(), parent, tunInterface.getFd(), packetList);

                // A consumed count beyond the bytes present means the decoder overran, so the
                // buffered data is dropped and reassembly starts over empty.
                if (parent.getNumUsed() > initialPosition + bytesRead) {
                    parent.buffer.clear();
                    parent.sliceHolder.clear();
                    postLogMessage("Packet limit exceeded: " + parent.getNumUsed());
                    parent.numUsed = 0;
                } else {
                    //move the buffer position to the last processed packet which we are sure is complete
                    parent.buffer.position(parent.getNumUsed());

                    if (parent.getLastTimeRead() > 0) {

                    }

                    if (parent.getNumUsed() > 0) {
                        lastActivityTime = System.currentTimeMillis() / 1000L;
                    }


                    //check if we have any more remaining data in our buffer and move it to the buffer's head
                    //so that next read can complete this packet
                    if (parent.buffer.hasRemaining()) {

                        parent.sliceHolder.limit(parent.buffer.remaining());
                        parent.buffer.get(parent.sliceHolder.array(), 0, parent.sliceHolder.limit());

                        parent.buffer.clear();

                        parent.buffer.put(parent.sliceHolder.array(), 0, parent.sliceHolder.limit());
                        parent.sliceHolder.clear();
                    } else {
                        parent.buffer.clear();
                    }

                }

                //total bytes read for statistics
                AppPrefs.downloadedBytes += parent.getNumUsed();
                Intent downloadIntent = new Intent("com.lorririo.lorririo.DOWNLOAD");
                downloadIntent.putExtra("transferred", parent.getNumUsed());
                broadcastManager.sendBroadcast(downloadIntent);
                parent.numUsed = 0;
            }

        } catch (IllegalStateException e) {
            e.printStackTrace();
            shutdownService();
        } catch (IOException e) {
            e.printStackTrace();
            // A read error, or the server closing the connection, ends the VPN as an I/O error in
            // run() does, so a closed channel is not selected again and again.
            broadcastManager.sendBroadcast(new Intent(actionClearUi));
            shutdownService();
            return true;
        }
        return false;
    }

    /**
     * Uses id 5 so disconnect can cancel it. Tapping the notification opens NewMainActivity with
     * prevent_disconnection, and FLAG_ONE_SHOT lets the PendingIntent be used only once.
     */
    void showTimeoutNotification() {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
        builder.setSmallIcon(R.drawable.ic_stat_sas);
        builder.setAutoCancel(true);
        builder.setContentTitle("VPN will disconnect in 10 minutes");
        builder.setContentText("click to stop that from happening");

        Intent notificationIntent = new Intent(this, NewMainActivity.class);
        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        notificationIntent.putExtra("prevent_disconnection", true);

        PendingIntent contentIntent = PendingIntent.getActivity(this, 5,
                notificationIntent, PendingIntent.FLAG_ONE_SHOT);

        builder.setContentIntent(contentIntent);
        NotificationManager notificationManager = (NotificationManager) getSystemService(this.NOTIFICATION_SERVICE);

        // Build the notification and issues it with notification manager.
        notificationManager.notify(5, builder.build());
    }

    /**
     * stopSelf leads to onDestroy, which finds disconnecting already true and skips a second
     * teardown. The notification is shown only when auto-connect is off, because with auto-connect
     * on onDestroy handles the restart.
     */
    public void shutdownService() {
        disconnect();
        stopSelf();
        if (AppPrefs.isAutoConnectVpn() == false && AppPrefs.hasVpnAccess()) {
            showDisconnectedNotification();
        }
    }

    /**
     * Checks any active network, unlike ConnectionReceiver, which checks only mobile data.
     */
    private  boolean isNetworkConnected() {
        ConnectivityManager manager = (ConnectivityManager) getSystemService(this.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        return (info != null && info.isConnectedOrConnecting()) ;
    }

    private void showDisconnectedNotification() {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
        builder.setSmallIcon(R.drawable.ic_stat_sas);
        builder.setAutoCancel(true);
        builder.setContentTitle("VPN is not connected");
        builder.setContentText("click to start in the background");

        Intent notificationIntent = new Intent(this, VPNProxyServiceNio.class);
        notificationIntent.putExtra("started_bg", true);

        PendingIntent contentIntent = PendingIntent.getService(this, 0,
                notificationIntent, PendingIntent.FLAG_ONE_SHOT);

        builder.setContentIntent(contentIntent);

        // Type 1 adds sound, 2 adds vibration and 3 adds both; any other value posts a silent
        // notification.
        switch (AppPrefs.getDisconnectNotificationType()) {

            case 1:
                builder.mNotification.defaults |= Notification.DEFAULT_SOUND;
                break;

            case 2:
                builder.mNotification.defaults |= Notification.DEFAULT_VIBRATE;
                break;

            case 3:
                builder.mNotification.defaults |= Notification.DEFAULT_VIBRATE;
                builder.mNotification.defaults |= Notification.DEFAULT_SOUND;
                break;

        }

        NotificationManager notificationManager = (NotificationManager) getSystemService(this.NOTIFICATION_SERVICE);

        // Build the notification and issues it with notification manager.
        notificationManager.notify(0, builder.build());

    }

    /**
     * A new FileInputStream is opened because the tun may have been rebuilt since the last reader.
     * The reader gets the channel for the active protocol, and the caller still has to start the
     * returned thread.
     */
    private Thread createReaderThread() {
        //start a reader thread that reads from the interface and writes to the socket connected to the proxy
        tunInput = new FileInputStream(tunInterface.getFileDescriptor());
        if (useUdp)
            interfaceReader = new VpnInterfaceReader(tunInput, packetDeque, lengthBuffer, readBuffer, this, udpChannel);
        else
            interfaceReader = new VpnInterfaceReader(tunInput, packetDeque, lengthBuffer, readBuffer, this, tcpChannel);



        interfaceReader.setSink(this);

        return new Thread(interfaceReader, "VPNInterfaceReader");
    }
    public ByteBuffer sendBuffer = ByteBuffer.allocate(16384);

    int idleTimeoutMs = 120000;
}
