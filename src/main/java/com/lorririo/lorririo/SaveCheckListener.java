/*
 * Saves the injection checkbox state into the current profile's preferences each time the box
 * changes.
 */
package com.lorririo.lorririo;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.CompoundButton;

/**
 * A special Listener class to handle the checkbox events
 */
class SaveCheckListener implements CompoundButton.OnCheckedChangeListener {
    final ToolbarActivity activity;

    SaveCheckListener(ToolbarActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

        // The preferences file is named by the current profile index, so each profile keeps its
        // own value.
        SharedPreferences saveState = activity.getSharedPreferences(AppPrefs.getCurrentProfileIndex(), Context.MODE_PRIVATE);
        SharedPreferences.Editor editSaveState = saveState.edit();
        editSaveState.putBoolean(AppPrefs.enableInjectionKey, isChecked); // save current check state

        buttonView.setChecked(isChecked);
        // commit writes synchronously, so the value is on disk before the handler returns.
        editSaveState.commit();
    }
}
