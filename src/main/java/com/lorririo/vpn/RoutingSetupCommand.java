package com.lorririo.vpn;

import android.util.Log;

import com.stericson.RootShell.execution.Command;

/**
 * Root command that routes the hotspot subnet through the VPN interface (table 61); closes the
 * root shell when it ends.
 */
class RoutingSetupCommand extends Command {
    final VPNProxyServiceNio service;

    RoutingSetupCommand(VPNProxyServiceNio service, int id, String... command) {
        super(id, command);
        this.service = service;
    }

    @Override
    public void commandCompleted(int id, int exitCode) {
        super.commandCompleted(id, exitCode);
        // The setup's last command: its end closes the root shell whatever the exit code.
        VPNProxyServiceNio.closeRootShell();
    }

    @Override
    public void commandOutput(int i, String s) {
        super.commandOutput(i, s);
        Log.i(service.logTag, "routing setup output " + s);
    }

    @Override
    public void commandTerminated(int i, String s) {
        super.commandTerminated(i, s);
        Log.i(service.logTag, "routing setup terminated: " + s);
        // A terminated command closes the shell as well.
        VPNProxyServiceNio.closeRootShell();
    }
}
