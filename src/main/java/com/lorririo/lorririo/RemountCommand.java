package com.lorririo.lorririo;

import com.stericson.RootShell.execution.Command;

/**
 * Command used to remount /system read-write while linking the hotspot to the VPN
 */
class RemountCommand extends Command {
    final HotspotVpnListener owner;

    /**
     * Same as a plain Command; the owning listener is kept for callbacks, and output handling is
     * currently left to the superclass.
     */
    RemountCommand(HotspotVpnListener owner, int id, String... command) {
        super(id, command);

        this.owner = owner;
    }

    @Override
    public void commandOutput(int id, String line) {
        super.commandOutput(id, line);
    }
}
