package com.lorririo.lorririo;

import com.stericson.RootShell.execution.Command;

/**
 * Holds its HotspotPreference; output goes only to the base class.
 */
class HotspotExecCommand extends Command {

    final HotspotPreference preference;

    HotspotExecCommand(HotspotPreference preference, int id, String ... command) {
        super(id, command);

        this.preference = preference;
    }

    @Override
    public void commandOutput(int id, String line) {
        super.commandOutput(id, line);

    }
}
