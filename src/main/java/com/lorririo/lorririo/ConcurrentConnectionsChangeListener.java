package com.lorririo.lorririo;

import android.preference.EditTextPreference;
import android.preference.Preference;
import android.widget.Toast;

/**
 * Keeps the connection count within 1 to 10, or within 1 to 5 without VPN access.
 */
class ConcurrentConnectionsChangeListener implements Preference.OnPreferenceChangeListener {
    final SettingsActivity activity;
    final EditTextPreference preference;
   ConcurrentConnectionsChangeListener(SettingsActivity activity, EditTextPreference editTextPreference){
        this.activity = activity;
        preference = editTextPreference;
    }
    //method will be called upon change of the maximum concurrent connections allowed
    //if the user has vpn access, maximum connections allowed will be 10, else will be set to 5
    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        String stringValue  = (String)  newValue; //the value that user has entered in the connections field
        int value = Integer.parseInt(stringValue);
        // Examples: 12 becomes 10 with VPN access, otherwise 5 with an upgrade toast. 0 becomes 1
        // and 7 stays 7.
        if(value > 10){
            if(AppPrefs.hasVpnAccess()) this.preference.setText("10");

            else {
                this.preference.setText("5");
                //prompt user to upgrade to premium
                Toast.makeText(activity,"To use up to 10 concurrent conections,upgrade to premium",Toast.LENGTH_LONG).show();
            }
        }
        else{
            //values below 1 are raised to 1
            if(value < 1) value = 1;
            this.preference.setText(""+value); //editTextPrefrence value is a string
        }

        // Returning false stops the framework storing the raw text. setText has already saved the
        // adjusted value.
        return false;
    }


}
