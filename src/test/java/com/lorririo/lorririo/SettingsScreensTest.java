/*
 * Shared Robolectric helpers, plus tests of the SettingsActivity screens picked by the
 * "settings_name" extra. idle drains the main looper; tap clicks the list row holding a given
 * preference; choose clicks a row in the newest alert dialog; enter types into an
 * EditTextPreference dialog and confirms it. Each helper idles after clicking, so work posted to
 * the main thread has run before the next assert. The tests cover VPN limits, the fields shown per
 * tweak mode, local-server gating by root and premium, profile creation and renaming, and the
 * hotspot link setting.
 */
package com.lorririo.lorririo;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.*;
import android.view.View;
import android.widget.ListView;

import com.stericson.RootShell.RootShell;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingsScreensTest {

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Idles first so the adapter reflects pending changes, then compares items by identity; if the
     * preference is not in the list, nothing is clicked.
     */
    static void tap(ListView list, Preference p) {
        idle();
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            if (list.getAdapter().getItem(i) == p) list.performItemClick(null, i, i);
        idle();
    }

    static void choose(int which) {
        // which is the row index in the dialog's list, for example 0 for the first list entry.
        ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, which, which);
        idle();
    }

    static SettingsActivity open(String name) {
        return Robolectric.buildActivity(SettingsActivity.class, new Intent().putExtra("settings_name", name)).setup().get();
    }

    static void tap(SettingsActivity a, String key) {
        tap(a.getListView(), a.findPreference(key));
    }

    /**
     * Opening the preference shows its dialog; the text is set on its EditText and the positive
     * button saves it.
     */
    static void enter(SettingsActivity a, String key, String text) {
        tap(a, key);
        ((EditTextPreference) a.findPreference(key)).getEditText().setText(text);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    @Test
    public void vpnSettingsLimitMtuAndConnections() {
        SettingsActivity a = open("vpn_settings");
        // Values are checked in the shared preferences file named "1", the file this screen writes
        // to.
        SharedPreferences profile = a.getSharedPreferences("1", 0);
        // Values are clamped: 5000 becomes 1420, 50 becomes 200, and an empty entry keeps 200. A
        // connection count of 20 is capped at 5 with a toast, and at 10 after applyAccessMode(3).
        enter(a, "pref_mtu", "5000");
        assertEquals("1420", profile.getString("pref_mtu", null));
        enter(a, "pref_mtu", "50");
        assertEquals("200", profile.getString("pref_mtu", null));
        enter(a, "pref_mtu", "");
        assertEquals("200", profile.getString("pref_mtu", null));
        enter(a, "pref_connection_count", "20");
        assertEquals("5", profile.getString("pref_connection_count", null));
        assertEquals("To use up to 10 concurrent conections,upgrade to premium", ShadowToast.getTextOfLatestToast());
        AppPrefs.applyAccessMode(3);
        enter(a, "pref_connection_count", "20");
        assertEquals("10", profile.getString("pref_connection_count", null));
    }

    @Test
    public void generalSettingsShowOnlyTheTweakModesFields() {
        SettingsActivity a = open("general_settings");
        PreferenceCategory category = (PreferenceCategory) a.findPreference("pref_tweak_category");
        // The two always-present keys are joined with the mode's extra keys; for example, mode 1
        // expects "pref_enable_injection_key pref_tweak_list pref_injection_host_key".
        String always = "pref_enable_injection_key pref_tweak_list";
        String[] fields = {" pref_reverse_proxy pref_injection_method_key pref_injection_url_key pref_injection_host_key pref_injection_line_key",
                " pref_injection_host_key", " pref_front_query pref_back_query", " pref_front_query pref_back_query pref_injection_host_key"};
        for (int mode = 0; mode < 4; mode++) {
            tap(a, "pref_tweak_list");
            choose(mode);
            StringBuilder keys = new StringBuilder();
            for (int i = 0; i < category.getPreferenceCount(); i++)
                keys.append(i == 0 ? "" : " ").append(category.getPreference(i).getKey());
            assertEquals(always + fields[mode], keys.toString());
        }
    }

    @Test
    public void localServerNeedsRootAndPremium() {
        SettingsActivity a = open("local_server_settings");
        // Without root the box stays unchecked and a toast explains why; run_on_start also stays
        // unchecked, and the first view showing GET PREMIUM opens PaymentActivity.
        tap(a, "pref_global_proxy_key");
        assertFalse(((CheckBoxPreference) a.findPreference("pref_global_proxy_key")).isChecked());
        assertEquals("You need to be rooted to use this feature", ShadowToast.getTextOfLatestToast());
        tap(a, "pref_run_on_start");
        assertFalse(((CheckBoxPreference) a.findPreference("pref_run_on_start")).isChecked());
        ArrayList<View> action = new ArrayList<>();
        a.getWindow().getDecorView().findViewsWithText(action, "GET PREMIUM", View.FIND_VIEWS_WITH_TEXT);
        action.get(0).performClick();
        assertEquals(PaymentActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void profilesAreCreatedChosenAndRenamed() {
        SettingsActivity a = open("profile_settings");
        ListPreference current = (ListPreference) a.findPreference("pref_current_profile");
        SharedPreferences defaults = PreferenceManager.getDefaultSharedPreferences(a);
        // Row 0 adds Profile 2 with index "2" and its own preferences file, filled with mtu 1400
        // and tweak mode 1. Row 1 returns to profile 1, which is then renamed Home in the stored
        // JSON list.
        tap(a, "pref_current_profile");
        choose(0);
        assertEquals("Profile 2", current.getEntry());
        assertEquals("2", defaults.getString("current_profile", null));
        assertEquals("2", AppPrefs.getCurrentProfileIndex());
        SharedPreferences created = a.getSharedPreferences("2", 0);
        assertEquals("1400", created.getString("pref_mtu", null));
        assertEquals("1", created.getString("pref_tweak_list", null));
        tap(a, "pref_current_profile");
        choose(1);
        assertEquals("1", defaults.getString("current_profile", null));
        assertEquals("1", AppPrefs.getCurrentProfileIndex());
        enter(a, "pref_rename_profile", "Home");
        assertEquals("Home", current.getEntry());
        assertEquals("[\"Add new\",\"Home\",\"Profile 2\"]", defaults.getString("profiles", null));
        tap(a, "pref_current_profile");
        choose(2);

        // the main screen keeps the current profile and shows the same profiles
        defaults.edit().putBoolean("stop_showing_advice", true).putLong("last_version_check", System.currentTimeMillis() / 1000).commit();
        // The main screen's profile spinner keeps Profile 2 selected and lists Home at position 1.
        ToolbarActivity main = Robolectric.buildActivity(ToolbarActivity.class).setup().get();
        idle();
        ProfileSpinner spinner = main.findViewById(R.id.profiles);
        assertEquals("Profile 2", spinner.getSelectedItem());
        assertEquals("2", AppPrefs.getCurrentProfileIndex());
        assertEquals("Home", spinner.getItemAtPosition(1));
        // Selecting the add row creates Profile 3, which a newly opened profile screen shows as
        // the current profile and as the rename text.
        spinner.setSelection(0); // the add row
        idle();
        a = open("profile_settings");
        assertEquals("Profile 3", ((ListPreference) a.findPreference("pref_current_profile")).getEntry());
        assertEquals("Profile 3", ((EditTextPreference) a.findPreference("pref_rename_profile")).getText());
    }

    @Test
    public void hotspotLinkIsTheOneTheServiceReads() {
        SharedPreferences defaults = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        defaults.edit().putString("interface", "wlan0").commit();
        // Root access is granted so ticking the hotspot link is allowed; the flag is static, so
        // finally clears it for later tests.
        RootShell.setAccessGiven(true);
        try {
            SettingsActivity a = open("vpn_settings");
            tap(a, "pref_link_hotspot_to_vpn");
            assertTrue(AppPrefs.isLinkHotspotToVpn());
            // unticked on the VPN Settings tab: unticked here too
            defaults.edit().putBoolean(AppPrefs.linkHotspotToVpnKey, false).commit();
            // A newly opened screen reads the value stored under AppPrefs.linkHotspotToVpnKey, so
            // the box shows it unchecked.
            assertFalse(((CheckBoxPreference) open("vpn_settings").findPreference("pref_link_hotspot_to_vpn")).isChecked());
        } finally {
            RootShell.setAccessGiven(false);
        }
    }
}
