/*
 * Service connection that stores the bound VPN service in a static field of ToolbarActivity, so
 * the service is shared by all its instances.
 */
package com.lorririo.lorririo;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.lorririo.vpn.VpnBinder;

/**
 * VPNServiceConnection class, stores the bound VPN service in the activity
 */
class VpnServiceConnection implements ServiceConnection {
    final ToolbarActivity activity;

    VpnServiceConnection(ToolbarActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
        // The binder is cast to VpnBinder, so this connection must only be used to bind a service
        // that returns that type.
        ToolbarActivity.vpnService = ((VpnBinder) iBinder).getService();
    }

    @Override
    public void onServiceDisconnected(ComponentName componentName) {

    }
}
