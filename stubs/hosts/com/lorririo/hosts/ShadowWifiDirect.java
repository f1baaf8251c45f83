// Stand-in for the phone's Wi-Fi Direct service: Robolectric's WifiP2pManager shadow (groups,
// channels) plus the peer discovery and peer list requests it leaves to the real service. A test
// puts the peers found nearby in `peers`; discovery always starts (a null listener is allowed).
package com.lorririo.hosts;

import android.net.wifi.p2p.WifiP2pDevice;
import android.net.wifi.p2p.WifiP2pDeviceList;
import android.net.wifi.p2p.WifiP2pManager;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWifiP2pManager;

import java.util.ArrayList;

@Implements(WifiP2pManager.class)
public class ShadowWifiDirect extends ShadowWifiP2pManager {
    public static final ArrayList<WifiP2pDevice> peers = new ArrayList<>();

    @Implementation
    protected void discoverPeers(WifiP2pManager.Channel channel, WifiP2pManager.ActionListener listener) {
        // Always reports success, while Android may call onFailure instead.
        if (listener != null)
            new Handler(Looper.getMainLooper()).post(listener::onSuccess);
    }

    @Implementation
    protected void requestPeers(WifiP2pManager.Channel channel, WifiP2pManager.PeerListListener listener) {
        WifiP2pDeviceList list = new WifiP2pDeviceList(new ArrayList<>(peers));
        new Handler(Looper.getMainLooper()).post(() -> listener.onPeersAvailable(list));
    }
}
