package com.lorririo.vpn;

import android.util.Log;

import com.stericson.RootShell.execution.Command;

/**
 * Root command that removes the hotspot routing (table 61) and flushes the chains when the VPN
 * interface closes; closes the root shell when it ends.
 */
class RouteTeardownCommand extends Command {
    final VPNProxyServiceNio service;

    RouteTeardownCommand(VPNProxyServiceNio service, int id, String... command) {
        super(id, command);
        this.service = service;
    }

    @Override
    public void commandCompleted(int id, int exitCode) {
        super.commandCompleted(id, exitCode);
        // Closed whatever the exit code, so no root shell stays open after teardown.
        VPNProxyServiceNio.closeRootShell();
    }

    @Override
    public void commandOutput(int i, String s) {
        super.commandOutput(i, s);
        Log.i(service.logTag, "route teardown output " + s);
    }

    @Override
    public void commandTerminated(int i, String s) {
        super.commandTerminated(i, s);
        Log.i(service.logTag, "route teardown terminated: " + s);
        // A terminated command closes the shell too, so the shell never outlives the teardown.
        VPNProxyServiceNio.closeRootShell();
    }
}
