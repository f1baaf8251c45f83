package com.lorririo.vpn;

import android.util.Log;

import com.stericson.RootShell.execution.Command;

/**
 * Root command that opens the forward and NAT chains for hotspot clients while the VPN is up.
 * The routing commands that follow it in the same shell close the shell.
 */
class IptablesSetupCommand extends Command {
    final VPNProxyServiceNio service;

    IptablesSetupCommand(VPNProxyServiceNio service, int id, String... command) {
        super(id, command);
        this.service = service;
    }

    @Override
    public void commandOutput(int i, String s) {
        // The library's own handling still runs; the output is only logged.
        super.commandOutput(i, s);
        Log.i(service.logTag, "iptables setup output " + s);
    }

    @Override
    public void commandTerminated(int i, String s) {
        // Leaves the root shell open, since the routing commands that follow run in it.
        super.commandTerminated(i, s);
        Log.i(service.logTag, "iptables setup terminated: " + s);
    }
}
