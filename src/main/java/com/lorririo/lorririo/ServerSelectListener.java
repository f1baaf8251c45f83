package com.lorririo.lorririo;

import android.view.View;
import android.widget.AdapterView;

/**
 * Stores the chosen server: the adapter's name at that position, the value mapped to that name in
 * items, and the position itself. Each goes under its own key in the spinner's preferences.
 */
class ServerSelectListener implements AdapterView.OnItemSelectedListener {
    final ServerSpinner serverSpinner;
    ServerSelectListener(ServerSpinner serverSpinner){
        this.serverSpinner = serverSpinner;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // The adapter's names must also be keys in items; a name that is not a key stores a null
        // value.
        String name = (String) serverSpinner.getAdapter().getItem(position);
        serverSpinner.preferences.putString(serverSpinner.nameKey, name);
        serverSpinner.preferences.putString(serverSpinner.valueKey, serverSpinner.items.get(name));
        serverSpinner.preferences.putInt(serverSpinner.indexKey, position);
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }
}
