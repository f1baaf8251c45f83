/*
 * Opens SettingsActivity on the local server settings page when that preference is tapped. It
 * shares one Intent with the other settings listeners.
 */
package com.lorririo.lorririo;

import android.content.Intent;
import android.preference.Preference;

class LocalServerSettingsClickListener implements Preference.OnPreferenceClickListener {

    final SettingsFragment fragment;
    final Intent intent;

    LocalServerSettingsClickListener(SettingsFragment fragment, Intent intent) {
        this.fragment = fragment;
        this.intent = intent;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        // Overwrites whatever page name another listener put on the shared intent.
        intent.putExtra("settings_name", "local_server_settings");
        fragment.startActivity(intent);
        return true;
    }
}
