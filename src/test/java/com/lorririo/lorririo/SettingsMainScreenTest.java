/*
 * Robolectric tests of the main settings screen in NewMainActivity: service mode and the switch,
 * the server list read from a file or fetched from the API, the peers panel fed by
 * ShadowWifiDirect, the four sub-screen entries, VPN status and traffic texts, and the premium
 * upgrade button. open sets the API host, builds the activity, drains the main looper and takes
 * the SettingsFragment in settings_container. tap, choose and idle come from SettingsScreensTest.
 * serverSwitch, statusText and the traffic views are static fields of NewMainActivity, imported
 * statically. close destroys the activity and zeroes the static byte counters that one test
 * raises.
 */
package com.lorririo.lorririo;

import static com.lorririo.lorririo.NewMainActivity.*;
import static com.lorririo.lorririo.SettingsScreensTest.choose;
import static com.lorririo.lorririo.SettingsScreensTest.idle;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.net.wifi.p2p.WifiP2pManager;
import android.preference.*;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.lorririo.hosts.ApiServer;
import com.lorririo.hosts.ShadowWifiDirect;
import com.lorririo.vpn.VPNProxyServiceNio;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.TreeSet;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class SettingsMainScreenTest {
    Application app = RuntimeEnvironment.getApplication();
    ActivityController<NewMainActivity> controller;
    NewMainActivity a;
    SettingsFragment fragment;

    @After
    public void close() {
        controller.destroy();
        AppPrefs.downloadedBytes = AppPrefs.uploadedBytes = 0;
    }

    void open(Intent intent) {
        // The host is committed before the activity is built, so its first API requests go to the
        // local server.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("api_host", "127.0.0.1").commit();
        controller = Robolectric.buildActivity(NewMainActivity.class, intent).setup();
        idle();
        a = controller.get();
        // The fragment is looked up after idle, once the fragment transaction has run; tap depends
        // on this field.
        fragment = (SettingsFragment) a.getFragmentManager().findFragmentById(R.id.settings_container);
    }

    void tap(String key) {
        // Clicks the row of the fragment's own preference list whose item is the preference with
        // this key.
        SettingsScreensTest.tap((ListView) fragment.getView().findViewById(android.R.id.list), fragment.findPreference(key));
    }

    /**
     * Polls up to 100 times, sleeping 100 ms and draining the main looper each round, so results
     * posted from background threads get delivered. The final assert fails the test if the
     * condition still does not hold after about ten seconds. PaymentActivityTest imports this
     * helper.
     */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(100);
            idle();
        }
        assertTrue(done.getAsBoolean());
    }

    @Test
    public void opensWithSavedServersAndServiceMode() throws Exception {
        byte[] json = "{\"servers\":[{\"name\":\"Alpha\",\"ip\":\"127.0.0.2\"},{\"name\":\"Beta\",\"ip\":\"127.0.0.3\"}]}".getBytes();
        // servers.json holds a 4-byte length followed by the JSON bytes; ByteBuffer writes the int
        // big-endian, so for a JSON of n bytes the file is n + 4 bytes long.
        Files.write(new File(app.getFilesDir(), "servers.json").toPath(), ByteBuffer.allocate(json.length + 4).putInt(json.length).put(json).array());
        open(new Intent());
        assertEquals(6, fragment.getPreferenceScreen().getPreferenceCount());
        assertArrayEquals(new CharSequence[]{"Alpha", "Beta"}, ((ListPreference) fragment.findPreference("pref_vpn_server")).getEntries());
        tap("pref_current_service");
        // Item 0 puts the screen in local-server mode, so the switch reads Start Server and starts
        // ConnectionService; item 1 switches to VPN mode.
        choose(0);
        assertEquals("Start Server", serverSwitch.getText().toString());
        serverSwitch.performClick();
        assertEquals(ConnectionService.class.getName(), shadowOf(a).getNextStartedService().getComponent().getClassName());
        tap("pref_current_service");
        choose(1);
        assertEquals("Start VPN", serverSwitch.getText().toString());
        tap("pref_vpn_server");
        choose(1);
        // Item 1 is Beta, so its ip becomes the VPN server.
        assertEquals("127.0.0.3", AppPrefs.getVpnServer());

        // the main screen's server spinner, with the same list, shows that choice, and its own
        // choice is then the one used
        a.getSharedPreferences("1", 0).edit().putString("server_data", new String(json)).commit();
        // The version check time is stored in seconds since the epoch, set to now.
        PreferenceManager.getDefaultSharedPreferences(a).edit().putLong("last_version_check", System.currentTimeMillis() / 1000).commit();
        ToolbarActivity main = Robolectric.buildActivity(ToolbarActivity.class).setup().get();
        idle();
        ServerSpinner spinner = main.findViewById(R.id.server_spinner);
        // The spinner shows the entry chosen on the settings screen, and selecting row 0 then
        // writes Alpha's ip.
        assertEquals("Beta", spinner.getSelectedItem());
        spinner.setSelection(0);
        idle();
        assertEquals("127.0.0.2", AppPrefs.getVpnServer());
    }

    @Test
    public void peersPanelListsTheDiscoveredPeers() {
        open(new Intent());
        ListView list = a.findViewById(R.id.peers_container).findViewById(android.R.id.list);
        // The shadow peer list is filled before the broadcast and cleared after it, so the second
        // broadcast must empty the adapter; names go into a TreeSet so list order does not matter.
        ShadowWifiDirect.peers.add(WifiDirectActivityTest.peer("Phone"));
        ShadowWifiDirect.peers.add(WifiDirectActivityTest.peer("Tablet"));
        a.sendBroadcast(new Intent(WifiP2pManager.WIFI_P2P_PEERS_CHANGED_ACTION));
        idle();
        ShadowWifiDirect.peers.clear();
        TreeSet<String> names = new TreeSet<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            names.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.peer_name)).getText().toString());
        assertEquals(new TreeSet<>(Arrays.asList("Phone", "Tablet")), names);
        a.sendBroadcast(new Intent(WifiP2pManager.WIFI_P2P_PEERS_CHANGED_ACTION));
        idle();
        assertEquals(0, list.getAdapter().getCount());
    }

    @Test
    public void tappingTheServerListRefreshesItFromTheApi() throws Exception {
        ApiServer.start();
        try {
            open(new Intent());
            ListPreference servers = (ListPreference) fragment.findPreference("pref_vpn_server");
            tap("pref_vpn_server");
            // The refresh runs asynchronously, so the test waits for the single entry from the
            // local API; finally stops the server even if an assert fails.
            waitFor(() -> servers.getEntries().length == 1);
            assertEquals("Local server", servers.getEntries()[0]);
        } finally {
            ApiServer.stop();
        }
    }

    @Test
    public void theFourEntriesOpenTheirScreens() {
        open(new Intent());
        // Each pair gives the key part, used to build pref_<part>_settings_key, and the title
        // prefix that the launched SettingsActivity must show followed by " Settings".
        String[][] screens = {{"vpn", "VPN"}, {"general", "General"}, {"local_server", "Local Server"}, {"profile", "Profile"}};
        for (String[] screen : screens) {
            tap("pref_" + screen[0] + "_settings_key");
            Intent intent = shadowOf(a).getNextStartedActivity();
            assertEquals(screen[1] + " Settings", Robolectric.buildActivity(SettingsActivity.class, intent).setup().get().getActionBar().getTitle());
        }
    }

    @Test
    public void switchStartsTheVpnAndTheTextsCount() throws Exception {
        // the system's part of a bind to the VPN service
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, VPNProxyServiceNio.class),
                Robolectric.buildService(VPNProxyServiceNio.class).create().get().onBind(new Intent()));
        // The binder registered above answers the activity's bind to VPNProxyServiceNio without a
        // real system service.
        open(new Intent());
        serverSwitch.performClick();
        // The activity that the switch starts is answered with RESULT_OK, and only after that is
        // the VPN service started.
        shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivity(), Activity.RESULT_OK, null);
        assertEquals(VPNProxyServiceNio.class.getName(), shadowOf(a).getNextStartedService().getComponent().getClassName());
        LocalBroadcastManager broadcasts = LocalBroadcastManager.getInstance(a);
        broadcasts.sendBroadcast(new Intent(VPNProxyServiceNio.actionConnectLog).putExtra("logmessage", "Retrieving server list").putExtra("timeout", 30));
        idle();
        // A connect log with timeout 30 is shown as the message followed by the seconds left;
        // reaching 29 shows the countdown is ticking.
        assertEquals("Retrieving server list 30", statusText.getText().toString());
        waitFor(() -> statusText.getText().toString().equals("Retrieving server list 29"));
        AppPrefs.downloadedBytes = AppPrefs.uploadedBytes = 2048;
        broadcasts.sendBroadcast(new Intent(VPNProxyServiceNio.actionConnectionSuccess));
        idle();
        assertEquals("Connected", statusText.getText().toString());
        // 2048 bytes are shown as 2048 / 1024 = 2.0 KB.
        waitFor(() -> downloadText.getText().toString().equals("2.0 KB"));
        AppPrefs.downloadedBytes = 5120;
        AppPrefs.uploadedBytes = 6144;
        // After the counters move from 2048 to 5120 and 6144, the rates are (6144 - 2048) / 1024 =
        // 4.0 up and (5120 - 2048) / 1024 = 3.0 KB/s down, with totals of 5.0 KB and 6.0 KB.
        waitFor(() -> uploadRateText.getText().toString().equals("4.0"));
        assertEquals("3.0 KB/s 5.0 KB 6.0 KB", downloadRateText.getText() + " " + downloadRateUnitText.getText() + " " + downloadText.getText() + " " + uploadText.getText());
    }

    @Test
    public void showPremiumOffersTheUpgradeUntilPaymentIsNoLongerShown() throws Exception {
        open(new Intent());
        // The broadcast makes the upgrade button usable, and clicking it launches PaymentActivity.
        LocalBroadcastManager.getInstance(a).sendBroadcast(new Intent(VPNProxyServiceNio.actionShowPremium));
        idle();
        a.findViewById(R.id.upgrade_button).performClick();
        Intent payment = shadowOf(a).getNextStartedActivity();
        assertEquals(PaymentActivity.class.getName(), payment.getComponent().getClassName());

        // PaymentActivity needs the local server; ticking stop_showing_payment there makes the
        // next show-premium broadcast leave the button GONE.
        ApiServer.start();
        try {
            Robolectric.buildActivity(PaymentActivity.class, payment).setup().get().findViewById(R.id.stop_showing_payment_check).performClick();
        } finally {
            ApiServer.stop();
        }
        LocalBroadcastManager.getInstance(a).sendBroadcast(new Intent(VPNProxyServiceNio.actionShowPremium));
        idle();
        assertEquals(View.GONE, a.findViewById(R.id.upgrade_button).getVisibility());
    }
}
