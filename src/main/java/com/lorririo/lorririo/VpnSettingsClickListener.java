/*
 * Opens SettingsActivity on the VPN settings page, or shows a toast instead when the device does
 * not support VPN.
 */
package com.lorririo.lorririo;

import android.content.Intent;
import android.preference.Preference;
import android.widget.Toast;

class VpnSettingsClickListener implements Preference.OnPreferenceClickListener {

    final SettingsFragment fragment;
    final Intent intent;

    VpnSettingsClickListener(SettingsFragment fragment, Intent intent) {
        this.fragment = fragment;
        this.intent = intent;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        if (!NewMainActivity.isVpnSupported()) {
            Toast.makeText(fragment.getActivity(), "Your device does not support the settings there", Toast.LENGTH_SHORT).show();
            // Returning false leaves the shared intent untouched and opens nothing.
            return false;
        }
        // Overwrites whatever page name another listener put on the shared intent.
        intent.putExtra("settings_name", "vpn_settings");
        fragment.startActivity(intent);
        return true;
    }
}
