/*
 * Reacts to the profile list. Choosing value 0 creates a new profile and selects it, and any other
 * value switches to that existing profile. A new profile is added to the list entries, saved
 * through the activity, given cleared preferences and filled with the defaults of four settings
 * screens. Switching re-initialises AppPrefs and updates the list summary and the name field.
 */
package com.lorririo.lorririo;

import android.content.Context;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

/**
 * Special listener class for the Profile all about profiles
 */
class ProfileListener implements Preference.OnPreferenceChangeListener {
    final SettingsActivity activity;
    final ListPreference profileList;
    final EditTextPreference nameField;

    ProfileListener(SettingsActivity activity, ListPreference profileList, EditTextPreference nameField) {
        this.activity = activity;
        this.profileList = profileList;
        this.nameField = nameField;
    }

    @SuppressWarnings("unchecked")
    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        // Values are index strings, and "0" is reserved for creating a profile.
        final int wantedProfile = Integer.parseInt((String) newValue);
        if (wantedProfile == 0) {
            final int entryCount = profileList.getEntries().length;
            final ArrayList<CharSequence> entryNames = new ArrayList<>();
            Collections.addAll(entryNames, profileList.getEntries());
            // The new profile is numbered by the entry count before the add; with three entries it
            // becomes "Profile 3" with value "3".
            CharSequence entryName = String.format("Profile %d", entryCount);
            entryNames.add(entryName);
            // copyOf with CharSequence[].class turns the Object[] from toArray into the array type
            // that setEntries needs.
            final CharSequence[] entries = Arrays.copyOf(entryNames.toArray(), entryNames.toArray().length, CharSequence[].class);
            profileList.setEntries(entries);
            final ArrayList<CharSequence> valueList = new ArrayList<>();
            Collections.addAll(valueList, profileList.getEntryValues());
            valueList.add("" + entryCount);
            final CharSequence[] entryValues = Arrays.copyOf(valueList.toArray(), valueList.toArray().length, CharSequence[].class);
            profileList.setEntryValues(entryValues);
            //set the profile to the current profile
            profileList.setValue("" + entryCount);
            profileList.setSummary(entryName);
            nameField.setText((String) profileList.getEntry());
            activity.saveCurrentProfile(profileList.getValue());
            activity.saveProfiles(entryNames);
            activity.clearPreferences(profileList.getValue());
            String profile = profileList.getValue();
            Toast.makeText(activity, "new value created " + entryCount, Toast.LENGTH_SHORT).show();
            // With readAgain set to true, the defaults are written even if they were applied
            // before, so the new profile's file gets every default.
            PreferenceManager.setDefaultValues(activity, profile, Context.MODE_PRIVATE, R.xml.preferences, true);
            PreferenceManager.setDefaultValues(activity, profile, Context.MODE_PRIVATE, R.xml.vpn_settings, true);
            PreferenceManager.setDefaultValues(activity, profile, Context.MODE_PRIVATE, R.xml.general_settings, true);
            PreferenceManager.setDefaultValues(activity, profile, Context.MODE_PRIVATE, R.xml.local_server_settings, true);
            // Returns false so the list does not store "0"; the new profile's value was already
            // set above.
            return false;
        } else {
            profileList.setValue((String) newValue);
            activity.saveCurrentProfile((String) newValue);
            AppPrefs.init(activity);
            profileList.setSummary(profileList.getEntry());
            nameField.setText((String) profileList.getEntry());
            return true;
        }
    }
}
