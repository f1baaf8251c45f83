package com.yarolegovich.mp.io;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * Stand-in for the material preference library's entry point: getStorageModule(context) gives the
 * storage module whose onSaveInstanceState/onRestoreInstanceState keep the screen's state across a
 * rotation.
 */
public class MaterialPreferences {

    public static SharedPreferenceStorageModule getStorageModule(Context context) {
        return new SharedPreferenceStorageModule(PreferenceManager.getDefaultSharedPreferences(context));
    }
}
