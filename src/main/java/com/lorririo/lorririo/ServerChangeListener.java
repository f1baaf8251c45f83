package com.lorririo.lorririo;

import android.content.SharedPreferences;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceManager;

class ServerChangeListener implements Preference.OnPreferenceChangeListener {
    final SettingsFragment fragment;
    final ListPreference serverPref;

    ServerChangeListener(SettingsFragment fragment, ListPreference serverPref) {
        this.fragment = fragment;
        this.serverPref = serverPref;
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        serverPref.setValue((String) newValue);
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(fragment.getContext());
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("server_name", (String) serverPref.getEntry());
        editor.putString("server_ip", serverPref.getValue());
        editor.apply();
        return true;
    }
}
