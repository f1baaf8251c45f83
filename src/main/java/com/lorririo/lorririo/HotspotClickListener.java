/*
 * Lets the user link the Wi-Fi hotspot to the VPN. When the hotspot is on, it finds the network
 * interface holding the address 192.168.43.1. It stores that interface's display name under
 * "interface" in preferences and enables linkHotspotToVpnPref. If the hotspot is off or no
 * interface is found, it only shows a toast.
 */
package com.lorririo.lorririo;

import android.content.SharedPreferences;
import android.preference.CheckBoxPreference;
import android.preference.Preference;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.UnknownHostException;

class HotspotClickListener implements Preference.OnPreferenceClickListener {
    final SharedPreferences preferences;
    final SettingsActivity activity;
    final CheckBoxPreference linkHotspotToVpnPref;
    HotspotClickListener(SettingsActivity activity,SharedPreferences preferences,CheckBoxPreference linkHotspotToVpnPref){
        this.preferences = preferences;
        this.activity = activity;
        this.linkHotspotToVpnPref = linkHotspotToVpnPref;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        // With the hotspot off, nothing is looked up and the link preference keeps its enabled
        // state.
        if(!activity.isWifiApEnabled(activity))
            activity.showToast("Please put on your WiFi Hotspot and try again");
            else {
            try {
                // getByInetAddress returns null when no local interface has this address, which is
                // handled just below.
                NetworkInterface hotspotInterface = NetworkInterface.getByInetAddress(InetAddress.getByName("192.168.43.1"));
                // no interface holds the hotspot address
                if (hotspotInterface == null)
                    activity.showToast("It seems your hotspot interface could not be detected. Please contact the developer");

                else {
                    SharedPreferences.Editor editor = preferences.edit();
                    editor.putString("interface",hotspotInterface.getDisplayName());
                    // commit writes synchronously, so the interface name is saved before the link
                    // preference becomes usable.
                    editor.commit();
                    this.linkHotspotToVpnPref.setEnabled(true);
                }

            }
            catch(SocketException | UnknownHostException e) {
                activity.showToast("It seems your hotspot interface could not be detected. Please contact the developer");
                e.printStackTrace();
            }
        }
        // Returning true marks the click as handled on every path, including the failure paths.
        return true;
    }
}
