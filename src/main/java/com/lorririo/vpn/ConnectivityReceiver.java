package com.lorririo.vpn;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Enabled by the service when it was stopped without a network: once the network is back, starts
 * the service again in the background and disables itself.
 */
public class ConnectivityReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        // Broadcasts without a connected network are ignored, so the receiver stays enabled until
        // one arrives.
        if (info == null || !info.isConnected())
            return;

        Intent serviceIntent = new Intent(context, VPNProxyServiceNio.class);
        // Marks the start as a background one for the service.
        serviceIntent.putExtra("started_bg", true);
        context.startService(serviceIntent);

        // Disabled after the start so later connectivity changes do not start the service again;
        // DONT_KILL_APP keeps the running process alive.
        context.getPackageManager().setComponentEnabledSetting(new ComponentName(context, ConnectivityReceiver.class),
                PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                PackageManager.DONT_KILL_APP);
    }
}
