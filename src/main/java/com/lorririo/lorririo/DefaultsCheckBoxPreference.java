package com.lorririo.lorririo;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceManager;
import android.util.AttributeSet;

/**
 * A checkbox kept in the default preferences whatever file its screen uses: SettingsActivity's
 * VPN screen, on the current profile, shows and sets the hotspot link that the VPN Settings tab
 * and the VPN service use.
 */
public class DefaultsCheckBoxPreference extends CheckBoxPreference {

    public DefaultsCheckBoxPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public SharedPreferences getSharedPreferences() {
        // Always the default file, so the value is the same whichever profile the screen shows.
        return PreferenceManager.getDefaultSharedPreferences(getContext());
    }

    @Override
    protected boolean getPersistedBoolean(boolean defaultReturnValue) {
        // Reads from the default file directly rather than from the screen's storage.
        return getSharedPreferences().getBoolean(getKey(), defaultReturnValue);
    }

    @Override
    protected boolean persistBoolean(boolean value) {
        // Committed at once; returning true tells the preference the value was saved.
        getSharedPreferences().edit().putBoolean(getKey(), value).commit();
        return true;
    }
}
