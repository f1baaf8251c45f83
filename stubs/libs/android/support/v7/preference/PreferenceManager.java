package android.support.v7.preference;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Stand-in for the support library's android.support.v7.preference.PreferenceManager: the
 * default preferences come from the framework's android.preference.PreferenceManager.
 */
public class PreferenceManager {

    public static SharedPreferences getDefaultSharedPreferences(Context context) {
        return android.preference.PreferenceManager.getDefaultSharedPreferences(context);
    }
}
