/*
 * Refreshes the server list when the server preference is tapped, by starting an asynchronous GET
 * whose result ServerListCallback handles.
 */
package com.lorririo.lorririo;

import android.preference.ListPreference;
import android.preference.Preference;

import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;

class ServerListRefreshListener implements Preference.OnPreferenceClickListener {
    final SettingsFragment fragment;
    final ListPreference serverPref;

    ServerListRefreshListener(SettingsFragment fragment, ListPreference serverPref) {
        this.fragment = fragment;
        this.serverPref = serverPref;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        OkHttpClient client = new OkHttpClient();

        Request.Builder builder = new Request.Builder().url("http://" + AppPrefs.getApiHost("203.0.113.10") + ":8050/serverlist");
        Request request = builder.build();
        // enqueue returns at once, so the click handler never waits on the network.
        client.newCall(request).enqueue(new ServerListCallback(this));
        // Returning true marks the click as handled.
        return true;
    }
}
