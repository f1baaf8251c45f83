/*
 * Restores the dnsmasq binary from its backup when the restore button is clicked, undoing the
 * hotspot-to-VPN link. With root and the hotspot off, it remounts /system read-write, deletes the
 * real and current binaries, moves the backup into place and remounts read-only. It then unticks
 * the link toggle and flushes routing table 61 through a FlushRouteCommand. Without root nothing
 * happens, and the click still counts as handled.
 */
package com.lorririo.lorririo;

import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.widget.Toast;

import com.stericson.RootShell.RootShell;
import com.stericson.RootShell.exceptions.RootDeniedException;
import com.stericson.RootShell.execution.Command;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.TimeoutException;

/**
 * Special listener class for the restore backup button event
 */
class RestoreBackupListener implements Preference.OnPreferenceClickListener {
    final SettingsActivity activity;
    final CheckBoxPreference togglePref;

    RestoreBackupListener(SettingsActivity activity, CheckBoxPreference togglePref) {
        this.activity = activity;
        this.togglePref = togglePref;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        if (RootShell.isAccessGiven()) {
            if (SettingsActivity.isWifiApEnabled(activity)) {
                Toast.makeText(activity, "Please switch off your WiFi", Toast.LENGTH_SHORT).show();
                return false;
            }
            final File dnsmasqBackup = new File("/system/bin/dnsmasq.backup");
            // With no backup there is nothing to restore, so the files are left as they are.
            if (!dnsmasqBackup.exists()) {
                activity.showToast("Sorry no backup exists");
                return false;
            }
            final File dnsmasqReal = new File("/system/bin/dnsmasq.real");
            final File dnsmasq = new File("/system/bin/dnsmasq");
            Command remountRW = new Command(0, "mount -o rw,remount /system");
            Command remountRO = new Command(0, "mount -o ro,remount /system");
            activity.runRootCommand(remountRW);
            // Removing dnsmasq.real matters because the hotspot listener takes its presence to
            // mean the link is still made.
            if (dnsmasqReal.exists()) {
                activity.removeFile("/system/bin/dnsmasq.real");
            }
            if (dnsmasq.exists()) {
                activity.removeFile("/system/bin/dnsmasq");
            }
            activity.moveFile("/system/bin/dnsmasq.backup", "/system/bin/dnsmasq");
            activity.runRootCommand(remountRO);
            // Unticking keeps the toggle in line with the now unlinked state.
            togglePref.setChecked(false);
            //flush routing table
            FlushRouteCommand flushRouteCommand = new FlushRouteCommand(this, 0, "ip route flush table 61");
            try {
                // The flush is queued on a root shell; a failure to open the shell is only
                // printed.
                RootShell.getShell(true).add(flushRouteCommand);
            } catch (IOException | TimeoutException | RootDeniedException e) {
                e.printStackTrace();
            }
            SettingsActivity.closeRootShell();
        }
        return true;
    }
}
