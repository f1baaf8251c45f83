/*
 * Persists a flag in the activity's preferences when the update checkbox changes, so the update
 * notice stops being shown.
 */
package com.lorririo.lorririo;

import android.content.SharedPreferences;
import android.widget.CompoundButton;

/**
 * Special Listener class to handle events on the checkbox on update
 */
class UpdateCheckedListener implements CompoundButton.OnCheckedChangeListener {
    final ToolbarActivity activity;

    UpdateCheckedListener(ToolbarActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Stores true whatever isChecked is, so unticking the box does not clear the flag here.
        final SharedPreferences.Editor editor = activity.preferences.edit();
        editor.putBoolean("stop_showing_update", true);
        editor.apply();
    }
}
