/*
 * Root shell command whose callbacks log its output and close the shared root shell when the
 * command either completes or is terminated.
 */
package com.lorririo.lorririo;

import android.util.Log;

import com.stericson.RootShell.execution.Command;

/**
 * Special Command class used to manage the state when flushing routes from
 * the router table.
 */
class FlushRouteCommand extends Command {
    final RestoreBackupListener owner;

    FlushRouteCommand(RestoreBackupListener listener, int id, String... command) {
        super(id, command);

        this.owner = listener;
    }

    @Override
    public void commandCompleted(int id, int exitCode) {
        super.commandCompleted(id, exitCode);

        // The shell is also closed in commandTerminated, so it is released however the command
        // ends.
        SettingsActivity.closeRootShell();
    }

    @Override
    public void commandOutput(int id, String line) {
        super.commandOutput(id, line);
        // Each output line is logged separately under the settings activity's tag.
        Log.i(SettingsActivity.TAG, "IP del Command completed with this output " + line);
    }

    @Override
    public void commandTerminated(int id, String reason) {
        super.commandTerminated(id, reason);
        Log.i(SettingsActivity.TAG, "Command Terminated: For " + reason);

        SettingsActivity.closeRootShell();
    }
}
