package com.lorririo.fragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lorririo.lorririo.AppPrefs;
import com.lorririo.lorririo.R;
import com.lorririo.lorririo.ServerSpinner;
import com.yarolegovich.mp.MaterialPreferenceScreen;
import com.yarolegovich.mp.io.SharedPreferenceStorageModule;

/**
 * The main screen's connection tab: the VPN server spinner, whose long press refreshes the list
 * from the API, and the connection settings that AppPrefs reads (protocol, the user's proxy,
 * timeouts, DNS, reconnection, the disconnect notification, the hotspot's safe mode), all bound to
 * the current profile's preferences.
 */
public class ConnectionSettingsFragment extends BaseFragment {

    MaterialPreferenceScreen screen = null;
    ServerSpinner serverSpinner = null;

    @Override
    public String getTitle() {
        return "Connection";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // the server spinner binds to the current profile when it is inflated
        AppPrefs.init(getContext());

        // attachToRoot is false because the pager adds the view itself; attaching it here would
        // add it twice.
        return inflater.inflate(R.layout.fragment_connection_settings, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Both views must be in the layout. refresh checks only screen for null and then uses
        // serverSpinner directly.
        screen = (MaterialPreferenceScreen) view.findViewById(R.id.connection_screen);
        serverSpinner = (ServerSpinner) view.findViewById(R.id.server_spinner);

        // Binds the views just found to the current profile.
        refresh();
    }

    /**
     * Rebinds the settings and the server spinner to the current profile. Before the view exists
     * there is nothing to rebind: onViewCreated binds it.
     */
    @Override
    public void refresh() {
        if (screen == null)
            return;

        // The profile index doubles as the preferences file name, so each profile keeps its own
        // file.
        SharedPreferences preferences = getContext().getSharedPreferences(AppPrefs.getCurrentProfileIndex(), Context.MODE_PRIVATE);

        // A new storage module is set each time, so the screen reads and writes the newly chosen
        // profile.
        screen.setStorageModule(new SharedPreferenceStorageModule(preferences));

        // The store is set before loading because loadItems reads the saved server list from it.
        serverSpinner.setPreferences(preferences);
        serverSpinner.loadItems();
    }
}
