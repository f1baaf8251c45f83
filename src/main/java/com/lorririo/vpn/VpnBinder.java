package com.lorririo.vpn;

import android.os.Binder;

/**
 * Binder handed to activities that bind the VPN service in this process.
 */
public class VpnBinder extends Binder {
    final VPNProxyServiceNio service;

    public VpnBinder(VPNProxyServiceNio service) {
        this.service = service;
    }

    /**
     * Hands back the service object itself, so this only works for binders in the same process.
     */
    public VPNProxyServiceNio getService() {
        return service;
    }
}
