package com.lorririo.lorririo;

import android.util.Log;

import com.stericson.RootShell.execution.Command;

/**
 * Special Command class used to manage the state when flushing routes from
 * the router table.
 */
class FlushRouteCommand extends Command {
    final RestoreBackupListener owner;

    FlushRouteCommand(RestoreBackupListener container, int id, String... command) {
        super(id, command);

        this.owner = container;
    }

    /**
     * Closes the root shell once the route flush ends, whatever its exit code.
     */
    @Override
    public void commandCompleted(int id, int exitCode) {
        super.commandCompleted(id, exitCode);

        SettingsActivity.closeRootShell();
    }

    @Override
    public void commandOutput(int i, String s) {
        super.commandOutput(i, s);
        Log.i(SettingsActivity.TAG, "IP del Command completed with this output " + s);
    }

    /**
     * Also closes the shell on termination so a failed flush does not leave it open.
     */
    @Override
    public void commandTerminated(int i, String s) {
        super.commandTerminated(i, s);
        Log.i(SettingsActivity.TAG, "Command Terminated: For " + s);

        SettingsActivity.closeRootShell();
    }
}
