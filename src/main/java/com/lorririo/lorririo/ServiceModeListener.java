/*
 * Keeps the main screen's mode flag and its switch label in step with the service mode preference;
 * a value of "0" means server mode.
 */
package com.lorririo.lorririo;

import android.preference.Preference;

class ServiceModeListener implements Preference.OnPreferenceChangeListener {

    final SettingsFragment fragment;

    ServiceModeListener(SettingsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        // Uses the same mapping as onViewCreated, so the label matches whether it was set at
        // startup or by a change.
        if (newValue.equals("0")) {
            NewMainActivity.serverSwitch.setText("Start Server");
            NewMainActivity.serverMode = true;
        }
        else {
            NewMainActivity.serverMode = false;
            NewMainActivity.serverSwitch.setText("Start VPN");
        }
        NewMainActivity.serverSwitch.invalidate();
        // Returning true lets the new value be saved.
        return true;
    }
}
