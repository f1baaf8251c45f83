/*
 * Keeps the settings category showing only the injection fields that match the selected mode. The
 * constructor receives the category and every preference it may show. On each change of the mode
 * list, onPreferenceChange empties the category and re-adds the two fixed preferences, then those
 * for the chosen mode. The listener holds its own reference to every preference, so removed ones
 * can be added back later.
 */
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
    /**
     * Container that is emptied and refilled on every change; the preferences below are put back
     * into it by reference.
     */
    final PreferenceCategory category;
    /**
     * This and tweakListPref are added first after each clearing, so they always stay at the top
     * of the category.
     */
    final CheckBoxPreference enableInjectionPref;
    final ListPreference tweakListPref;
    /**
     * Shown only in mode 0, together with the method, URL, host and line fields.
     */
    final CheckBoxPreference reverseProxyPref;
    final ListPreference injectionMethodPref;
    final EditTextPreference injectionUrlPref;
    /**
     * The field shown in the most modes: 0, 1 and 3.
     */
    final EditTextPreference injectionHostPref;
    final EditTextPreference injectionLinePref;
    /**
     * The front and back query fields always appear together, in modes 2 and 3.
     */
    final EditTextPreference frontQueryPref;
    final EditTextPreference backQueryPref;

    CategoryVisibilityListener(SettingsActivity activity, PreferenceCategory category, CheckBoxPreference enableInjectionPref, ListPreference tweakListPref, CheckBoxPreference reverseProxyPref, ListPreference injectionMethodPref, EditTextPreference injectionUrlPref, EditTextPreference injectionHostPref, EditTextPreference injectionLinePref, EditTextPreference frontQueryPref, EditTextPreference backQueryPref) {
        this.activity = activity;
        this.category = category;
        this.enableInjectionPref = enableInjectionPref;
        this.tweakListPref = tweakListPref;
        this.reverseProxyPref = reverseProxyPref;
        this.injectionMethodPref = injectionMethodPref;
        this.injectionUrlPref = injectionUrlPref;
        this.injectionHostPref = injectionHostPref;
        this.injectionLinePref = injectionLinePref;
        this.frontQueryPref = frontQueryPref;
        this.backQueryPref = backQueryPref;
    }

    /**
     * Rebuilds the category from scratch on each mode change, so only the fields for the chosen
     * mode stay visible. enableInjectionPref and tweakListPref are always shown. Values outside 0
     * to 3 show only those two; a non-numeric value throws NumberFormatException.
     */
    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        // The list holds its values as strings, so newValue is cast and parsed; for example "2"
        // gives mode 2, which adds the two query fields.
        final int mode = Integer.parseInt((String) newValue);
        // Clearing first removes the previous mode's fields; without it they would stay visible
        // after a switch.
        category.removeAll();
        category.addPreference(enableInjectionPref);
        category.addPreference(tweakListPref);
        switch (mode) {
            case 0:
                category.addPreference(reverseProxyPref);
                category.addPreference(injectionMethodPref);
                category.addPreference(injectionUrlPref);
                category.addPreference(injectionHostPref);
                category.addPreference(injectionLinePref);
                break;
            case 1:
                category.addPreference(injectionHostPref);
                break;
            case 2:
                category.addPreference(frontQueryPref);
                category.addPreference(backQueryPref);
                break;
            // Mode 3 shows the mode 2 fields plus injectionHostPref.
            case 3:
                category.addPreference(frontQueryPref);
                category.addPreference(backQueryPref);
                category.addPreference(injectionHostPref);
                break;
        }
        // Returning true lets the list store the new value.
        return true;
    }
}
