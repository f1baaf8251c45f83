package com.yarolegovich.mp.a;

import android.content.SharedPreferences;

/**
 * Stand-in for the material preference library's storage module over a SharedPreferences (the
 * library's obfuscated name, used by the callers). Text values are stored as strings, checkbox
 * values as booleans.
 */
public class d {

    private final SharedPreferences preferences;

    public d(SharedPreferences preferences) {
        this.preferences = preferences;
    }

    public String getString(String key, String defaultValue) {
        return preferences.getString(key, defaultValue);
    }

    public void putString(String key, String value) {
        preferences.edit().putString(key, value).commit();
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        return preferences.getBoolean(key, defaultValue);
    }

    public void putBoolean(String key, boolean value) {
        preferences.edit().putBoolean(key, value).commit();
    }
}
