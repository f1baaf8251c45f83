/*
 * A RootShell command that logs each output line from the copy under the settings activity's TAG.
 */
package com.lorririo.lorririo;

import android.util.Log;

import com.stericson.RootShell.execution.Command;

class CopyCommand extends Command {
    final SettingsActivity activity;
    CopyCommand(SettingsActivity activity,int id, String... command){
        super(id,command);
        this.activity = activity;
    }
    @Override
    public void commandOutput(int id, String line) {
        // The base Command handling runs first, then the line is logged.
        super.commandOutput(id, line);
        Log.i(activity.TAG,"out put from copy is " + line);
    }
}
