/*
 * Shows the settings screen for the current profile and wires each preference to its handler.
 * Before building the screen it points the preference manager at the profile's own preference
 * file, then fills the server choices from a saved servers.json. The server list is stored as a
 * length-prefixed file: saveServersFile writes it and loadServersFile reads it back, and both hand
 * the JSON to populateServerList. Downloaded lists go through the same parse and save steps by way
 * of ServerListCallback.
 */
package com.lorririo.lorririo;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.v4.preference.PreferenceFragment;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.util.Log;
import android.view.View;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SettingsFragment extends PreferenceFragment{

    /**
     * Puts the medium face over the whole title and the regular face over the whole summary; both
     * fonts are loaded from assets on every call.
     */
    private void applyTypeface(Preference preference) {
        Typeface semiBold = Typeface.createFromAsset(getActivity().getAssets(), "Roboto-Medium.ttf");
        Typeface normal = Typeface.createFromAsset(getActivity().getAssets(), "Roboto-Regular.ttf");
        CustomTypefaceSpan boldSpan = new CustomTypefaceSpan("", semiBold);
        CustomTypefaceSpan normalSpan = new CustomTypefaceSpan("", normal);

        if (preference.getTitle() != null) {
            SpannableStringBuilder spannableTitle = new SpannableStringBuilder(preference.getTitle().toString());
            // With SPAN_EXCLUSIVE_INCLUSIVE, text appended later at the end takes the same face.
            spannableTitle.setSpan(boldSpan, 0, spannableTitle.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            preference.setTitle(spannableTitle);
        }

        // Preferences without a summary are left untouched.
        if (preference.getSummary() != null) {
            SpannableStringBuilder spannableSummary = new SpannableStringBuilder(preference.getSummary().toString());
            spannableSummary.setSpan(normalSpan, 0, spannableSummary.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            preference.setSummary(spannableSummary);
        }
    }

    void applyTypefaceToAll() {
        // Only direct children of the screen are styled; preferences nested in categories or
        // sub-screens keep their default faces.
        int prefCount = getPreferenceScreen().getPreferenceCount();

        for (int i = 0; i < prefCount; i++) {
            Preference preference = getPreferenceScreen().getPreference(i);
            applyTypeface(preference);
        }
    }


    public void showMessage(String message) {
    }

    /**
     * Expects {"servers":[{"name":...,"ip":...},...]}; names become the shown entries and IPs the
     * stored values, paired by index.
     */
    public void populateServerList(String serverList, ListPreference serverPref) throws JSONException {
        Log.i("New Main Activity", serverList);
        JSONObject listObj = new JSONObject(serverList);
        JSONArray array = listObj.getJSONArray("servers");
        ArrayList<String> serverNames = new ArrayList<>();
        ArrayList<String> serverIps = new ArrayList<>();
        // A server missing "name" or "ip" throws before the preference is touched, so a bad list
        // leaves the old entries in place.
        for (int i = 0; i < array.length(); i++) {
            JSONObject server = array.getJSONObject(i);
            String ip = server.getString("ip");
            serverNames.add(server.getString("name"));
            serverIps.add(ip);
        }

        // Arrays.copyOf with a target class turns the Object[] from toArray into the
        // CharSequence[] that ListPreference takes; an empty "servers" array gives empty arrays.
        CharSequence[] names = Arrays.copyOf(serverNames.toArray(), serverNames.size(), CharSequence[].class);
        CharSequence[] values = Arrays.copyOf(serverIps.toArray(), serverIps.size(), CharSequence[].class);

        serverPref.setEntries(names);
        serverPref.setEntryValues(values);
    }

    /**
     * Writes a 4-byte big-endian length and then the string's bytes in the default charset; for
     * example "{}" becomes 6 bytes, the length 2 followed by the two characters.
     */
    public void saveServersFile(String serverList, String filename) throws IOException {

        File file = new File(getContext().getFilesDir().getAbsolutePath(), filename);

        // FileOutputStream truncates an existing file, so each save replaces the whole list.
        FileOutputStream stream = new FileOutputStream(file);
        FileChannel channel = stream.getChannel();
        byte[] bytes = serverList.getBytes();
        ByteBuffer buffer = ByteBuffer.allocate(bytes.length + 4);
        //Creating ByteBuffer and putting length as prefix
        buffer.putInt(bytes.length);
        buffer.put(bytes);
        // flip resets the position to 0 so write sends everything that was just put.
        buffer.flip();
        channel.write(buffer);
        channel.close();
        stream.close();
    }

    /**
     * Reads back the format saveServersFile writes and fills "pref_vpn_server"; when the file is
     * missing, the preference keeps its resource entries.
     */
    public void loadServersFile() {
        File file = new File(NewMainActivity.filesDirPath, "servers.json");
        if (file.exists()) {
            ListPreference serverPref = (ListPreference) findPreference("pref_vpn_server");
            try (FileInputStream fis = new FileInputStream(file.getAbsolutePath())) {
                FileChannel channel = fis.getChannel();
                ByteBuffer buffer = ByteBuffer.allocate(4);
                channel.read(buffer);
                buffer.flip();
                int length = buffer.getInt();
                // The length has to fit in what follows the prefix; a 106-byte file accepts up to
                // 102, and a value of 103 or a negative one is rejected.
                if (length < 0 || length > channel.size() - 4) {
                    throw new IOException("Invalid server list length: " + length);
                }
                buffer = ByteBuffer.allocate(length);
                channel.read(buffer);
                buffer.flip();
                // Decoded with the default charset, the same one saveServersFile encodes with.
                populateServerList(new String(buffer.array()), serverPref);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        // Set before addPreferencesFromResource so the screen reads and writes the current
        // profile's file; profile "1" is used when none is chosen.
        getPreferenceManager().setSharedPreferencesName(sharedPrefs.getString("current_profile", "1"));
        addPreferencesFromResource(R.xml.preferences);

        // Runs after the preferences are added, because it looks up the server preference.
        loadServersFile();

        ListPreference serviceModePref = (ListPreference) findPreference("pref_current_service");
        Preference generalSettingsPref = findPreference("pref_general_settings_key");
        Preference localServerSettingsPref = findPreference("pref_local_server_settings_key");
        Preference vpnSettingsPref = findPreference("pref_vpn_settings_key");
        Preference profileSettingsPref = findPreference("pref_profile_settings_key");
        ListPreference serverPref = (ListPreference) findPreference("pref_vpn_server");

        // One Intent is shared by the four page listeners, and each sets its own "settings_name"
        // just before starting.
        Intent startSettingsIntent = new Intent(getActivity(), SettingsActivity.class);

        // Syncs the main screen's mode flag and label with the stored value on every view
        // creation, using the same "0" rule as ServiceModeListener.
        NewMainActivity.serverMode = serviceModePref.getValue().equals("0");
        NewMainActivity.serverSwitch.setText(NewMainActivity.serverMode ? "Start Server" : "Start VPN");

        serviceModePref.setOnPreferenceChangeListener(new ServiceModeListener(this));
        generalSettingsPref.setOnPreferenceClickListener(new GeneralSettingsClickListener(this, startSettingsIntent));
        localServerSettingsPref.setOnPreferenceClickListener(new LocalServerSettingsClickListener(this, startSettingsIntent));
        vpnSettingsPref.setOnPreferenceClickListener(new VpnSettingsClickListener(this, startSettingsIntent));
        profileSettingsPref.setOnPreferenceClickListener(new ProfileSettingsClickListener(this, startSettingsIntent));
        serverPref.setOnPreferenceChangeListener(new ServerChangeListener(this, serverPref));
        // A tap refreshes the list from the network, while a choice goes through the change
        // listener.
        serverPref.setOnPreferenceClickListener(new ServerListRefreshListener(this, serverPref));
        // Runs last so it also styles any summaries the steps above set.
        applyTypefaceToAll();
    }

}
