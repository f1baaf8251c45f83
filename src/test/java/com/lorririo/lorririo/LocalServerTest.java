package com.lorririo.lorririo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;

import com.lorririo.hosts.ApiServer;
import com.stericson.RootShell.RootShell;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LocalServerTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final List<String> actions = new ArrayList<>();
    private SharedPreferences prefs;

    @Before
    public void setUp() throws Exception {
        ApiServer.start();
        prefs = PreferenceManager.getDefaultSharedPreferences(app);
        // access_vpn starts true so that the start test can wait for the service to turn it false.
        prefs.edit().putString(AppPrefs.apiHostKey, "127.0.0.1").putBoolean("access_vpn", true).commit();
        // Root starts denied and the command log starts empty, so each test grants root itself and
        // sees only its own commands.
        RootShell.setAccessGiven(false);
        RootShell.clearRecordedCommands();
        IntentFilter filter = new IntentFilter("com.lorririo.lorririo.SERVER_START");
        filter.addAction("com.lorririo.lorririo.SERVER_STOP");
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                actions.add(intent.getAction());
            }
        }, filter);
    }

    @After
    public void tearDown() {
        ApiServer.stop();
        RootShell.setAccessGiven(false);
        RootShell.clearRecordedCommands();
        // The byte counters are static, so they must be zeroed here or the next test would start
        // from this test's totals.
        AppPrefs.downloadedBytes = AppPrefs.uploadedBytes = 0;
    }

    @Test
    public void startButtonRunsProxyAsRootAndSecondPressStopsIt() throws Exception {
        // Granting root before the start is what lets any command run; withoutRootNothingStarts
        // covers the other case.
        RootShell.setAccessGiven(true);
        Intent intent = new Intent(app, ConnectionService.class);
        ServiceController<ConnectionService> service = Robolectric.buildService(ConnectionService.class, intent).create();
        // Hands this controller's binder to any bindService for ConnectionService, so the activity
        // binds to the same instance the test starts and destroys.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, ConnectionService.class), service.get().onBind(intent));
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        activity.findViewById(R.id.start_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(ConnectionService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertTrue(activity.serviceBound);
        // Robolectric does not deliver the start that the button requested, so startCommand
        // delivers it here.
        service.startCommand(0, 1);
        // Waits for seven recorded commands, six chmods plus the proxy.sh start, and for
        // access_vpn to turn false, because neither is done when startCommand returns.
        SettingsMainScreenTest.waitFor(() -> RootShell.getRecordedCommands().size() == 7 && !prefs.getBoolean("access_vpn", true));

        String dir = app.getFilesDir().getAbsolutePath() + "/";
        List<String> expected = new ArrayList<>();
        for (String name : new String[]{"iptables", "redsocks", "proxy.sh", "cntlm", "stunnel", "shrpx"})
            expected.add("chmod 700 " + dir + name);
        expected.add(dir + "proxy.sh start http 127.0.0.1 8123 false \"\" \"\" ");
        // The list must match exactly and in order, including the trailing space after the last
        // quoted pair.
        assertEquals(expected, RootShell.getRecordedCommands());
        assertTrue(new java.io.File(dir + "proxy.sh").exists());
        assertEquals(Arrays.asList("com.lorririo.lorririo.SERVER_START"), actions);

        // A second press on the same button unbinds and stops the service.
        activity.findViewById(R.id.start_button).performClick();
        assertFalse(activity.serviceBound);
        assertEquals(ConnectionService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        service.destroy();
        shadowOf(Looper.getMainLooper()).idle();
        // The stop command comes only from destroy and lands at index 7, after the seven start
        // commands.
        assertEquals(dir + "proxy.sh stop", RootShell.getRecordedCommands().get(7));
        assertEquals("com.lorririo.lorririo.SERVER_STOP", actions.get(1));
    }

    @Test
    public void withoutRootNothingStarts() throws Exception {
        // Root stays denied from setUp, so the service should only show the toast.
        Robolectric.buildService(ConnectionService.class).create().startCommand(0, 1);
        // The sleep and then the idle let work posted by the service reach the main looper before
        // the toast is read.
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("You need to be rooted to use this feature", ShadowToast.getTextOfLatestToast());
        assertTrue(RootShell.getRecordedCommands().isEmpty());
        assertTrue(actions.isEmpty());
    }

    /**
     * Sends one local broadcast with a single extra and idles the main looper so receivers have
     * run before the caller asserts. Any value that is not a String is cast to Integer.
     */
    private void send(String action, String extra, Object value) {
        Intent intent = new Intent("com.lorririo.lorririo." + action);
        if (value instanceof String) intent.putExtra(extra, (String) value);
        else intent.putExtra(extra, (Integer) value);
        LocalBroadcastManager.getInstance(app).sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void logScreenShowsNewestLogFirstAndTheFigures() {
        LogActivity activity = Robolectric.buildActivity(LogActivity.class).setup().get();
        send("LOG", "logmessage", "first\n");
        send("LOG", "logmessage", "second\n");
        // Each message is put in front of the earlier ones, so the newest comes first.
        assertEquals("second\nfirst\n", activity.logText.getText().toString());
        // The counters are set directly. The screen shows them (2048 as "2.0 KB", 300 as "300B"),
        // not the 1024 and 100 carried in the extras.
        AppPrefs.downloadedBytes = 2048;
        AppPrefs.uploadedBytes = 300;
        send("DOWNLOAD", "transferred", 1024);
        send("UPLOAD", "transferred", 100);
        assertEquals("2.0 KB", activity.downloadedText.getText().toString());
        assertEquals("300B", activity.uploadedText.getText().toString());

        char[] longMessage = new char[1000];
        Arrays.fill(longMessage, 'x');
        send("LOG", "logmessage", new String(longMessage));
        // The log text is held to 900 characters: 1000 x's plus the 13 characters already there
        // come out as 900.
        assertEquals(900, activity.logText.getText().length());
    }
}
