/*
 * Logs the result of a Wi-Fi Direct connect request under the service's log tag. Success only
 * means the request was accepted, and failure logs the framework's numeric reason code.
 */
package com.lorririo.vpn;

import android.net.wifi.p2p.WifiP2pManager;
import android.util.Log;

/**
 * Result of connecting to the first Wi-Fi Direct peer found.
 */
public class PeerConnectListener implements WifiP2pManager.ActionListener {
    final VPNProxyServiceNio service;

    public PeerConnectListener(VPNProxyServiceNio service) {
        this.service = service;
    }

    @Override
    public void onSuccess() {
        Log.i(service.logTag, "connecting to Wi-Fi Direct peer");
    }

    @Override
    public void onFailure(int reason) {
        Log.i(service.logTag, "could not connect to Wi-Fi Direct peer, reason " + reason);
    }
}
