package com.lorririo.lorririo;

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
        // Value 0 is the entry that creates a new profile rather than selecting one.
        final int wantedProfile = Integer.parseInt((String) newValue);
        if (wantedProfile == 0) {
            // The new profile's id is the current entry count. With entries for 0, 1 and 2 it
            // becomes "Profile 3" with value "3".
            final int entryCount = profileList.getEntries().length;
            final ArrayList<CharSequence> charList1 = new ArrayList<>();
            Collections.addAll(charList1, profileList.getEntries());
            CharSequence entryName = String.format("Profile %d", entryCount);
            charList1.add(entryName);
            final CharSequence[] charSequences1 = Arrays.copyOf(charList1.toArray(), charList1.toArray().length, CharSequence[].class);
            profileList.setEntries(charSequences1);
            final ArrayList<CharSequence> charList2 = new ArrayList<>();
            Collections.addAll(charList2, profileList.getEntryValues());
            charList2.add("" + entryCount);
            final CharSequence[] charSequences2 = Arrays.copyOf(charList2.toArray(), charList2.toArray().length, CharSequence[].class);
            profileList.setEntryValues(charSequences2);
            //set the profile to the current profile
            profileList.setValue("" + entryCount);
            profileList.setSummary(entryName);
            nameField.setText((String) profileList.getEntry());
            activity.saveCurrentProfile(profileList.getValue());
            activity.saveProfiles(charList1);
            // Clears the new profile's preferences, then fills them with defaults from every
            // settings XML.
            activity.clearPreferences(profileList.getValue());
            String profile = profileList.getValue();
            Toast.makeText(activity, "new value created " + entryCount, Toast.LENGTH_SHORT).show();
            PreferenceManager.setDefaultValues(activity, profile, 0, R.xml.preferences, true);
            PreferenceManager.setDefaultValues(activity, profile, 0, R.xml.vpn_settings, true);
            PreferenceManager.setDefaultValues(activity, profile, 0, R.xml.general_settings, true);
            PreferenceManager.setDefaultValues(activity, profile, 0, R.xml.local_server_settings, true);
            // Returns false because the list value was already set by hand to the new profile;
            // accepting would store "0" instead.
            return false;
        } else {
            profileList.setValue((String) newValue);
            activity.saveCurrentProfile((String) newValue);
            // Reloads the in-memory preferences from the newly selected profile.
            AppPrefs.init(activity);
            profileList.setSummary(profileList.getEntry());
            nameField.setText((String) profileList.getEntry());
            return true;
        }
    }
}
