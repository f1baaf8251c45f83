/*
 * Renames the current profile. It reads the "profiles" string, parses it into a list, replaces the
 * name at the index held by currentProfilePref and saves the list. It then reloads the choices
 * into that ListPreference.
 */
package com.lorririo.lorririo;

import android.content.SharedPreferences;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceManager;

import java.util.ArrayList;

 class ProfileNameChangeListener implements Preference.OnPreferenceChangeListener {
    final SettingsActivity activity;
    final ListPreference currentProfilePref;
    ProfileNameChangeListener(SettingsActivity activity,ListPreference currentProfilePref){
        this.activity = activity;
        this.currentProfilePref = currentProfilePref;
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        String profileName = (String) newValue;
        //write new string value to that index in memory
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(activity);
        // With no saved profiles, an empty string is parsed instead.
        String profiles = preferences.getString("profiles","");
        ArrayList<String> items = activity.parseProfiles(profiles);
        // The ListPreference value must be a numeric index inside the parsed list; otherwise
        // parseInt or set throws.
        items.set(Integer.parseInt(this.currentProfilePref.getValue()),profileName);
        activity.saveProfiles(items);
        activity.loadProfileChoices(this.currentProfilePref); //update values in case, this is currently selected profile
        // Returning true lets the preference store the new name as well.
        return true;

    }
}
