package com.lorririo.lorririo;

import android.preference.Preference;
import android.support.design.widget.Snackbar;
import android.view.View;

/**
 * Special listener class used to notify the user that premium options are only
 * available when upgraded
 */
class PremiumSnackbarListener implements Preference.OnPreferenceChangeListener {
    final SettingsActivity activity;
    final View view;

    PremiumSnackbarListener(SettingsActivity activity, View view) {
        this.activity = activity;
        this.view = view;
    }

    /**
     * Without VPN access the change is refused and a snackbar offers the upgrade screen.
     */
    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        if (!AppPrefs.hasVpnAccess()) {
            Snackbar.make(view, "To get Start on boot", Snackbar.LENGTH_LONG).setAction("GET PREMIUM", new PremiumClickListener(this)).show();
            return false;
        }
        return true;
    }
}
