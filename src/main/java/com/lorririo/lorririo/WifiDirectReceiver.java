package com.lorririo.lorririo;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.p2p.WifiP2pManager;

/**
 * Wi-Fi P2P broadcasts for WifiDirectActivity: the P2P state turns discovery on or off, and a
 * change of peers asks the manager for the list, which the activity shows.
 */
class WifiDirectReceiver extends BroadcastReceiver {

    final WifiP2pManager manager;
    final WifiP2pManager.Channel channel;
    final WifiDirectActivity activity;

    WifiDirectReceiver(WifiP2pManager manager, WifiP2pManager.Channel channel, WifiDirectActivity activity) {
        this.manager = manager;
        this.channel = channel;
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        if (WifiP2pManager.WIFI_P2P_STATE_CHANGED_ACTION.equals(action)) {
            // A missing extra reads as -1, which counts as disabled.
            int state = intent.getIntExtra(WifiP2pManager.EXTRA_WIFI_STATE, -1);
            // Only the flag changes here.
            activity.wifiEnabled = state == WifiP2pManager.WIFI_P2P_STATE_ENABLED;
        } else if (WifiP2pManager.WIFI_P2P_PEERS_CHANGED_ACTION.equals(action)) {
            // The result arrives in the activity's onPeersAvailable, since the activity is the
            // PeerListListener.
            manager.requestPeers(channel, activity);
        }
    }
}
