package com.lorririo.lorririo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.lorririo.hosts.ApiServer;
import com.lorririo.vpn.VPNProxyServiceNio;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.time.Duration;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // The send-config test writes into public external storage, so the permission is granted
        // before any screen starts.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString(AppPrefs.apiHostKey, "127.0.0.1").commit();
        ApiServer.start();
    }

    @After
    public void tearDown() {
        ApiServer.stop();
    }

    static void idle() {
        // Advances the looper clock by 200 ms, so posts delayed within that window also run, not
        // only those already due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
    }

    static ToolbarActivity launch() {
        ToolbarActivity activity = Robolectric.buildActivity(ToolbarActivity.class).setup().get();
        idle();
        return activity;
    }

    /**
     * Depth-first search from view for the first TextView whose text equals text exactly. Returns
     * null when nothing matches, so callers that click the result stop with a
     * NullPointerException.
     */
    static View withText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString()))
            return view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = withText(((ViewGroup) view).getChildAt(i), text);
            if (found != null)
                return found;
        }
        return null;
    }

    static void drawerItem(ToolbarActivity activity, String title) {
        // Clicking the home item opens the drawer. The entry must be shown before it is clicked,
        // or the assertion fails.
        shadowOf(activity).clickMenuItem(android.R.id.home);
        View item = withText(activity.findViewById(R.id.drawer_view), title);
        assertTrue(item.isShown());
        item.performClick();
        idle();
    }

    static String shownValue(Activity activity, int preferenceId) {
        // Takes a preference row's value as the second child of the view with preferenceId, so it
        // depends on that row layout.
        return ((TextView) ((ViewGroup) activity.findViewById(preferenceId)).getChildAt(1)).getText().toString();
    }

    static void broadcast(Activity activity, String action) {
        LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent(action));
        idle();
    }

    @Test
    public void eachLauncherEntryOpensItsScreen() throws Exception {
        // Resolves the package's launcher activities and builds each one with a launcher intent
        // aimed at that class.
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        List<ResolveInfo> entries = app.getPackageManager().queryIntentActivities(launcher, 0);
        // Gives the view that must be shown on each screen. The assertion after the loop compares
        // these five class names with the resolved ones, so an extra or missing launcher entry
        // fails.
        Map<String, Integer> screens = Map.of(ToolbarActivity.class.getName(), R.id.connect_button, MainActivity.class.getName(), R.id.start_button,
                NewMainActivity.class.getName(), R.id.settings_container, LogActivity.class.getName(), R.id.log_text,
                WifiDirectActivity.class.getName(), android.R.id.list);
        Set<CharSequence> labels = new HashSet<>();
        for (ResolveInfo entry : entries) {
            labels.add(entry.loadLabel(app.getPackageManager()));
            String name = entry.activityInfo.name;
            Activity screen = Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class), new Intent(launcher).setClassName(app, name)).setup().get();
            idle();
            assertTrue(name, screen.findViewById(screens.get(name)).isShown());
            if (screen instanceof NewMainActivity)
                assertEquals(6, ((ListView) screen.findViewById(R.id.settings_container).findViewById(android.R.id.list)).getCount());
            if (screen instanceof WifiDirectActivity)
                assertTrue(shadowOf(screen).getOptionsMenu().findItem(R.id.action_discover_peers).isVisible());
        }
        assertEquals(screens.keySet(), new HashSet<>(entries.stream().map(entry -> entry.activityInfo.name).collect(Collectors.toList())));
        // Five distinct labels for five entries means no two launcher entries share a label.
        assertEquals(5, labels.size());
    }

    @Test
    public void profilesKeepTheirOwnCheckboxesAndTabs() {
        ToolbarActivity activity = launch();
        ViewGroup tabs = activity.findViewById(R.id.tabs);
        assertEquals(3, tabs.getChildCount());
        assertEquals("Connection", ((TextView) tabs.getChildAt(2)).getText().toString());
        CheckBox proxy = activity.findViewById(R.id.use_proxy_server);
        CheckBox tweaks = activity.findViewById(R.id.header_tweaks);
        proxy.performClick();
        tweaks.performClick();
        // Profile 1 keeps its settings in the SharedPreferences file named "1", and clicking the
        // boxes writes both keys there.
        assertTrue(activity.getSharedPreferences("1", 0).getBoolean(AppPrefs.enableProxyKey, false));
        assertTrue(activity.getSharedPreferences("1", 0).getBoolean(AppPrefs.enableInjectionKey, false));
        // The MTU is written straight into profile 1's file, to be told apart from profile 2's
        // default of 1400.
        activity.getSharedPreferences("1", 0).edit().putString("pref_mtu", "1300").commit();

        ProfileSpinner spinner = activity.findViewById(R.id.profiles);
        // Selecting the add row creates Profile 2 and makes "2" current, with both boxes clear and
        // the MTU at 1400.
        spinner.setSelection(0); // the add row
        idle();
        assertEquals("Profile 2", spinner.getSelectedItem());
        assertEquals("2", AppPrefs.getCurrentProfileIndex());
        assertFalse(proxy.isChecked() || tweaks.isChecked());
        assertEquals("1400", shownValue(activity, R.id.mtu));

        // Returning to row 1 restores the first profile's ticks and its MTU of 1300, so each
        // profile keeps its own values.
        spinner.setSelection(1);
        idle();
        assertTrue(proxy.isChecked() && tweaks.isChecked());
        assertEquals("1300", shownValue(activity, R.id.mtu));
    }

    @Test
    public void sentConfigLoadsAsNewProfileAndBadLengthIsRefused() throws Exception {
        ToolbarActivity activity = launch();
        ((CheckBox) activity.findViewById(R.id.use_proxy_server)).performClick();
        // A non-ASCII host checks that the text survives the send and load round trip.
        activity.getSharedPreferences("1", 0).edit().putString("pref_proxy_host", "proxy.café").commit();
        drawerItem(activity, "Send config");
        assertEquals(Intent.ACTION_SEND, shadowOf(activity).getNextStartedActivity().getAction());
        File sent = new File(Environment.getExternalStoragePublicDirectory("Netloop"), "Profile 1.json");
        byte[] bytes = Files.readAllBytes(sent.toPath());
        // The file is a big-endian int32 length followed by exactly that many bytes of profile
        // JSON. ByteBuffer reads big-endian by default.
        int length = ByteBuffer.wrap(bytes).getInt();
        assertEquals(bytes.length - 4, length);
        assertTrue(new JSONObject(new String(bytes, 4, length)).getBoolean(AppPrefs.enableProxyKey));

        drawerItem(activity, "Load config");
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        // The picker's result is answered with the sent file. Loading it adds Profile 2, makes it
        // current and copies the proxy tick and host.
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(sent)));
        idle();
        assertEquals("2", AppPrefs.getCurrentProfileIndex());
        assertEquals("Profile 2", ((ProfileSpinner) activity.findViewById(R.id.profiles)).getSelectedItem());
        assertTrue(activity.getSharedPreferences("2", 0).getBoolean(AppPrefs.enableProxyKey, false));
        assertEquals("proxy.café", activity.getSharedPreferences("2", 0).getString("pref_proxy_host", null));

        File bad = new File(sent.getParentFile(), "bad.json");
        // The first four bytes give a length of -1, which is refused with the same toast as a file
        // too short for its length.
        Files.write(bad.toPath(), new byte[] {-1, -1, -1, -1, '{', '}'});
        drawerItem(activity, "Load config");
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent,
                Activity.RESULT_OK, new Intent().setData(Uri.fromFile(bad)));
        assertEquals("invalid file", ShadowToast.getTextOfLatestToast());
        // an empty file, shorter than its length header
        Files.write(bad.toPath(), new byte[0]);
        // Clearing the last toast keeps the second check from passing on the first file's toast.
        ShadowToast.reset();
        drawerItem(activity, "Load config");
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent,
                Activity.RESULT_OK, new Intent().setData(Uri.fromFile(bad)));
        assertEquals("invalid file", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void updateDialogOpensStorePageAndItsCheckboxHidesIt() {
        // Runs AsyncTasks inline, so the version check finishes inside the click and idle.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // Makes bindService for VPNProxyServiceNio return false in this test.
        shadowOf(app).declareComponentUnbindable(new ComponentName(app, VPNProxyServiceNio.class));
        // Profile 1's list holds only the local server, and it is selected, so getVpnServer gives
        // 127.0.0.1.
        app.getSharedPreferences("1", 0).edit().putString("server_data", "{\"servers\": [{\"name\": \"Local server\", \"ip\": \"127.0.0.1\"}]}")
                .putInt("selected_server_index", 0).commit();
        ToolbarActivity activity = launch();
        assertEquals("127.0.0.1", AppPrefs.getVpnServer());
        activity.findViewById(R.id.connect_button).performClick();
        idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(dialog).getMessage().toString().endsWith("new version is 1.1"));
        ((CheckBox) dialog.findViewById(R.id.dialog_checkbox)).performClick();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("market://details?id=com.lorririo.lorririo", shadowOf(activity).getNextStartedActivity().getDataString());

        // two days later the check runs again; the same version is not offered again
        activity.preferences.edit().putLong("last_version_check", 0).commit();
        int shown = ShadowDialog.getShownDialogs().size();
        launch().findViewById(R.id.connect_button).performClick();
        idle();
        // Equal counts mean that the second connect opened no dialog at all.
        assertEquals(shown, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void rateDialogShowsOnTenthAndEleventhStart() {
        ToolbarActivity activity = launch();
        // stop_showing_advice keeps the APN advice out of the dialog count, and usage_count starts
        // at 8.
        activity.preferences.edit().putBoolean("stop_showing_advice", true).putInt("usage_count", 8).commit();
        StringBuilder shown = new StringBuilder();
        for (int start = 9; start <= 12; start++) {
            // Each SERVER_START counts one start. The running total of shown dialogs after starts
            // 9 to 12 reads 0, 1, 2, 2, so the rate dialog appears only on the 10th and 11th.
            broadcast(activity, "com.lorririo.lorririo.SERVER_START");
            shown.append(ShadowDialog.getShownDialogs().size());
        }
        assertEquals("0122", shown.toString());
        // Its positive button opens the same store page as the update dialog.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("market://details?id=com.lorririo.lorririo", shadowOf(activity).getNextStartedActivity().getDataString());
        broadcast(activity, "com.lorririo.lorririo.SERVER_STOP");
    }

    @Test
    public void apnAdviceShowsOnConnectUntilTicked() {
        ToolbarActivity activity = launch();
        // The first connection success shows the advice, found by its title.
        broadcast(activity, VPNProxyServiceNio.actionConnectionSuccess);
        AlertDialog advice = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("To fully enjoy the VPN", shadowOf(advice).getTitle().toString());
        ((CheckBox) advice.findViewById(R.id.dialog_checkbox)).performClick();
        // With its checkbox ticked, a second success adds no dialog, so only one has been shown.
        broadcast(activity, VPNProxyServiceNio.actionConnectionSuccess);
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        broadcast(activity, "com.lorririo.lorririo.SERVER_STOP");
    }

    @Test
    public void homeTabShowsVersionAndServiceLog() {
        ActivityController<ToolbarActivity> controller = Robolectric.buildActivity(ToolbarActivity.class).setup();
        ToolbarActivity activity = controller.get();
        idle();
        TextView log = activity.findViewById(R.id.log_messages);
        // Before any message, the log holds only the version line.
        assertEquals("Netloop VPN ver 1.0", log.getText().toString());
        LocalBroadcastManager.getInstance(activity).sendBroadcast(
                new Intent("com.lorririo.lorririo.LOG").putExtra("logmessage", "Connected\n"));
        idle();
        // A new message goes in front of the earlier text.
        assertEquals("Connected\nNetloop VPN ver 1.0", log.getText().toString());
        // a destroyed screen's Home tab no longer takes the log
        controller.destroy();
        LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent("com.lorririo.lorririo.LOG").putExtra("logmessage", "Later\n"));
        idle();
        // The text is unchanged after destroy, so the destroyed screen's receiver took nothing.
        assertEquals("Connected\nNetloop VPN ver 1.0", log.getText().toString());
    }

    @Test
    public void serverSpinnerLongPressRefreshesFromApi() throws Exception {
        ToolbarActivity activity = launch();
        // Switching to the Connection tab makes the server spinner visible.
        withText(activity.findViewById(R.id.tabs), "Connection").performClick();
        ServerSpinner spinner = activity.findViewById(R.id.server_spinner);
        assertTrue(spinner.isShown());
        // Before the refresh, "US server 1" is selected.
        assertEquals("US server 1", spinner.getSelectedItem());
        // A long press fetches the list from the local ApiServer. The test waits until the list
        // holds one entry, then idles so that the selection and the stored VPN server follow.
        spinner.performLongClick();
        SettingsMainScreenTest.waitFor(() -> spinner.getCount() == 1);
        idle();
        assertEquals("Local server", spinner.getSelectedItem());
        assertEquals("127.0.0.1", AppPrefs.getVpnServer());
    }
}
