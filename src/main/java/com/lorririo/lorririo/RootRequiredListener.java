package com.lorririo.lorririo;

import android.preference.Preference;
import android.widget.Toast;

import com.stericson.RootShell.RootShell;

/**
 * Class to check if the choice a user makes is possible on their phone
 */
class RootRequiredListener implements Preference.OnPreferenceChangeListener {
    final SettingsActivity activity;

    RootRequiredListener(SettingsActivity activity) {
        this.activity = activity;
    }

    /**
     * Blocks turning the option on without root; turning it off is always allowed.
     */
    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        if ((boolean) newValue && !RootShell.isAccessGiven()) {
            Toast.makeText(activity, "You need to be rooted to use this feature", Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }
}
