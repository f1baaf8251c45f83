/*
 * Opens SettingsActivity on the general settings page when that preference is tapped. It shares
 * one Intent with the other settings listeners.
 */
package com.lorririo.lorririo;

import android.content.Intent;
import android.preference.Preference;

class GeneralSettingsClickListener implements Preference.OnPreferenceClickListener {

    final SettingsFragment fragment;
    final Intent intent;

    GeneralSettingsClickListener(SettingsFragment fragment, Intent intent) {
        this.fragment = fragment;
        this.intent = intent;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        // The shared intent keeps only the last "settings_name" put on it, so each listener sets
        // its own value right before starting.
        intent.putExtra("settings_name", "general_settings");
        fragment.startActivity(intent);
        // Returning true marks the click as handled.
        return true;
    }
}
