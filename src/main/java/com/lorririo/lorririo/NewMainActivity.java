/*
 * onClick either starts ConnectionService or, once VpnService.prepare's permission is granted,
 * starts and binds VPNProxyServiceNio. Broadcasts from the services and from Wi-Fi P2P arrive at
 * UpdateReceiver, which calls showStatus, onServerStarted or onServerStopped. These drive the
 * switch, the status text and two timers: a per-second TrafficStatsTask and a TimerThread
 * countdown. The views are static so that the fragments and tasks can reach them, so they must be
 * assigned before the fragments are added. stopTimersAndUnbind is the single place where the
 * timers end and the VPN service is released.
 */
package com.lorririo.lorririo;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.net.VpnService;
import android.net.wifi.p2p.WifiP2pDeviceList;
import android.net.wifi.p2p.WifiP2pManager;
import android.os.Bundle;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.Button;
import android.widget.Switch;
import android.widget.TextView;

import com.lorririo.vpn.VPNProxyServiceNio;
import com.lorririo.vpn.VpnBinder;

import java.util.ArrayList;
import java.util.Timer;

/**
 * The older main screen: a switch that starts the VPN (or, in server mode, the local server),
 * the status and traffic figures, SettingsFragment and the Wi-Fi peers panel, which lists the
 * peers that Wi-Fi P2P discovery finds.
 */
public class NewMainActivity extends Activity implements View.OnClickListener, ServiceConnection, WifiP2pManager.PeerListListener {

    /**
     * Picks the service that the switch starts and stops. True means ConnectionService and false
     * means VPNProxyServiceNio, and it also picks the "Server running" or "Connected" text.
     */
    static boolean serverMode = false;
    static String filesDirPath;
    /**
     * Static fields are shared by every instance. Each onCreate overwrites them with the views of
     * the newest activity.
     */
    static Switch serverSwitch;
    static TextView statusText;
    static TextView uploadText;
    static TextView downloadText;
    // download speed figure and unit
    static TextView downloadRateText;
    static TextView downloadRateUnitText;
    // upload speed figure and unit
    static TextView uploadRateText;
    static TextView uploadRateUnitText;
    /**
     * Holds the current Wi-Fi P2P peers. onPeersAvailable replaces its whole contents on each peer
     * list it receives.
     */
    static PeerListAdapter peerListAdapter;

    Button upgradeButton;
    private UpdateReceiver updateReceiver;
    /**
     * The countdown started by showStatus. It is null when no countdown runs, and stopStatusTimer
     * ends the previous one before a new one starts.
     */
    private TimerThread timerThread;
    /**
     * Fires TrafficStatsTask once a second while connected. Null means no timer is running, which
     * keeps onServerStarted from starting a second one.
     */
    private Timer trafficTimer;
    private VPNProxyServiceNio vpnService;
    /**
     * Set only from bindService's return value. It guards unbindService, which throws
     * IllegalArgumentException for a connection that is not bound.
     */
    private boolean vpnBound = false;
    /**
     * Records a prevent_disconnection request that arrived before the service was bound.
     * onServiceConnected carries it out and clears it.
     */
    private boolean resetTimerOnBind = false;
    private WifiP2pManager wifiP2pManager;
    private WifiP2pManager.Channel channel;

    static String formatByteCount(long n) {
        return ToolbarActivity.formatByteCount(n);
    }

    static boolean isVpnSupported() {
        return ToolbarActivity.isIcsOrLater();
    }

    /**
     * Zero-pads to at least two digits but never cuts: 7 gives "07" and 123 gives "123".
     */
    String formatTwoDigits(int n) {
        return String.format("%02d", n);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_main);
        AppPrefs.init(this);
        filesDirPath = getFilesDir().getAbsolutePath();
        serverSwitch = (Switch) findViewById(R.id.server_switch);
        statusText = (TextView) findViewById(R.id.status_text);
        downloadText = (TextView) findViewById(R.id.download_total);
        uploadText = (TextView) findViewById(R.id.upload_total);
        downloadRateText = (TextView) findViewById(R.id.download_rate);
        downloadRateUnitText = (TextView) findViewById(R.id.download_rate_unit);
        uploadRateText = (TextView) findViewById(R.id.upload_rate);
        uploadRateUnitText = (TextView) findViewById(R.id.upload_rate_unit);
        upgradeButton = (Button) findViewById(R.id.upgrade_button);
        // Starts with no peers. The list fills only after the first peers-changed broadcast.
        peerListAdapter = new PeerListAdapter(this, new ArrayList());
        serverSwitch.setOnClickListener(this);
        // The fragments read the statics above when their views are made, so they come after.
        if (savedInstanceState == null) {
            // Added only on first creation. After the activity is recreated, the fragment manager
            // restores them itself, and adding them again would show them twice.
            getFragmentManager().beginTransaction()
                    .add(R.id.settings_container, new SettingsFragment())
                    .add(R.id.peers_container, new WifiListFragment())
                    .commit();
        }
        updateReceiver = new UpdateReceiver(this);
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.lorririo.lorririo.SERVER_START");
        filter.addAction("com.lorririo.lorririo.SERVER_STOP");
        filter.addAction(VPNProxyServiceNio.actionConnectLog);
        filter.addAction(VPNProxyServiceNio.actionConnectionSuccess);
        filter.addAction(VPNProxyServiceNio.actionConnectionFailed);
        filter.addAction(VPNProxyServiceNio.actionInternalConnectionFailed);
        filter.addAction(VPNProxyServiceNio.actionVpnStopped);
        filter.addAction(VPNProxyServiceNio.actionClearUi);
        filter.addAction(VPNProxyServiceNio.actionShowPremium);
        LocalBroadcastManager.getInstance(this).registerReceiver(updateReceiver, filter);
        // The peers-changed broadcast is sent system-wide, so it needs the context's own
        // registration. The same receiver is therefore registered twice and must be removed from
        // both managers in onDestroy.
        registerReceiver(updateReceiver, new IntentFilter(WifiP2pManager.WIFI_P2P_PEERS_CHANGED_ACTION));
        wifiP2pManager = (WifiP2pManager) getSystemService(Context.WIFI_P2P_SERVICE);
        // Neither the channel nor discoverPeers takes a listener. Discovered peers arrive only
        // through WIFI_P2P_PEERS_CHANGED_ACTION.
        channel = wifiP2pManager.initialize(this, getMainLooper(), null);
        wifiP2pManager.discoverPeers(channel, null);
        // Handles the intent that created the activity. onNewIntent handles those that reach an
        // existing one.
        preventDisconnection(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        preventDisconnection(intent);
    }

    /**
     * Opened from the free session's warning notification: restarts the session's countdown
     * through the bound VPN service.
     */
    private void preventDisconnection(Intent intent) {
        if (intent.getBooleanExtra("prevent_disconnection", false)) {
            if (vpnService != null) {
                vpnService.resetConnectionTimer();
            } else {
                resetTimerOnBind = true;
                // Flag 0 binds without creating the service, so onServiceConnected fires only if
                // the VPN service is already running.
                vpnBound = bindService(new Intent(this, VPNProxyServiceNio.class), this, 0);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // The click has already toggled the switch, so isChecked gives the state the user asked
        // for.
        if (serverSwitch.isChecked()) {
            if (serverMode) {
                startService(new Intent(this, ConnectionService.class));
            } else {
                // prepare returns null once the user has allowed this app's VPN. In that case the
                // permission screen is skipped and the granted path runs at once.
                Intent prepareIntent = VpnService.prepare(this);
                if (prepareIntent != null) {
                    startActivityForResult(prepareIntent, AppPrefs.vpnPermissionRequestCode); //ask user for VPN connection permission
                } else {
                    onActivityResult(AppPrefs.vpnPermissionRequestCode, RESULT_OK, null);
                }
            }
            // Stays until a broadcast reports success, failure or a log line.
            statusText.setText("Starting...");
        } else {
            if (serverMode) {
                stopService(new Intent(this, ConnectionService.class));
            } else {
                if (vpnService != null) {
                    // stopVpn is only possible while bound. stopService then stops a started
                    // service, bound or not.
                    vpnService.stopVpn(true);
                }
                stopService(new Intent(this, VPNProxyServiceNio.class));
            }
            // Updates the screen at once, without waiting for a stop broadcast. Any later stop
            // broadcast leads to the same state.
            onServerStopped();
        }
    }

    @Override
    protected void onActivityResult(int request, int result, Intent data) {
        // Reached from the permission screen or directly from onClick. Any other result resets the
        // switch to off.
        if (result == RESULT_OK) {
            Intent intent = new Intent(this, VPNProxyServiceNio.class);
            startService(intent);
            vpnBound = bindService(intent, this, Context.BIND_AUTO_CREATE);
        } else {
            onServerStopped();
        }
    }

    @Override
    public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
        // Assumes the VPN service returns a VpnBinder. Any other binder makes this cast throw.
        vpnService = ((VpnBinder) iBinder).getService();
        // A normal start waits for the success broadcast. Only a pending prevent request resets
        // the countdown here and marks the screen as connected straight away.
        if (resetTimerOnBind) {
            resetTimerOnBind = false;
            vpnService.resetConnectionTimer();
            onServerStarted();
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName componentName) {
        // Android calls this when the service dies but keeps the binding, so vpnBound stays true
        // and the later unbindService is still needed.
        vpnService = null;
    }

    @Override
    public void onPeersAvailable(WifiP2pDeviceList peers) {
        // The list is cleared first, so peers that are gone disappear instead of piling up.
        peerListAdapter.clear();
        peerListAdapter.addAll(peers.getDeviceList());
    }

    /**
     * Shows a status line; a timeout (in seconds) is shown as its last two digits and counted
     * down by the TimerThread.
     */
    void showStatus(String message, int timeout) {
        // For example, ("Reconnecting in", 15) shows "Reconnecting in 15" and starts a 15-second
        // countdown, while a timeout of 0 or less shows only the message.
        stopStatusTimer();
        if (timeout > 0) {
            statusText.setText(message + " " + formatTwoDigits(timeout));
            timerThread = new TimerThread();
            // The fields are set before start(), so the new thread is guaranteed to see them.
            timerThread.activity = this;
            timerThread.remainingSeconds = timeout;
            timerThread.start();
        } else {
            statusText.setText(message);
        }
    }

    private void stopStatusTimer() {
        if (timerThread != null) {
            timerThread.stopRequested = true;
            timerThread.interrupt();
            // Dropping the reference lets the next showStatus start a fresh thread.
            timerThread = null;
        }
    }

    void onServerStarted() {
        // Ends any countdown still shown from a log message before the connected text replaces it.
        stopStatusTimer();
        serverSwitch.setChecked(true);
        statusText.setText(serverMode ? "Server running" : "Connected");
        if (trafficTimer == null) {
            trafficTimer = new Timer();
            // A delay of 0 with a period of 1000 ms updates the figures at once, then every
            // second.
            trafficTimer.schedule(new TrafficStatsTask(this), 0, 1000);
        }
    }

    void onServerStopped() {
        serverSwitch.setChecked(false);
        statusText.setText("Disconnected");
        stopTimersAndUnbind();
    }

    /** Stops the status and traffic timers and lets go of the VPN service. */
    private void stopTimersAndUnbind() {
        stopStatusTimer();
        if (trafficTimer != null) {
            // A cancelled Timer cannot be reused, so onServerStarted makes a new one.
            trafficTimer.cancel();
            trafficTimer = null;
        }
        if (vpnBound) {
            unbindService(this);
            vpnBound = false;
            vpnService = null;
        }
    }

    @Override
    protected void onDestroy() {
        // Both registrations must go: the local one for the service broadcasts and the context one
        // for Wi-Fi P2P.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(updateReceiver);
        unregisterReceiver(updateReceiver);
        stopTimersAndUnbind();
        super.onDestroy();
    }

    /**
     * Routes the VPN service's and the local server's broadcasts, and Wi-Fi P2P's change of peers,
     * to the screen.
     */
    static class UpdateReceiver extends BroadcastReceiver {
        final NewMainActivity activity;

        UpdateReceiver(NewMainActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(VPNProxyServiceNio.actionConnectLog)) {
                // The timeout extra defaults to 0, which shows the message without a countdown.
                activity.showStatus(intent.getStringExtra("logmessage").trim(), intent.getIntExtra("timeout", 0));
            } else if (action.equals(VPNProxyServiceNio.actionConnectionSuccess) || action.equals("com.lorririo.lorririo.SERVER_START")) {
                activity.onServerStarted();
            } else if (action.equals(WifiP2pManager.WIFI_P2P_PEERS_CHANGED_ACTION)) {
                // The answer comes back asynchronously to onPeersAvailable, because the activity
                // is the PeerListListener.
                activity.wifiP2pManager.requestPeers(activity.channel, activity);
            } else if (action.equals(VPNProxyServiceNio.actionShowPremium)) {
                // shown until PaymentActivity's "stop showing payment" is ticked, hidden from then on
                boolean stopShowing = PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("stop_showing_payment", false);
                // The listener is given the receiver, not the activity, and it is set again on
                // every premium broadcast.
                activity.upgradeButton.setOnClickListener(new UpgradeClickListener(this));
                activity.upgradeButton.setVisibility(stopShowing ? View.GONE : View.VISIBLE);
            } else {
                // SERVER_STOP, CONNECTION_FAILED, INTERNAL_CONNECTION_FAILED, VPN_STOPPED, CLEAR_UI
                activity.onServerStopped();
            }
        }
    }
}
