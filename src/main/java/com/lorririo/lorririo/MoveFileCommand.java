/*
 * Root shell command created by VpnSettingsFragment.moveFile for an mv call; its output callback
 * only forwards to the base Command.
 */
package com.lorririo.lorririo;

import com.stericson.RootShell.execution.Command;

class MoveFileCommand extends Command {

    final VpnSettingsFragment fragment;

    MoveFileCommand(VpnSettingsFragment fragment, int id, String ... command) {
        super(id, command);

        this.fragment = fragment;
    }

    @Override
    public void commandOutput(int id, String line) {
        super.commandOutput(id, line);
    }

}
