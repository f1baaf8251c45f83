/*
 * A RootShell command for removing an IP address, which logs each output line under the settings
 * activity's TAG.
 */
package com.lorririo.lorririo;

import android.util.Log;

import com.stericson.RootShell.execution.Command;

class IpCommand extends Command {
    final SettingsActivity activity;
    IpCommand(SettingsActivity activity,int id, String... command){
        super(id,command);
        this.activity = activity;
    }

    @Override
    public void commandOutput(int id, String line) {
        // Command's own output handling runs before the line is logged.
        super.commandOutput(id, line);
        Log.i(activity.TAG,"IP del Command completed with this output " + line);
    }
}
