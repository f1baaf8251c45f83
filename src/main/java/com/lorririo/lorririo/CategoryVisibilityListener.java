package com.lorririo.lorririo;

import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceCategory;

/**
 * Special listener class for changes to the visibility category spinner in the settings
 */
class CategoryVisibilityListener implements Preference.OnPreferenceChangeListener {
    final SettingsActivity activity;
    final PreferenceCategory category;
    final CheckBoxPreference pref1;
    final ListPreference pref2;
    final CheckBoxPreference pref3;
    final ListPreference pref4;
    final EditTextPreference pref5;
    final EditTextPreference pref6;
    final EditTextPreference pref7;
    final EditTextPreference pref8;
    final EditTextPreference pref9;

    CategoryVisibilityListener(SettingsActivity activity, PreferenceCategory category, CheckBoxPreference pref1, ListPreference pref2, CheckBoxPreference pref3, ListPreference pref4, EditTextPreference pref5, EditTextPreference pref6, EditTextPreference pref7, EditTextPreference pref8, EditTextPreference pref9) {
        this.activity = activity;
        this.category = category;
        this.pref1 = pref1;
        this.pref2 = pref2;
        this.pref3 = pref3;
        this.pref4 = pref4;
        this.pref5 = pref5;
        this.pref6 = pref6;
        this.pref7 = pref7;
        this.pref8 = pref8;
        this.pref9 = pref9;
    }

    /**
     * Rebuilds the category from scratch on each mode change, so only the fields for the chosen
     * mode stay visible. pref1 and pref2 are always shown. Values outside 0 to 3 show only those
     * two; a non-numeric value throws NumberFormatException.
     */
    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        final int mode = Integer.parseInt((String) newValue);
        category.removeAll();
        category.addPreference(pref1);
        category.addPreference(pref2);
        switch (mode) {
            case 0:
                category.addPreference(pref3);
                category.addPreference(pref4);
                category.addPreference(pref5);
                category.addPreference(pref6);
                category.addPreference(pref7);
                break;
            case 1:
                category.addPreference(pref6);
                break;
            case 2:
                category.addPreference(pref8);
                category.addPreference(pref9);
                break;
            // Mode 3 shows the mode 2 fields plus pref6.
            case 3:
                category.addPreference(pref8);
                category.addPreference(pref9);
                category.addPreference(pref6);
                break;
        }
        return true;
    }
}
