/*
 * Saves the proxy checkbox state into the current profile's preferences file whenever the box is
 * toggled.
 */
package com.lorririo.lorririo;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.CompoundButton;

/**
 * Special listener class for the checkbox event on the UI
 */
class SaveProxyCheckListener implements CompoundButton.OnCheckedChangeListener {
    final ToolbarActivity activity;

    SaveProxyCheckListener(ToolbarActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Uses the same per-profile file as the injection checkbox, keyed by the current profile
        // index, but stores under the proxy key.
        SharedPreferences profilePreferences = activity.getSharedPreferences(AppPrefs.getCurrentProfileIndex(), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = profilePreferences.edit();
        editor.putBoolean(AppPrefs.enableProxyKey, isChecked);
        buttonView.setChecked(isChecked);
        // Written synchronously with commit, so the value is saved before the handler returns.
        editor.commit();
    }
}
