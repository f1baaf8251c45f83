/*
 * Applies a newly chosen server to the list preference and copies both its display name and its
 * value into the current profile's preferences.
 */
package com.lorririo.lorririo;

import android.content.SharedPreferences;
import android.preference.ListPreference;
import android.preference.Preference;

class ServerChangeListener implements Preference.OnPreferenceChangeListener {
    final SettingsFragment fragment;
    final ListPreference serverPref;

    ServerChangeListener(SettingsFragment fragment, ListPreference serverPref) {
        this.fragment = fragment;
        this.serverPref = serverPref;
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        // Setting the value first makes getEntry return the name for the new choice rather than
        // the old one.
        serverPref.setValue((String) newValue);
        // the current profile's server, which the main screen's server spinner also sets
        SharedPreferences.Editor editor = fragment.getPreferenceManager().getSharedPreferences().edit();
        // getEntry gives null when the value is not among the entry values, and then that null is
        // stored.
        editor.putString("selected_server_name", (String) serverPref.getEntry());
        editor.putString("selected_server_value", serverPref.getValue());
        editor.apply();
        // Returning true lets the preference also persist the value itself.
        return true;
    }
}
