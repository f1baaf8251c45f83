/*
 * Watches connectivity broadcasts and looks only at the mobile network. If mobile data is
 * connected or connecting it just logs; otherwise it tears down and stops the given VPN service.
 */
package com.lorririo.vpn;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

public class ConnectionReceiver extends BroadcastReceiver
  {
    final VPNProxyServiceNio service;

    public ConnectionReceiver(VPNProxyServiceNio service)
    {
        super();
        this.service = service;
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        ConnectivityManager manager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Only TYPE_MOBILE is queried, so a device that is on Wi-Fi alone, with mobile data down,
        // counts as disconnected and loses the VPN.
        NetworkInfo info = manager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        boolean isConnected = (info != null && info.isConnectedOrConnecting()) ;

        if (isConnected) {
            Log.i("ConnectionReceiver", "connected " + isConnected );

        } else {
            service.disconnect();
            service.stopSelf();


        }
    }
}
