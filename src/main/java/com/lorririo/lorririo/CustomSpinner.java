package com.lorririo.lorririo;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.AttributeSet;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.SortedMap;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A spinner over a name-to-value map sorted by name. The map is kept as JSON under
 * "<name>_data" and the selection under "selected_<name>_index", "selected_<name>_name" and
 * "selected_<name>_value" of its store, by default the current profile's preferences.
 */
public class CustomSpinner extends Spinner {

    /**
     * The spinner's store: a few preference calls, each written at once.
     */
    static class Preferences {
        final SharedPreferences preferences;

        Preferences(SharedPreferences preferences) {
            this.preferences = preferences;
        }

        String getString(String key, String defaultValue) {
            return preferences.getString(key, defaultValue);
        }

        int getInt(String key, int defaultValue) {
            return preferences.getInt(key, defaultValue);
        }

        void putString(String key, String value) {
            // commit writes synchronously, so the value is stored before the call returns.
            preferences.edit().putString(key, value).commit();
        }

        void putInt(String key, int value) {
            preferences.edit().putInt(key, value).commit();
        }
    }

    /**
     * The rows: the map's names in order.
     */
    static class ItemAdapter extends ArrayAdapter<String> {
        ItemAdapter(Context context) {
            super(context, android.R.layout.simple_spinner_item);
            setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        }

        void notifyChanged() {
            notifyDataSetChanged();
        }
    }

    /**
     * The TreeMap keeps names sorted, so row i is the i-th name and values() lines up with the
     * rows.
     */
    SortedMap<String, String> items = new TreeMap<>();
    Preferences preferences;
    ItemAdapter adapter;
    String dataKey;
    String indexKey;
    String nameKey;
    String valueKey;

    public CustomSpinner(Context context, String name) {
        this(context, null, name);
    }

    public CustomSpinner(Context context, AttributeSet attrs, String name) {
        // The current profile is read once, at construction; setPreferences rebinds the spinner
        // later.
        this(context, attrs, name, context.getSharedPreferences(AppPrefs.getCurrentProfileIndex(), Context.MODE_PRIVATE));
    }

    CustomSpinner(Context context, AttributeSet attrs, String name, SharedPreferences store) {
        super(context, attrs);
        preferences = new Preferences(store);
        // Example: the name "server" gives "server_data", "selected_server_index",
        // "selected_server_name" and "selected_server_value".
        dataKey = name + "_data";
        indexKey = "selected_" + name + "_index";
        nameKey = "selected_" + name + "_name";
        valueKey = "selected_" + name + "_value";
        adapter = new ItemAdapter(context);
        setAdapter(adapter);
    }

    /**
     * Binds the spinner to another store, e.g. the preferences of a newly chosen profile.
     */
    public void setPreferences(SharedPreferences store) {
        preferences = new Preferences(store);
    }

    /**
     * Reads the saved map (a JSON object of name to value) into items and shows it.
     */
    public SortedMap loadItems() {
        // Cleared first so that names dropped from the saved map do not linger.
        items.clear();
        try {
            // A missing map reads as "{}", giving no rows. On a JSON error, the names read so far
            // are kept.
            JSONObject data = new JSONObject(preferences.getString(dataKey, "{}"));
            Iterator<String> names = data.keys();
            while (names.hasNext()) {
                String name = names.next();
                items.put(name, data.getString(name));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        populateAdapter();
        return items;
    }

    void saveItems() {
        // Writes the whole map back as one JSON object, replacing the old one.
        preferences.putString(dataKey, new JSONObject(items).toString());
    }

    /**
     * Fills the rows from items and selects the row of the saved value (which another screen may
     * have chosen), else the saved index, or the first row when the saved index is not in the list,
     * and stores the selected row's name and value (setSelection does not call the listener when
     * the row was already selected).
     */
    void populateAdapter() {
        // The rows are rebuilt in full on every load.
        adapter.clear();
        adapter.addAll(items.keySet());
        // Looks up the saved value's row; a null or unknown value gives -1.
        int index = new ArrayList<>(items.values()).indexOf(preferences.getString(valueKey, null));
        if (index < 0)
            index = preferences.getInt(indexKey, 0);
        // Example: a saved index of 5 with 3 rows falls back to row 0.
        if (index >= adapter.getCount())
            index = 0;
        setSelection(index);
        // False only when there are no rows, in which case nothing is stored.
        if (index < adapter.getCount()) {
            preferences.putString(nameKey, adapter.getItem(index));
            preferences.putString(valueKey, items.get(adapter.getItem(index)));
        }
    }
}
