/*
 * Configures hotspot sharing when its preference is clicked. With the hotspot on, it finds the
 * network interface that holds the hotspot address, stores that interface's display name under
 * "interface" in the given preferences, and enables the fragment's hotspot-to-VPN checkbox. Every
 * failure ends in a toast and leaves the stored value unchanged.
 */
package com.lorririo.lorririo;

import android.content.SharedPreferences;
import android.view.View;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.UnknownHostException;

class HotspotSetupClickListener implements View.OnClickListener {

    final VpnSettingsFragment fragment;
    /**
     * VpnSettingsFragment passes its default shared preferences here, not the per-profile ones.
     */
    final SharedPreferences preferences;

    HotspotSetupClickListener(VpnSettingsFragment fragment, SharedPreferences preferences) {
        this.fragment = fragment;

        this.preferences = preferences;
    }


    @Override
    public void onClick(View view) {
        boolean active = VpnSettingsFragment.isHotspotEnabled(fragment.getContext());

        if(!active) {
            fragment.showToast("Please put on your WiFi Hotspot and try again");
            return;
        }

        try {
            // the hotspot interface is looked up by its usual gateway address
            InetAddress address = InetAddress.getByName("192.168.43.1");
            NetworkInterface networkInterface = NetworkInterface.getByInetAddress(address);

            if(networkInterface == null) {

                fragment.showToast("It seems your hotspot interface could not be detected. Please contact the developer");

                return;
            }

            SharedPreferences.Editor editor = preferences.edit();
            editor.putString("interface", networkInterface.getDisplayName());

            // commit writes synchronously, so the name is stored before the checkbox is enabled.
            editor.commit();

            fragment.hotspotToVpnPref.setEnabled(true);
        } catch (SocketException | UnknownHostException e) {
            fragment.showToast("It seems your hotspot interface could not be detected. Please contact the developer");

            e.printStackTrace();
        }
    }
}
