package com.lorririo.lorririo;

import android.content.Context;
import android.preference.PreferenceManager;
import android.util.AttributeSet;

import com.yarolegovich.mp.events.PrefsFactory;
import com.yarolegovich.mp.events.ProfileEvent;

import java.util.TreeMap;

/**
 * The main screen's profile chooser: a CustomSpinner over the default preferences with AppPrefs'
 * profile keys. Row 0 adds a profile; the other rows are the profiles, "Profile n" at row n (the
 * names are ordered by length first so that "Profile 10" comes after "Profile 9"). A change of
 * profile, announced through PrefsFactory, reloads the screen.
 */
public class ProfileSpinner extends CustomSpinner implements PrefsFactory.Subscriber {

    static final String addProfileRow = "Add new";

    Reloadable reloadable = null;
    String loadedProfile = null;

    public ProfileSpinner(Context context, AttributeSet attrs) {
        super(context, attrs, "profile", PreferenceManager.getDefaultSharedPreferences(context));
        dataKey = AppPrefs.profileDataKey;
        indexKey = AppPrefs.selectedProfileIndexKey;
        nameKey = AppPrefs.selectedProfileNameKey;
        items = new TreeMap<>((a, b) -> a.length() != b.length() ? a.length() - b.length() : a.compareTo(b));
    }

    public void init(Reloadable reloadable) {
        this.reloadable = reloadable;
        setOnItemSelectedListener(new ProfileSpinnerSelectListener(this));
        PrefsFactory.getInstance().setSubscriber(this);
    }

    /**
     * Shows the saved profiles; on the first start, saves the add row and "Profile 1" and selects
     * it.
     */
    public void loadProfiles() {
        if (preferences.getString(dataKey, "").isEmpty()) {
            items.put(addProfileRow, "0");
            items.put("Profile 1", "1");
            saveItems();
            preferences.putInt(indexKey, 1);
            preferences.putString(nameKey, "Profile 1");
        }
        loadedProfile = AppPrefs.getCurrentProfileIndex();
        loadItems();
    }

    /**
     * Another profile was chosen, added or imported: it becomes the current profile and the screen
     * reloads for it. The spinner also announces its first selection, which is the profile already
     * loaded.
     */
    @Override
    public void onEvent(ProfileEvent event) {
        if (event.profileIndex.equals(loadedProfile))
            return;
        loadedProfile = event.profileIndex;
        preferences.putString(AppPrefs.currentProfileKey, event.profileIndex);
        reloadable.reload();
    }
}
