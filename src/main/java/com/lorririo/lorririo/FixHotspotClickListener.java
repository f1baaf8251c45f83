/*
 * Restores the dnsmasq binary from its backup when the fix-hotspot preference is clicked. With
 * root access and the hotspot off, it adds root shell commands to remount /system writable, remove
 * the current files, move the backup into place and remount read-only. It then unchecks the
 * hotspot-to-VPN preference and flushes a routing table through FixHotspotFlushRouteCommand.
 */
package com.lorririo.lorririo;

import android.view.View;
import android.widget.Toast;

import com.stericson.RootShell.RootShell;
import com.stericson.RootShell.exceptions.RootDeniedException;
import com.stericson.RootShell.execution.Command;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.TimeoutException;

class FixHotspotClickListener implements View.OnClickListener {

    final VpnSettingsFragment fragment;

    FixHotspotClickListener(VpnSettingsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        // Without root access the click does nothing and shows no message.
        if(RootShell.isAccessGiven()) {
            if(VpnSettingsFragment.isHotspotEnabled(fragment.getContext())) {
                Toast.makeText(fragment.getContext(), "Please switch off your WiFi", Toast.LENGTH_SHORT).show();
                return;
            }

            File dnsmasqBackup = new File("/system/bin/dnsmasq.backup");

            // Existence is checked from the app process at click time, before any of the added
            // commands has run.
            if(dnsmasqBackup.exists()) {
                Command rwCommand = new Command(0, "mount -o rw,remount /system");
                Command roCommand = new Command(0, "mount -o ro,remount /system");

                // Added before the deletes and the move, which need /system to be writable.
                fragment.runCommand(rwCommand);

                File realfile = new File("/system/bin/dnsmasq.real");

                if(realfile.exists()) {
                    fragment.deleteFile("/system/bin/dnsmasq.real");
                }

                File mainfile = new File("/system/bin/dnsmasq");

                if(mainfile.exists()) {
                    fragment.deleteFile("/system/bin/dnsmasq");
                }
                fragment.moveFile("/system/bin/dnsmasq.backup", "/system/bin/dnsmasq");

                fragment.runCommand(roCommand);

                fragment.hotspotToVpnPref.setValue(false);

                Command flushCommand = new FixHotspotFlushRouteCommand(this, 0, "ip route flush table 61");

                try {
                    // If the root shell cannot be obtained, the error is only printed and the
                    // flush never runs.
                    RootShell.getShell(true).add(flushCommand);
                } catch (IOException | TimeoutException | RootDeniedException e) {
                    e.printStackTrace();
                }

                // Closes the shell right after queuing, which can happen before the flush has
                // finished. FixHotspotFlushRouteCommand also closes it when the flush completes or is
                // terminated.
                VpnSettingsFragment.closeShell();
            } else {
                fragment.showToast("Sorry no backup exists");
            }
        }
    }

}
