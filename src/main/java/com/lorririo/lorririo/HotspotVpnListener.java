/*
 * Handles the switch that links the WiFi hotspot to the VPN by replacing the system dnsmasq binary
 * with a script. Turning it on needs root: /system is remounted read-write, the original binary is
 * backed up and renamed to dnsmasq.real, and the activity writes the replacement script. Turning
 * it off deletes the script and renames the real binary back. The boolean result tells the
 * preference whether to keep the new state.
 */
package com.lorririo.lorririo;

import android.preference.Preference;

import com.stericson.RootShell.RootShell;
import com.stericson.RootShell.execution.Command;

import java.io.File;
import java.io.IOException;

/**
 * Special listener class for the Hotspot interface settings
 */
class HotspotVpnListener implements Preference.OnPreferenceChangeListener {
    final SettingsActivity activity;

    HotspotVpnListener(SettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        // An active hotspot blocks any change, and the method falls through to return false.
        if (SettingsActivity.isWifiApEnabled(activity)) {
            activity.showToast("Please switch off your WiFi hotspot");
        } else {
            // The presence of dnsmasq.real marks the link as already made; both branches test it.
            final File dnsmasqReal = new File("/system/bin/dnsmasq.real");
            if ((boolean) newValue) {
                if (!RootShell.isAccessGiven()) {
                    activity.showToast("No root access");
                    return false;
                }
                // In the default safe mode the switch is accepted without touching any files.
                if (AppPrefs.getSafeMode() == SettingsActivity.defaultMode) {
                    return true;
                }
                if (!activity.isDnsmasqInstalled()) {
                    activity.showToast("This feature will not work for this device please contact the developer");
                    return false;
                }
                final Command remountRW = new RemountCommand(this, 0, "mount -o rw,remount /system");
                final Command remountRO = new Command(0, "mount -o ro,remount /system");
                activity.runRootCommand(remountRW);
                // Already linked: /system is remounted read-only and the change is accepted.
                if (dnsmasqReal.exists()) {
                    activity.runRootCommand(remountRO);
                    activity.showToast("VPN is already linked to hotspot");
                    return true;
                }
                activity.copyFile("/system/bin/dnsmasq", "/system/bin/dnsmasq.backup");
                // The original binary is renamed only when a backup file exists on disk.
                if (new File("/system/bin/dnsmasq.backup").exists()) {
                    activity.moveFile("/system/bin/dnsmasq", "/system/bin/dnsmasq.real");
                    activity.setBinaryPermissions("/system/bin/dnsmasq.real");
                    try {
                        activity.writeDnsmasqScript();
                        activity.showToast("Linked hotspot to VPN successfully");
                    } catch (IOException e) {
                        activity.showToast("link hotspot to VPN failed");
                        // If writing the script fails, the real binary is moved back to its
                        // original name and false rejects the change.
                        activity.moveFile("/system/bin/dnsmasq.real", "/system/bin/dnsmasq");
                        e.printStackTrace();
                        return false;
                    }
                    activity.runRootCommand(remountRO);
                    SettingsActivity.closeRootShell();
                } else {
                    activity.runRootCommand(remountRO);
                    SettingsActivity.closeRootShell();
                    activity.showToast("Success!! might disconnect every hour");
                    return true;
                }
            } else {
                final Command remountRW = new Command(0, "mount -o rw,remount /system");
                final Command remountRO = new Command(0, "mount -o ro,remount /system");
                activity.runRootCommand(remountRW);
                if (dnsmasqReal.exists()) {
                    // The script at the original path is deleted before the real binary takes that
                    // name back.
                    activity.runRootCommand(new Command(0, "rm /system/bin/dnsmasq"));
                    activity.moveFile("/system/bin/dnsmasq.real", "/system/bin/dnsmasq");
                }
                activity.runRootCommand(remountRO);
            }
            return true;
        }
        return false;
    }
}
