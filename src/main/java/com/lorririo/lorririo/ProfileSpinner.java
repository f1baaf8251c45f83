package com.lorririo.lorririo;

import android.content.Context;
import android.preference.PreferenceManager;
import android.util.AttributeSet;

import com.yarolegovich.mp.events.PrefsFactory;
import com.yarolegovich.mp.events.ProfileEvent;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.SortedMap;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The main screen's profile chooser: a CustomSpinner over the default preferences with AppPrefs'
 * profile keys. Its rows are the profiles of SettingsActivity's list ("profiles", whose positions
 * are the profile indices), so row n is profile n and row 0 adds a profile; profile_data (name to
 * index), to which an imported profile is added, mirrors that list. The selected row is the
 * current profile. A change of profile, announced through PrefsFactory, reloads the screen.
 */
public class ProfileSpinner extends CustomSpinner implements PrefsFactory.Subscriber {

    static final String addProfileRow = "Add new";

    Reloadable reloadable = null;
    String loadedProfile = null;
    // the profile names in index order; a name not yet in it (a profile being added) comes last
    ArrayList<String> names = new ArrayList<>();

    public ProfileSpinner(Context context, AttributeSet attrs) {
        super(context, attrs, "profile", PreferenceManager.getDefaultSharedPreferences(context));
        dataKey = AppPrefs.profileDataKey;
        indexKey = AppPrefs.selectedProfileIndexKey;
        nameKey = AppPrefs.selectedProfileNameKey;
        valueKey = AppPrefs.currentProfileKey;
        // Rows sort by their position in names. Two names both missing from names compare equal,
        // so the TreeMap keeps only one of them.
        items = new TreeMap<>((a, b) -> Integer.compare(profileIndex(a), profileIndex(b)));
    }

    public void init(Reloadable reloadable) {
        this.reloadable = reloadable;
        setOnItemSelectedListener(new ProfileSpinnerSelectListener(this));
        PrefsFactory.getInstance().setSubscriber(this);
    }

    int profileIndex(String name) {
        int index = names.indexOf(name);
        // Integer.MAX_VALUE sorts a name that is not yet listed after every listed one.
        return index < 0 ? Integer.MAX_VALUE : index;
    }

    /**
     * Shows the saved profiles (AppPrefs.init saves the add row and "Profile 1" on the first start)
     * with the current one selected.
     */
    public void loadProfiles() {
        loadedProfile = AppPrefs.getCurrentProfileIndex();
        loadItems();
    }

    /**
     * Reads the profile list, adds to it the profiles that only profile_data has, and saves both.
     */
    @Override
    public SortedMap loadItems() {
        try {
            JSONArray list = new JSONArray(preferences.getString("profiles", "[]"));
            JSONObject data = new JSONObject(preferences.getString(dataKey, "{}"));
            Iterator<String> keys = data.keys();
            while (keys.hasNext()) {
                String name = keys.next();
                // Checked against the list's length as it grows, so key order matters. With a
                // length of 2, taking index 3 first makes the list 4 long, and a later index 2 is
                // then skipped.
                if (data.getInt(name) >= list.length())
                    list.put(data.getInt(name), name);
            }
            names.clear();
            items.clear();
            for (int i = 0; i < list.length(); i++) {
                // names gets each entry before items does, so the comparator already knows that
                // entry's position.
                names.add(list.getString(i));
                items.put(list.getString(i), "" + i);
            }
        } catch (JSONException e) {
            // After a parse failure, whatever was read so far is still saved and shown.
            e.printStackTrace();
        }
        saveItems();
        populateAdapter();
        return items;
    }

    @Override
    void saveItems() {
        super.saveItems();
        // Rebuilt from the sorted keys, so "profiles" is saved in the same order as the rows.
        names = new ArrayList<>(items.keySet());
        preferences.putString("profiles", new JSONArray(names).toString());
    }

    /**
     * Another profile was chosen, added or imported: it becomes the current profile and the screen
     * reloads for it. The spinner also announces its first selection, which is the profile already
     * loaded.
     */
    @Override
    public void onEvent(ProfileEvent event) {
        // event.profileIndex must be non-null.
        if (event.profileIndex.equals(loadedProfile))
            return;
        loadedProfile = event.profileIndex;
        preferences.putString(AppPrefs.currentProfileKey, event.profileIndex);
        reloadable.reload();
    }
}
