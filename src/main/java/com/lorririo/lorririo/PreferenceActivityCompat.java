package com.lorririo.lorririo;

import android.preference.PreferenceActivity;
import android.support.v7.app.ActionBar;

/**
 * A PreferenceActivity whose action bar is offered the AppCompat way, as SettingsActivity asks.
 */
public class PreferenceActivityCompat extends PreferenceActivity {

    public ActionBar getSupportActionBar() {
        android.app.ActionBar actionBar = getActionBar();
        // Null when the theme gives no action bar, so callers must check.
        return actionBar == null ? null : new ActionBar(actionBar);
    }
}
