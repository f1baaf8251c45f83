package com.lorririo.lorririo;

import android.preference.EditTextPreference;
import android.preference.Preference;

/**
 * Keeps the MTU between 200 and 1420.
 */
class MtuChangeListener implements Preference.OnPreferenceChangeListener {
    final SettingsActivity activity;
    final EditTextPreference mtuPref;


    MtuChangeListener(SettingsActivity activity, EditTextPreference editTextPreference){
        this.activity = activity;
        this.mtuPref = editTextPreference;
    }

    //method will be called upon change of the MTU
    //Max MTU will be set to 1420 and the minimum allowed will be 200.
    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        String stringValue  = (String)  newValue; //the value that user has entered in the mtu field
        int value;
        try {
            value = Integer.parseInt(stringValue);
        } catch (NumberFormatException e) { // an empty or non-numeric entry keeps the saved MTU
            return false;
        }
        // Examples: 1500 becomes 1420, 100 becomes 200 and 1400 stays 1400.
        if(value > 1420){
            value = 1420;
        }
        else{
            //values below 200 are raised to 200
            if(value < 200) value = 200;
        }
        this.mtuPref.setText(""+value); //editTextPrefrence value is a string
        // Returning false stops the framework storing the raw text. setText has already saved the
        // adjusted value.
        return false;
    }
}
