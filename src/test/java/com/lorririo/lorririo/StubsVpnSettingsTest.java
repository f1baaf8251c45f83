/*
 * Checks the VPN settings controls of ToolbarActivity and SettingsActivity: the MTU dialog, the
 * hotspot checkbox and ad card, and the actions that need root. Each test starts the local API
 * server, aims the API host preference at it and clears RootShell's recorded commands; tearDown
 * stops the server, withdraws root and clears again, so neither granted root nor recorded commands
 * carry into the next test. Root access is set with RootShell.setAccessGiven, and the shell
 * commands the app issues are read back with getRecordedCommands, so assertions compare exact
 * command strings and their order.
 */
package com.lorririo.lorririo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.lorririo.hosts.ApiServer;
import com.stericson.RootShell.RootShell;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

/** The VPN settings tab's material preferences, its ad card, and the root actions on the hotspot. */
@RunWith(RobolectricTestRunner.class)
public class StubsVpnSettingsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private SharedPreferences prefs;
    /**
     * Set by openLinkHotspotPreference; click() reads its list view, so that method must run
     * first.
     */
    private SettingsActivity settings;

    @Before
    public void setUp() throws Exception {
        ApiServer.start();
        prefs = PreferenceManager.getDefaultSharedPreferences(app);
        prefs.edit().putString(AppPrefs.apiHostKey, "127.0.0.1").commit();
        RootShell.clearRecordedCommands();
    }

    @After
    public void tearDown() {
        ApiServer.stop();
        RootShell.setAccessGiven(false);
        RootShell.clearRecordedCommands();
    }

    /**
     * Each call builds a new activity and runs its posted setup work, which is how a test sees
     * preferences changed since the previous launch.
     */
    private static ToolbarActivity launch() {
        ToolbarActivity activity = Robolectric.buildActivity(ToolbarActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /**
     * The assertion requires the dialog to close on confirm even for input that is not saved, such
     * as "abc".
     */
    private static void enterMtu(ToolbarActivity activity, String text) {
        activity.findViewById(R.id.mtu).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.mp_text_input)).setText(text);
        dialog.findViewById(R.id.mp_btn_confirm).performClick();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void mtuDialogSavesOnlyANumberAndShowsIt() {
        ToolbarActivity activity = launch();
        // The MTU is stored in the current profile's own preferences file, named by
        // getCurrentProfileIndex(), not in the default preferences.
        SharedPreferences profile = app.getSharedPreferences(AppPrefs.getCurrentProfileIndex(), Context.MODE_PRIVATE);
        String before = profile.getString("pref_mtu", null);

        enterMtu(activity, "abc");
        // Non-numeric input must leave the earlier value untouched, including a null one.
        assertEquals(before, profile.getString("pref_mtu", null));

        enterMtu(activity, "1300");
        assertEquals("1300", profile.getString("pref_mtu", null));
        ViewGroup mtu = activity.findViewById(R.id.mtu);
        // Child 1 of the mtu row is the text showing the saved value.
        assertEquals("1300", ((TextView) mtu.getChildAt(1)).getText().toString());
    }

    @Test
    public void hotspotCheckboxWaitsForAnInterfaceAndTheAdCardStaysHidden() {
        ToolbarActivity activity = launch();
        View hotspot = activity.findViewById(R.id.hotspot_to_vpn);
        assertFalse(hotspot.isEnabled());
        hotspot.performClick();
        // With no interface preference the checkbox is disabled and a click stores no value at
        // all, not even false.
        assertFalse(prefs.contains(AppPrefs.linkHotspotToVpnKey));
        assertEquals(View.GONE, activity.findViewById(R.id.native_ad_container).getVisibility());

        prefs.edit().putString("interface", "wlan0").commit();
        // A fresh activity is launched after wlan0 is stored so the checkbox is built with that
        // interface present.
        hotspot = launch().findViewById(R.id.hotspot_to_vpn);
        assertTrue(hotspot.isEnabled());
        hotspot.performClick();
        assertTrue(prefs.getBoolean(AppPrefs.linkHotspotToVpnKey, false));
    }

    @Test
    public void fixHotspotDoesNothingWithoutRootAndNeedsABackup() {
        View fix = launch().findViewById(R.id.fix_vpn_hotspot);
        // Counting toasts before and after shows that without root the click shows none at all.
        int toasts = ShadowToast.shownToastCount();
        fix.performClick();
        assertEquals(toasts, ShadowToast.shownToastCount());

        RootShell.setAccessGiven(true);
        fix.performClick();
        // With root but no backup the click only toasts: no shell command is issued.
        assertEquals("Sorry no backup exists", ShadowToast.getTextOfLatestToast());
        assertTrue(RootShell.getRecordedCommands().isEmpty());
    }

    private CheckBoxPreference openLinkHotspotPreference() {
        // The interface is stored first, and the settings_name extra passes vpn_settings to
        // SettingsActivity.
        prefs.edit().putString("interface", "wlan0").commit();
        Intent intent = new Intent(app, SettingsActivity.class).putExtra("settings_name", "vpn_settings");
        settings = Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return (CheckBoxPreference) settings.findPreference("pref_link_hotspot_to_vpn");
    }

    /**
     * Clicks each row whose adapter item is this exact preference object; nothing happens if it is
     * not listed.
     */
    private void click(Preference preference) {
        ListView list = settings.getListView();
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            if (list.getAdapter().getItem(i) == preference)
                list.performItemClick(null, i, i);
    }

    @Test
    public void unlinkingTheHotspotWithRootRemountsSystemInOrder() {
        RootShell.setAccessGiven(true);
        CheckBoxPreference link = openLinkHotspotPreference();
        // Checked first so the click below is an unlink.
        link.setChecked(true);

        click(link);
        // Exactly these two commands must be issued, writable remount before read-only, and
        // nothing else.
        assertEquals(Arrays.asList("mount -o rw,remount /system", "mount -o ro,remount /system"),
                RootShell.getRecordedCommands());
        assertFalse(link.isChecked());
    }

    @Test
    public void linkingTheHotspotWithoutRootSaysNoRootAccess() {
        CheckBoxPreference link = openLinkHotspotPreference();
        link.setChecked(false);

        click(link);
        // Without root the click toasts, leaves the box unchecked and issues no command.
        assertEquals("No root access", ShadowToast.getTextOfLatestToast());
        assertFalse(link.isChecked());
        assertTrue(RootShell.getRecordedCommands().isEmpty());
    }
}
