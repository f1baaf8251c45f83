/*
 * One preference activity serves four screens, chosen by the "settings_name" intent extra: VPN,
 * general, local server and profile settings. For the VPN and general screens it first points the
 * preference manager at a file named after the current profile, so their values are kept per
 * profile. Each screen wires listener objects to its preferences, then every title and summary is
 * restyled with Roboto fonts. The class also carries helpers for those listeners: root shell
 * commands, a dnsmasq wrapper installer, a profile list stored as a JSON array in the default
 * preferences, and a reflective hotspot check.
 */
package com.lorririo.lorririo;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceGroup;
import android.preference.PreferenceManager;
import android.support.v4.app.NavUtils;
import android.support.v4.app.TaskStackBuilder;
import android.support.v7.app.ActionBar;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.stericson.RootShell.RootShell;
import com.stericson.RootShell.exceptions.RootDeniedException;
import com.stericson.RootShell.execution.Command;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.TimeoutException;

public class SettingsActivity extends PreferenceActivityCompat {

    public static String TAG = "SettingsActivity";
    public static int activeMode = 1;
    public static int defaultMode = 0;
    public static long lastUpdateTime = 0;

    /**
     * Both typefaces are loaded from assets on every call. Titles get the medium face and
     * summaries the regular one, each spanning the whole text. SPAN_EXCLUSIVE_INCLUSIVE lets text
     * appended at the end inherit the span. A null title or summary is left as it is.
     */
    private void applyTypefaces(Preference preference){
        Typeface typefaceMedium = Typeface.createFromAsset(getAssets(), "Roboto-Medium.ttf");
        Typeface typefaceRegular = Typeface.createFromAsset(getAssets(), "Roboto-Regular.ttf");

        CustomTypefaceSpan spanMedium = new CustomTypefaceSpan("", typefaceMedium);
        CustomTypefaceSpan spanRegular = new CustomTypefaceSpan("", typefaceRegular);


        if (preference.getTitle() != null) {

            SpannableStringBuilder titleText = new SpannableStringBuilder(preference.getTitle().toString());
            titleText.setSpan(spanMedium, 0, titleText.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            preference.setTitle(titleText);
        }

        if (preference.getSummary() != null) {
            SpannableStringBuilder summaryText = new SpannableStringBuilder(preference.getSummary().toString());
            summaryText.setSpan(spanRegular, 0, summaryText.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            preference.setSummary(summaryText);

        }
    }

    /**
     * Without an action bar the title is silently not set.
     */
    private void setTitleText(String text){
        ActionBar actionBar = getSupportActionBar();

        if (actionBar != null){
            actionBar.setTitle(text);
        }
    }

    /**
     * getShell(true) asks for a root shell. An IO failure, a timeout or a denied root request is
     * only logged, so the command never runs and the caller gets no signal.
     */
    void runRootCommand(Command cmd){
        try {
            RootShell.getShell(true).add(cmd);
        } catch (IOException | TimeoutException | RootDeniedException e) {
            e.printStackTrace();
        }


    }


    /**
     * Returns true only when both the system shell and a dnsmasq binary exist at these fixed
     * paths.
     */
    public boolean isDnsmasqInstalled(){
        File shell = new File("/system/bin/sh");
        File dnsmasq = new File("/system/bin/dnsmasq");

        if (shell.exists() && dnsmasq.exists()){
            return true;
        }
        return false;
    }



    /**
     * Static so it can be called without an activity instance. It closes the root shell that
     * runRootCommand opens with getShell(true).
     */
    static void closeRootShell() {
            try {
                RootShell.closeShell(true);
            } catch (IOException e) {
                e.printStackTrace();
            }
    }

    /**
     * Deleting through the root shell reaches files the app process could not delete itself. Any
     * shell failure is only logged inside runRootCommand.
     */
    public void removeFile(String filePath){

        Command cmd = new Command(0, new String[]{String.format("rm %s", filePath)});

        runRootCommand(cmd);
    }


    /**
     * Expects a JSON array of strings. For example, ["Home","Work"] gives a two-element list in
     * the same order. Gson throws if the text is not an array or if an element is not a primitive.
     */
    final ArrayList parseProfiles(String profilesJSON){

        JsonArray profileList = new JsonParser().parse(profilesJSON).getAsJsonArray();

        ArrayList profiles = new ArrayList();

        for (JsonElement element : profileList) {

            Log.i(TAG, element.getAsString());
            profiles.add(element.getAsString());
        }

        return profiles;
    }

    /**
     * Falls back to an empty string when no profile has been saved.
     */
    private String getCurrentProfile(){
        SharedPreferences settingsPreferences = PreferenceManager.getDefaultSharedPreferences(this);

        return settingsPreferences.getString("current_profile", "");
    }


    /**
     * isWifiApEnabled is looked up on the manager's runtime class with getDeclaredMethod, which
     * finds only methods declared on that class itself. Any failure, including a missing method,
     * is swallowed and yields false.
     */
    public static boolean isWifiApEnabled(Context context) {
        WifiManager manager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);


        boolean ret = false;
        // Hidden API, looked up by reflection
        try {
            Method method = manager.getClass().getDeclaredMethod("isWifiApEnabled");
            method.setAccessible(true);
            ret = (Boolean) method.invoke(manager);
        } catch (Throwable ignored) {

        }
        return ret;

    }


    /**
     * Profile names become the entries, and their positions as strings become the entry values.
     * For example, ["Home","Work"] gives entries Home and Work with values "0" and "1". A missing
     * or empty "profiles" string leaves the preference as the XML defines it.
     */
    void loadProfileChoices(ListPreference currentProfilePref){

        SharedPreferences settingsPreferences = PreferenceManager.getDefaultSharedPreferences(this);

        String profilesJSON = settingsPreferences.getString("profiles","");


        if (!profilesJSON.isEmpty()) {
            Log.i(TAG, profilesJSON);
            ArrayList profileList = parseProfiles(profilesJSON);


            // ListPreference needs CharSequence[], so the Object[] from toArray is copied into
            // that array type. The String elements from parseProfiles fit it.
            CharSequence[] profileNames = Arrays.copyOf(profileList.toArray(), profileList.toArray().length, CharSequence[].class);

            currentProfilePref.setEntries(profileNames);

            ArrayList indexList = new ArrayList();

            for (int i = 0; i < profileNames.length; i++){
                indexList.add(i + "");
            }

            currentProfilePref.setEntryValues(Arrays.copyOf(indexList.toArray(), indexList.toArray().length, CharSequence[].class));

            // A value is selected only if the stored current_profile string equals one of the
            // index strings; for example, "1" selects Work. Otherwise getEntry returns null and
            // the summary is cleared.
            currentProfilePref.setValue(settingsPreferences.getString("current_profile", ""));
            currentProfilePref.setSummary(currentProfilePref.getEntry());
        }


    }

    /**
     * commit writes synchronously, so the new profile is stored before this returns and is visible
     * to the next getCurrentProfile call.
     */
    final void saveCurrentProfile(String profileName){

        SharedPreferences settingsPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor ed = settingsPreferences.edit();


        ed.putString("current_profile", profileName);
        ed.commit();
    }


    /**
     * Produces the same JSON array format that parseProfiles reads back.
     */
    void saveProfiles(ArrayList profileList){

        String profilesJSON = new Gson().toJson(profileList);

        SharedPreferences settingsPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor ed = settingsPreferences.edit();

        ed.putString("profiles", profilesJSON);
        ed.commit();
    }




    /**
     * This must run before addPreferencesFromResource, so that the inflated preferences read and
     * write the file named by the current profile. onCreate keeps that order.
     */
    private void updatePreferenceName(){
        getPreferenceManager().setSharedPreferencesName(getCurrentProfile());

    }


    /**
     * Writes a wrapper script to the app's files directory, has root copy it over
     * /system/bin/dnsmasq, deletes the temporary copy and sets its mode and owner. The script
     * forwards every argument to /system/bin/dnsmasq.real, so that binary must already exist. For
     * each --dhcp-range argument it strips a trailing minutes, seconds or hours lease and appends
     * 10000h. Traced on "--dhcp-range=a,b,12h": the m and s patterns do not match, the h pattern
     * strips ",12h", and the result is "--dhcp-range=a,b,10000h". Other arguments pass through
     * unchanged. The returned File refers to the temporary path that the remove command targets.
     */
    final File writeDnsmasqScript() throws IOException {
        Log.i(TAG, getFilesDir().getAbsolutePath());

        File temp = new File(getFilesDir().getAbsolutePath(), "dnsstuff");
        // createNewFile does nothing if the file already exists, and FileOutputStream then
        // truncates it, so stale content never survives.
        temp.createNewFile();

        FileOutputStream dnsmasqScript = new FileOutputStream(temp);
        dnsmasqScript.write(("#!/system/bin/sh\n" +
                "\n" +
                "all=\"\"\n" +
                "for var in \"$@\"\n" +
                "do\n" +
                "\tshh=$var\n" +
                "\ttemp=\"--dhcp-range\"\n" +
                "\n" +
                "\tif [ \"$shh\" != \"${shh#$temp}\" ]; then\n" +
                "\t\tpff=\"${var%,[0-9]*m}\"\n" +
                "\t\tpff=\"${pff%,[0-9]*s}\"\n" +
                "\t\tpff=\"${pff%,[0-9]*h}\"\n" +
                "\t\tpff=\"${pff},10000h\"\n" +
                "\t\t\n" +
                "\t\tall=\"${all} $pff\"\t\t\n" +
                "\telse\n" +
                "\t\tall=\"${all} $var\"\n" +
                "\t\techo \"does not hasrange\"\n" +
                "\tfi\n" +
                "done\n" +
                "\n" +
                "exec /system/bin/dnsmasq.real $all").getBytes());

        dnsmasqScript.close();

        copyFile(temp.getAbsolutePath(), "/system/bin/dnsmasq");
        removeFile(temp.getAbsolutePath());
        setBinaryPermissions("/system/bin/dnsmasq");

        return temp;

    }


    /**
     * The cp runs as a CopyCommand bound to this activity, with the paths inserted directly into
     * the shell line.
     */
    final void copyFile(String source, String destination){

        Command cmd = new CopyCommand(this, 0, String.format("cp %s %s", source, destination));

        runRootCommand(cmd);
    }

    /**
     * The mv runs through an IpCommand bound to this activity rather than a plain Command.
     */
    void moveFile(String source, String destination){

        Command cmd = new IpCommand(this, 0, String.format("mv %s %s", source, destination));

        runRootCommand(cmd);
    }

    /**
     * Both lines go into one Command, so chmod and chown run in that order in the same root shell.
     */
    final void setBinaryPermissions(String binaryPath){

        Command cmd = new Command(0, new String[]{
                String.format("chmod 755 %s", binaryPath),
                String.format("chown root:shell %s", binaryPath)
        });

        runRootCommand(cmd);
    }

    final void showToast(String message){
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    final void clearPreferences(String prefName){

        SharedPreferences preferences = getSharedPreferences(prefName, Context.MODE_PRIVATE);
        preferences.edit().commit();

    }

    /**
     * Depth-first walk: each preference is styled, and if it is itself a group its children are
     * styled too, so nested categories are covered.
     */
    void applyTypefacesToGroup(PreferenceGroup preferenceGroup){
        for (int i = 0; i < preferenceGroup.getPreferenceCount(); i++){
            Preference preference = preferenceGroup.getPreference(i);

            applyTypefaces(preference);

            if (preference instanceof PreferenceGroup){
                applyTypefacesToGroup((PreferenceGroup) preference);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {


        super.onCreate(savedInstanceState);
        AppPrefs.init(this);

        // Each branch inflates one XML resource. Only the VPN and general branches switch to the
        // per-profile file; the local server and profile screens use the default file.
        String name = getIntent().getStringExtra("settings_name");

        if (name.equals("vpn_settings")){

            updatePreferenceName();
            addPreferencesFromResource(R.xml.vpn_settings);
            setTitleText("VPN Settings");

            Preference configureHotspotPref = findPreference("pref_configure_hotspot");
            Preference fixVpnHotspotPref = findPreference("pref_fix_vpn_hotspot");

            CheckBoxPreference linkHotspotToVpnPref = (CheckBoxPreference) findPreference("pref_link_hotspot_to_vpn");
            final EditTextPreference mtuPref = (EditTextPreference) findPreference("pref_mtu");

            final EditTextPreference concurrentConnectionsPref = (EditTextPreference) findPreference("pref_connection_count");

            concurrentConnectionsPref.setOnPreferenceChangeListener(new ConcurrentConnectionsChangeListener(this, concurrentConnectionsPref));

            mtuPref.setOnPreferenceChangeListener(new MtuChangeListener(this, mtuPref));


            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);

            // With no interface saved, the hotspot-to-VPN link stays disabled and cannot be
            // toggled on this visit.
            if (AppPrefs.getInterface().isEmpty()) {

                linkHotspotToVpnPref.setEnabled(false);

            }


            configureHotspotPref.setOnPreferenceClickListener(new HotspotClickListener(this, prefs,  linkHotspotToVpnPref));


            linkHotspotToVpnPref.setOnPreferenceChangeListener(new HotspotVpnListener(this));


            fixVpnHotspotPref.setOnPreferenceClickListener(new RestoreBackupListener(this, linkHotspotToVpnPref));



        }

        else if (name.equals("general_settings")){
            updatePreferenceName();
            addPreferencesFromResource(R.xml.general_settings);

            setTitleText("General Settings");
            final PreferenceCategory tweakCategory = (PreferenceCategory) findPreference("pref_tweak_category");
            final ListPreference tweakList = (ListPreference) findPreference("pref_tweak_list");
            final EditTextPreference frontQueryPref = (EditTextPreference) findPreference("pref_front_query");
            final EditTextPreference backQueryPref = (EditTextPreference) findPreference("pref_back_query");
            final EditTextPreference injectionUrlPref = (EditTextPreference) findPreference("pref_injection_url_key");
            final EditTextPreference injectionHostPref = (EditTextPreference) findPreference("pref_injection_host_key");
            final EditTextPreference injectionLinePref = (EditTextPreference) findPreference("pref_injection_line_key");
            final ListPreference injectionMethodPref = (ListPreference) findPreference("pref_injection_method_key");
            final CheckBoxPreference enableInjectionPref = (CheckBoxPreference) findPreference("pref_enable_injection_key");
            final CheckBoxPreference reverseProxyPref = (CheckBoxPreference) findPreference("pref_reverse_proxy");

            // A null value means no tweak has been chosen yet and is treated as tweak 1. Otherwise
            // the stored string is parsed; for example, "2" shows the front and back query fields.
            int category = tweakList.getValue() == null ? 1 : Integer.parseInt(tweakList.getValue());


            // Show only the preferences that belong to the selected tweak
            tweakCategory.removeAll();
            // The enable box and the tweak list are re-added first so they always head the
            // category. A value outside 0 to 3 leaves only these two.
            tweakCategory.addPreference(enableInjectionPref);
            tweakCategory.addPreference(tweakList);

            switch (category) {
                case 0:
                    tweakCategory.addPreference(reverseProxyPref);
                    tweakCategory.addPreference(injectionMethodPref);
                    tweakCategory.addPreference(injectionUrlPref);
                    tweakCategory.addPreference(injectionHostPref);
                    tweakCategory.addPreference(injectionLinePref);


                    break;
                case 1:
                    tweakCategory.addPreference(injectionHostPref);
                    break;
                case 2:

                    tweakCategory.addPreference(frontQueryPref);
                    tweakCategory.addPreference(backQueryPref);

                    break;
                case 3:
                    tweakCategory.addPreference(frontQueryPref);
                    tweakCategory.addPreference(backQueryPref);
                    tweakCategory.addPreference(injectionHostPref);

                    break;

            }


            // The listener gets the same preference objects so it can rebuild the category when
            // another tweak is picked.
            CategoryVisibilityListener changeListener = new CategoryVisibilityListener(this, tweakCategory,  enableInjectionPref,
                    tweakList, reverseProxyPref, injectionMethodPref,
                    injectionUrlPref, injectionHostPref, injectionLinePref, frontQueryPref,
                    backQueryPref);

            tweakList.setOnPreferenceChangeListener(changeListener);

        }

        else if (name.equals("local_server_settings")){
            addPreferencesFromResource(R.xml.local_server_settings);

            setTitleText("Local Server Settings");
            // The content view is handed to the listener on the run-on-start box, presumably as
            // the anchor it shows messages against.
            View v = this.findViewById(android.R.id.content);


            final CheckBoxPreference globalProxyPref = (CheckBoxPreference) findPreference("pref_global_proxy_key");
            final CheckBoxPreference oobProxyPref = (CheckBoxPreference) findPreference("pref_run_on_start");



            globalProxyPref.setOnPreferenceChangeListener(new RootRequiredListener(this));
            oobProxyPref.setOnPreferenceChangeListener(new PremiumSnackbarListener(this, v));
        }

        else if (name.equals("profile_settings")){
            addPreferencesFromResource(R.xml.profiles);
            setTitleText("Profile Settings");
            getFilesDir();

            final ListPreference currentProfilePref = (ListPreference) findPreference("pref_current_profile");
            final EditTextPreference renameProfilePref = (EditTextPreference) findPreference("pref_rename_profile");

            // Entries must be filled before the listener and summary are set, because the summary
            // reads the selected entry.
            loadProfileChoices(currentProfilePref);

            currentProfilePref.setOnPreferenceChangeListener(new ProfileListener(this, currentProfilePref, renameProfilePref));

            currentProfilePref.setSummary(currentProfilePref.getEntry());


            // The rename field is prefilled with the current profile's name from AppPrefs.
            renameProfilePref.setText(AppPrefs.getCurrentProfileName());
            renameProfilePref.setOnPreferenceChangeListener(new ProfileNameChangeListener(this, currentProfilePref));
        }


        ActionBar actionBar = getSupportActionBar();

        actionBar.setDisplayHomeAsUpEnabled(true);


        // Runs last so it also styles summaries set in the branches above, such as the selected
        // profile entry.
        applyTypefacesToGroup(this.getPreferenceScreen());



    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The item is never checked, so every menu item is handled as Up navigation and the method
        // always returns true.
        Intent upIntent = NavUtils.getParentActivityIntent(this);
        if (NavUtils.shouldUpRecreateTask(this, upIntent)) {
            // This activity is NOT part of this app's task, so create a new task
            // when navigating up, with a synthesized back stack.
            TaskStackBuilder.create(this)
                    // Add all of this activity's parents to the back stack
                    .addNextIntentWithParentStack(upIntent)
                            // Navigate up to the closest parent
                    .startActivities();
        } else {
            // This activity is part of this app's task, so simply
            // navigate up to the logical parent activity.
            NavUtils.navigateUpTo(this, upIntent);
        }
        return true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_settings, menu);
        return true;
    }
}
