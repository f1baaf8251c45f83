/*
 * Root shell command for the route flush started by FixHotspotClickListener. It logs each output
 * line under the settings fragment's title and closes the shared root shell once the command
 * completes or is terminated.
 */
package com.lorririo.lorririo;

import android.util.Log;

import com.stericson.RootShell.execution.Command;

class FixHotspotFlushRouteCommand extends Command {

    final FixHotspotClickListener clickListener;

    FixHotspotFlushRouteCommand(FixHotspotClickListener clickListener, int id, String ... command) {
        super(id, command);

        this.clickListener = clickListener;
    }

    @Override
    public void commandCompleted(int id, int exitcode) {
        // Both completion and termination close the shell, so it is released whichever way the
        // flush ends.
        super.commandCompleted(id, exitcode);

        VpnSettingsFragment.closeShell();
    }

    @Override
    public void commandOutput(int id, String line) {
        super.commandOutput(id, line);

        Log.i(clickListener.fragment.title, "IP del Command completed with this output " + line);
    }

    @Override
    public void commandTerminated(int id, String reason) {
        super.commandTerminated(id, reason);

        Log.i(clickListener.fragment.title, "Command Terminated: For " + reason);

        VpnSettingsFragment.closeShell();
    }
}
