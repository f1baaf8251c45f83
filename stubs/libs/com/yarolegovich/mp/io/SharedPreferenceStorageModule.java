package com.yarolegovich.mp.io;

import android.content.SharedPreferences;
import android.os.Bundle;

/**
 * Stand-in for the material preference library's storage module over a SharedPreferences. Text
 * values are stored as strings, checkbox values as booleans. Every preference writes its value at
 * once and reads it back when it is bound, so the module holds no screen state to save or restore.
 */
public class SharedPreferenceStorageModule {

    private final SharedPreferences preferences;

    public SharedPreferenceStorageModule(SharedPreferences preferences) {
        this.preferences = preferences;
    }

    public String getString(String key, String defaultValue) {
        return preferences.getString(key, defaultValue);
    }

    public void saveString(String key, String value) {
        preferences.edit().putString(key, value).commit();
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        return preferences.getBoolean(key, defaultValue);
    }

    public void saveBoolean(String key, boolean value) {
        preferences.edit().putBoolean(key, value).commit();
    }

    public void onSaveInstanceState(Bundle outState) {
    }

    public void onRestoreInstanceState(Bundle savedState) {
    }
}
