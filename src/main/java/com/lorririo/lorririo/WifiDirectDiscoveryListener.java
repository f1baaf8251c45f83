/*
 * Reports the result of a Wi-Fi Direct peer discovery request with a short toast on
 * WifiDirectActivity, including the numeric reason code when it fails.
 */
package com.lorririo.lorririo;

import android.net.wifi.p2p.WifiP2pManager;
import android.widget.Toast;

class WifiDirectDiscoveryListener implements WifiP2pManager.ActionListener {

    final WifiDirectActivity activity;

    WifiDirectDiscoveryListener(WifiDirectActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess() {
        Toast.makeText(activity, "Discovery Initiated",
                Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onFailure(int reasonCode) {
        Toast.makeText(activity, "Discovery Failed : " + reasonCode,
                Toast.LENGTH_SHORT).show();
    }
}
