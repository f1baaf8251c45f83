/*
 * Result listener for Wi-Fi Direct group creation on WifiDirectActivity: success shows a short
 * toast, and failure is ignored.
 */
package com.lorririo.lorririo;

import android.net.wifi.p2p.WifiP2pManager;
import android.widget.Toast;

class WifiDirectGroupListener implements WifiP2pManager.ActionListener {

    final WifiDirectActivity activity;

    WifiDirectGroupListener(WifiDirectActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess() {
        Toast.makeText(activity, "Group Created", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onFailure(int reason) {

    }
}
