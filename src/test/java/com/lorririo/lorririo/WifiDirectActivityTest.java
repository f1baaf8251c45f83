/*
 * Checks WifiDirectActivity's menu, its refusal to discover while peer-to-peer is off, and how
 * discovered peers reach its list. The test sends the state broadcast, then the peers broadcast,
 * idling the main looper after each so receivers and callbacks run. Peers come from the static
 * ShadowWifiDirect.peers, which the test fills just before the peers broadcast and clears right
 * after, so no later test sees these devices.
 */
package com.lorririo.lorririo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.wifi.p2p.WifiP2pDevice;
import android.net.wifi.p2p.WifiP2pManager;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.lorririo.hosts.ShadowWifiDirect;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.TreeSet;

@RunWith(RobolectricTestRunner.class)
public class WifiDirectActivityTest {

    /**
     * The address ends in the name's length: "Phone" gives ...:05, "Tablet" ...:06; names of equal
     * length share an address.
     */
    static WifiP2pDevice peer(String name) {
        WifiP2pDevice device = new WifiP2pDevice();
        device.deviceName = name;
        device.deviceAddress = "02:00:00:00:00:0" + name.length();
        return device;
    }

    @Test
    public void discoversPeersOnceP2pIsOnAndListsThem() {
        WifiDirectActivity activity = Robolectric.buildActivity(WifiDirectActivity.class).setup().get();
        assertNotNull(shadowOf(activity).getOptionsMenu().findItem(R.id.action_discover_peers));
        assertNotNull(shadowOf(activity).getOptionsMenu().findItem(R.id.action_wifi_settings));

        shadowOf(activity).clickMenuItem(R.id.action_discover_peers);
        // Before any enabled state arrives, discovery only toasts "it's off".
        assertEquals("it's off", ShadowToast.getTextOfLatestToast());

        activity.sendBroadcast(new Intent(WifiP2pManager.WIFI_P2P_STATE_CHANGED_ACTION)
                .putExtra(WifiP2pManager.EXTRA_WIFI_STATE, WifiP2pManager.WIFI_P2P_STATE_ENABLED));
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(activity).clickMenuItem(R.id.action_discover_peers);
        // The progress dialog shows while discovery starts and must be gone once peers are listed.
        assertTrue(activity.progressDialog.isShowing());
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowToast.showedToast("Group Created"));
        assertTrue(ShadowToast.showedToast("Discovery Initiated"));

        ShadowWifiDirect.peers.add(peer("Phone"));
        ShadowWifiDirect.peers.add(peer("Tablet"));
        activity.sendBroadcast(new Intent(WifiP2pManager.WIFI_P2P_PEERS_CHANGED_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        ShadowWifiDirect.peers.clear();
        ListView list = activity.getListView();
        // A sorted set compares the names whatever order the list holds them in.
        TreeSet<String> names = new TreeSet<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            names.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.peer_name)).getText().toString());
        assertEquals(new TreeSet<>(Arrays.asList("Phone", "Tablet")), names);
        assertFalse(activity.progressDialog.isShowing());
    }
}
