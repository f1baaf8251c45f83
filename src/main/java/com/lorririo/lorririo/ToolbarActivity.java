/*
 * Runs the main screen of the VPN app: a connect button, traffic counters, a navigation drawer and
 * three tabbed settings fragments, all kept in step with VPNProxyServiceNio. A tap on the connect
 * button moves connectionState from Stopped to Starting. It asks for VPN permission, and on
 * approval onActivityResult starts and binds the service. Broadcasts handled by UpdateReceiver
 * then move the screen to started or back to stopped. While started, a Timer runs
 * TrafficUpdateTask every second, and onServerStopping releases the binding, the timer and the
 * byte counters. Profile settings can be exported to, and imported from, a file holding a 4-byte
 * length header followed by JSON; an import becomes a new per-profile SharedPreferences file.
 */
package com.lorririo.lorririo;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.LightingColorFilter;
import android.net.Uri;
import android.net.VpnService;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.design.widget.NavigationView;
import android.support.design.widget.TabLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.util.Pair;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lorririo.fragments.BaseFragment;
import com.lorririo.fragments.ConnectionSettingsFragment;
import com.lorririo.vpn.VPNProxyServiceNio;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Timer;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Implements Reloadable so reload() can re-read preferences after a profile change and push them
 * into the checkboxes and both settings fragments. onClick never looks at which view was tapped,
 * so only the connect button should use this activity as its listener.
 */
public class ToolbarActivity extends AppCompatActivity implements View.OnClickListener, Reloadable {


    /**
     * Tracks the VPN lifecycle for the connect button. onClick switches on it, onServerStarted
     * sets Started, and onServerStopping sets Stopped.
     */
    private ConnectionState connectionState = ConnectionState.Stopped;
    /**
     * Default shared preferences, set in onCreate. onClick reads the last version check time from
     * them, and UpdateReceiver reads and bumps the usage counter.
     */
    SharedPreferences preferences = null;
    /**
     * Non-null only while this activity holds a binding to the service. onServerStopping and
     * onDestroy unbind and then clear it, so the same connection is not unbound again.
     */
    private ServiceConnection serviceConnection = null;
    /**
     * Package-visible so the nested UpdateReceiver can write the formatted byte totals into them
     * on DOWNLOAD and UPLOAD broadcasts.
     */
    TextView downloadCountView = null;
    TextView uploadCountView = null;
    TextView downloadSpeedView = null;
    TextView uploadSpeedView = null;
    private TextView connectText = null;
    private FrameLayout logContainer = null;
    private RelativeLayout uploadLayout = null;
    private RelativeLayout downloadLayout = null;
    Button connectButton = null;
    /**
     * A new instance is made on each registerUpdateReceiver call, which first unregisters the
     * previous one.
     */
    private UpdateReceiver updateReceiver;
    /**
     * Endless fade used on connectText while connecting. It is built in onCreate and stopped with
     * clearAnimation.
     */
    private AlphaAnimation blinkAnimation = null;
    /**
     * The task and the timer are created together in startSpeedUpdates and cancelled together in
     * cancelSpeedUpdates; timerRunning keeps a second schedule from being added.
     */
    public TrafficUpdateTask speedUpdateTask = null;
    public Timer timer = null;
    boolean timerRunning = false;
    private NavigationView navigationView = null;
    private DrawerLayout drawerLayout = null;
    private CheckBox useProxyCheckBox = null;
    private CheckBox headerTweaksCheckBox = null;
    private SharedPreferences profilePreferences = null;
    private ProfileSpinner profileSpinner = null;
    /**
     * Kept as fields so reload() can refresh the two settings fragments after a profile change.
     */
    VpnSettingsFragment settingsFragment = null;
    ConnectionSettingsFragment connectionFragment = null;
    HomeFragment homeFragment = null;
    private ActionBarDrawerToggle drawerToggle;

    /**
     * Static, so the reference outlives any one activity instance. stopVpn and disconnectVpn act
     * on it.
     */
    static VPNProxyServiceNio vpnService = null;
    public static String defaultStoragePath = "/mnt/sdcard/";
    /**
     * Package-visible wrapper so the nested UpdateReceiver can format the byte counters.
     */
    static String formatByteCount(long n) {
        return humanReadableBytes(n);
    }


    /**
     * Turns a picked file's Uri into a filesystem path. For a content Uri it queries the media
     * DATA column and takes the first row; for a file Uri it returns the path part directly.
     */
    public static String getPathFromUri(final Context context, final Uri uri) {
        if ("content".equalsIgnoreCase(uri.getScheme())) {
            String[] strings = { MediaStore.Files.FileColumns.DATA };
            // try-with-resources closes the cursor. Any failure in the query, including a missing
            // column from getColumnIndexOrThrow, is swallowed and ends in the null return.
            try (Cursor cursor = context.getContentResolver().query(uri, strings, null, null, null)) {
                if (null != cursor) {
                    int column = cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.DATA);
                    if (cursor.moveToFirst()) return cursor.getString(column);
                }
            } catch (Exception e) {
            }
        } else if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        // Other schemes, empty cursors and failed queries all yield null, which readSettingsFile
        // reports as a missing file.
        return null;
    }
    /**
     * Reads the format that exportConfig writes: a 4-byte int length, then that many bytes of JSON
     * text. ByteBuffer defaults to big-endian on both sides, so a file starting 00 00 00 0A yields
     * a length of 10. The next ten bytes are then returned as a string. Every failure shows a
     * toast and returns null.
     */
    private String readSettingsFile(String path) {
        FileInputStream inputStream = null;
        try {
            if (path == null) // no usable path for the picked file
                throw new FileNotFoundException();
            inputStream = new FileInputStream(new File(path));

            FileChannel channel = inputStream.getChannel();

            ByteBuffer byteBuffer = ByteBuffer.allocate(4); //header size is int
            channel.read(byteBuffer);
            byteBuffer.flip();
            int jsonSize = byteBuffer.getInt();
            // The limit is 5 × 1,048,576 = 5,242,880 bytes, so a header of exactly 5,242,880
            // passes and 5,242,881 is rejected before any allocation.
            if(jsonSize < 0 || jsonSize > (1024 * 1024) * 5) // header data can't be negative or more than 5MB
                throw new IOException(); // throw IO exception to be caught in the next block.
            // The body buffer is sized from the header, which exportConfig writes as the encoded
            // JSON byte count.
            byteBuffer = ByteBuffer.allocate(jsonSize);
            channel.read(byteBuffer);
            byteBuffer.flip();
            // Decoded with the platform default charset, the same one getBytes used when
            // exportConfig wrote the file.
            return new String(byteBuffer.array());

        } catch (FileNotFoundException e) {
            Toast.makeText (this, "Could not apply settings. File not found", Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        } catch (IOException | BufferUnderflowException e) { // also a file shorter than its header
            Toast.makeText(this, "invalid file", Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        } finally {
            try {
                if (inputStream != null)
                    inputStream.close(); // also closes its channel
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // Reached only after an error toast; onActivityResult skips the import when it gets null.
        return null;
    }
    /**
     * Dispatches a drawer menu id. Ids not listed only close the drawer.
     */
    void handleDrawerItem(int id)
    {
        // Closes the drawer first, so it is out of the way whether or not the chosen item opens
        // another screen.
        drawerLayout.closeDrawer(Gravity.LEFT);

        switch(id)
        {
            case R.id.drawer_load_config: // open folder to get config file
                 openConfigPicker();
                 break;
            case R.id.drawer_follow_twitter:
                Intent intent;
                try {
                    // getPackageInfo throws when the package is not installed. The catch then
                    // falls back to a web link, so one of the two intents always reaches
                    // startActivity.
                    this.getPackageManager().getPackageInfo("com.twitter.android", 0);
                    intent = new Intent(Intent.ACTION_VIEW, Uri.parse("twitter://user?user_id=000000000"));
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                } catch (Exception e) {
                    intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://twitter.com/example_user"));
                }
                startActivity(intent);
                break;
            case R.id.drawer_send_config:
                shareConfig();
                break;
            default:
                break;
        }
    }
    /**
     * Builds the update prompt. The checkbox's listener records the "don't show again" choice, and
     * the positive button hands off to GetUpdateClickListener.
     */
    void showUpdateDialog(String curVersionName, String latestVersionName)
    {
        View view = View.inflate(this, R.layout.dialog_checkbix, null);
        CheckBox dontShowAgainCheckBox = (CheckBox)view.findViewById(R.id.dialog_checkbox);
        dontShowAgainCheckBox.setOnCheckedChangeListener(new UpdateCheckedListener(this));
        dontShowAgainCheckBox.setText("Do not show this update again");
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("There is a new update for NetLoop.\nyour current version is " + curVersionName + " new version is " + latestVersionName);
        builder.setPositiveButton("Get Update", new GetUpdateClickListener(this));
        builder.setNegativeButton("Cancel", new DismissAlertListener(this));
        builder.setView(view);
        AlertDialog dialog = builder.create();
        dialog.show();
    }
    /**
     * Detects a running service by comparing class names across every entry getRunningServices
     * returns. onCreate uses it to reattach to a service left running by an earlier instance.
     */
    private boolean isServiceRunning(Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }
    /**
     * Splits a byte size into a number string and a unit string. Sizes up to 1024 stay in plain
     * bytes, so 1024 gives ("1024", "B").
     */
    Pair formatSizePair(int size)
    {
        Pair pair;
        String unit = null;
        if(size <= 1024)
        {
            pair = new Pair(String.format("%s", size), "B");
        }
        else {
            // The exponent is the integer part of log base 1024. For 1536 it is 1, which picks
            // 'K', and 1536 / 1024 gives ("1.5", "KB").
            int exp = (int) (Math.log(size) / Math.log(1024));
            unit = "";
            unit += "KMGTPE".charAt(exp - 1);
            pair = new Pair(String.format("%.1f", size / Math.pow(1024, exp)), unit + "B");
        }
        return pair;
    }
    /**
     * Same scaling as formatSizePair, but for long values and returned as one string with a space
     * before the unit.
     */
    private static String humanReadableBytes(long bytes)
    {
        String result = null;
        if (bytes <= 1024L)
            result = bytes + "B";
        else {
            // Worked example: 3,000,000 gives log base 1024 ≈ 2.15, so exp is 2 and the unit is
            // 'M'. 3,000,000 / 1,048,576 ≈ 2.86 formats as "2.9 MB".
            int exp = (int) (Math.log(bytes) / Math.log(1024));
            String unit = "";
            unit += "KMGTPE".charAt(exp - 1);
            result = String.format("%.1f %sB", bytes / Math.pow(1024, exp), unit);

        }
        return result;
    }
    public static boolean isIcsOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH;
    }
    /**
     * Request code 500 is the value onActivityResult matches to import a settings file. Any other
     * request code that returns RESULT_OK is treated there as the VPN permission result. Both
     * branches build the same GET_CONTENT intent for any MIME type.
     */
    private void openConfigPicker()
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) { // if kitkat or later
            Intent intent = new Intent();
            intent.setType("*/*");
            intent.setAction(Intent.ACTION_GET_CONTENT);
            startActivityForResult(intent, 500);
        } else {  //if not kitkat
            Intent i = new Intent(
                    Intent.ACTION_GET_CONTENT);
            i.setType("*/*");
            startActivityForResult(
                    i, 500);
        }
    }
    /**
     * Writes the current profile out through exportConfig, then offers the file to other apps as
     * an EXTRA_STREAM file Uri. It returns true whatever happened.
     */
    private boolean shareConfig()
    {
        File configFile = exportConfig();
        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        Toast.makeText(this, Uri.fromFile(configFile).toString(), Toast.LENGTH_SHORT).show();
        shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(configFile));
        startActivity(shareIntent);
        return true;
    }
    /**
     * Serialises the current profile's preferences as indented JSON, minus device- and
     * session-specific keys. The file is named after the profile index, for example "Profile
     * 2.json" for index "2", in a public Netloop folder.
     */
    private File exportConfig()
    {
        String profileIndex = AppPrefs.getCurrentProfileIndex();
        SharedPreferences prefs = getSharedPreferences(profileIndex, MODE_PRIVATE);
        Map<String, ?> mapData = prefs.getAll();
        // Keys in this list are left out, so a file imported on another device does not carry over
        // profile bookkeeping, server selection or the other keys listed here.
        List<String> excludeKeys = Arrays.asList(AppPrefs.profileDataKey, AppPrefs.selectedProfileNameKey, AppPrefs.selectedProfileIndexKey, AppPrefs.linkHotspotToVpnKey,
                                                 AppPrefs.interfaceRestartDurationKey, "interface", "selected_server_index", "selected_server_name",
                                                 "selected_server_value", "server_data", "access_vpn", "remove_ad");
        for(String key : excludeKeys) //remove all unnecessary keys
        {
            if(mapData.containsKey(key))
                mapData.remove(key);
        }
        JSONObject jsonObject = new JSONObject(mapData);
        String fileName = String.format("Profile %s.json", AppPrefs.getCurrentProfileIndex());
        File folder = Environment.getExternalStoragePublicDirectory("Netloop");
        File configFile = new File(folder, fileName); //config file name = profile index
        try {
            configFile.createNewFile();
            // The length counts the encoded bytes of the JSON; the 4 extra bytes hold the int header.
            byte[] json = jsonObject.toString(4).getBytes();
            int length = json.length;
            FileOutputStream fileOutputStream = new FileOutputStream(configFile);
            FileChannel channel = fileOutputStream.getChannel();

            // A 100-byte JSON body makes a 104-byte buffer: header 100, then the text. flip sets
            // the limit to 104, so write sends exactly those bytes.
            ByteBuffer byteBuffer = ByteBuffer.allocate(length + 4);
            byteBuffer.putInt(length);
            byteBuffer.put(json);
            byteBuffer.flip();
            channel.write(byteBuffer);
            channel.close();
            fileOutputStream.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();

        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The File is returned even when writing failed, so shareConfig still shares the path.
        return configFile;

    }
    /**
     * Listens for service broadcasts on the local broadcast bus. Registration covers both this
     * app's plain action strings and the action constants of VPNProxyServiceNio.
     */
    private void registerUpdateReceiver(){
        try {
            // Drops any earlier receiver so a repeated call does not deliver each broadcast twice.
            // On the first call updateReceiver is null, and the resulting exception is caught.
            LocalBroadcastManager.getInstance(this).unregisterReceiver(updateReceiver);
        }
        catch(IllegalStateException |NullPointerException e)
        {
            e.printStackTrace();
        }
        updateReceiver = new UpdateReceiver(this);
        LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(this);
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.lorririo.lorririo.SERVER_START");
        filter.addAction("com.lorririo.lorririo.SERVER_STOP");
        filter.addAction("com.lorririo.lorririo.LOG");
        filter.addAction("com.lorririo.lorririo.DOWNLOAD");
        filter.addAction("com.lorririo.lorririo.UPLOAD");
        filter.addAction("com.lorririo.lorririo.PREPARE_START");
        filter.addAction("com.lorririo.lorririo.PREPARE_STOP");
        // Actions declared by VPNProxyServiceNio are only listened for from API 14 on, the level
        // where VpnService is available.
        if(isIcsOrLater()) {
            filter.addAction(VPNProxyServiceNio.actionConnectionSuccess);
            filter.addAction(VPNProxyServiceNio.actionConnectionFailed);
            filter.addAction(VPNProxyServiceNio.actionVpnStopped);
            filter.addAction(VPNProxyServiceNio.actionInternalConnectionFailed);
            filter.addAction(VPNProxyServiceNio.actionInterfaceRestartDone);
            filter.addAction(VPNProxyServiceNio.actionRestartInterface);
            filter.addAction(VPNProxyServiceNio.actionStartingBackground);
            filter.addAction(VPNProxyServiceNio.actionClearUi);
            filter.addAction(VPNProxyServiceNio.actionConnectLog);
            filter.addAction(VPNProxyServiceNio.actionTimerUpdate);
            filter.addAction(VPNProxyServiceNio.actionShowPremium);
        }
        lbm.registerReceiver(updateReceiver, filter);
    }

    /**
     * Shown by UpdateReceiver on two service starts chosen by the usage counter. Rate opens
     * RatePlayStoreClickListener and Cancel dismisses.
     */
    final void showRateDialog()
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("Please Take a moment to rate us on Play store");
        builder.setPositiveButton("Rate", new RatePlayStoreClickListener(this));
        builder.setNegativeButton("Cancel", new DismissAlertListener(this));
        AlertDialog dialog = builder.create();
        dialog.show();

    }
    /**
     * Shown on each start until its checkbox stores a "stop showing" choice through
     * AdviceCheckedListener. onServerStarted checks the stop_showing_advice flag before calling
     * it.
     */
    private void showVpnAdvice()
    {
        View view = View.inflate(this, R.layout.dialog_checkbix, null);
        CheckBox dontShowAgainCheckBox = (CheckBox)view.findViewById(R.id.dialog_checkbox);
        dontShowAgainCheckBox.setOnCheckedChangeListener(new AdviceCheckedListener(this));
        dontShowAgainCheckBox.setText("Do not show this again");
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("To fully enjoy the VPN");
        builder.setMessage("Go to your device's APN settings and ensure that the proxy server there is not the same as the proxy server used in SAS or if it is localhost (127.0.0.1). if it is any of them, clear it and remove the port too\n");
        builder.setPositiveButton("close", new CancelDialogListener(this));
        builder.setCancelable(true);
        builder.setView(view);
        AlertDialog dialog = builder.create();
        dialog.show();
    }
    /**
     * Schedules TrafficUpdateTask, which is built with this activity. The timerRunning check makes
     * repeated calls while started harmless.
     */
    private void startSpeedUpdates()
    {
        if(!timerRunning) {
            speedUpdateTask = new TrafficUpdateTask(this);
            timer = new Timer();
            // First run happens at once, then every 1000 ms, so the counters refresh once per
            // second.
            timer.schedule(speedUpdateTask, 0, 1000);
            timerRunning = true;
        }
    }
    /**
     * Puts the screen back into the disconnected state, drops the binding, stops the timer and
     * zeroes the shared byte counters. It is called for user stops, service-side stops and
     * failures.
     */
    final void onServerStopping()
    {
        Log.i("MainActivity", "Server Stopping");
        connectButton.setText("CONNECT VPN");
        connectionState = ConnectionState.Stopped;
        logContainer.setVisibility(View.GONE);
        connectText.setVisibility(View.VISIBLE);
        connectText.setText("Disconnected");
        connectButton.getBackground().setColorFilter(new LightingColorFilter(-14735258, -14735258));
        if(serviceConnection != null) {
            try {
                // unbindService throws IllegalArgumentException when this connection is not
                // registered; the catch treats that as a service left running in the background.
                unbindService(serviceConnection);
            }catch(IllegalArgumentException e)
            {
                Log.i("NewMainActivity", "Service in the background. no need to unbind");
            }
            serviceConnection = null;
        }
        cancelSpeedUpdates();
        // Zeroed so the next session's totals start from nothing.
        AppPrefs.downloadedBytes = 0;
        AppPrefs.uploadedBytes = 0;
    }
    /**
     * Cancels both the task and its timer so no thread is left ticking.
     */
    private void cancelSpeedUpdates()
    {
        if(speedUpdateTask != null) {
            speedUpdateTask.cancel();
            timer.cancel();
            speedUpdateTask = null;
            timer = null;
        }
        // Cleared even when no task existed, so startSpeedUpdates can schedule again afterwards.
        timerRunning = false;
    }
    /**
     * Used by UpdateReceiver when the service reports a failed connection or a stopped VPN.
     */
    final void stopVpn()
    {
        Toast.makeText(this, "Stopping VPN", Toast.LENGTH_SHORT).show();
        // The screen and binding are reset first, then the service is told to disconnect and stop.
        onServerStopping();
        vpnService.disconnect();
        vpnService.stopService(new Intent(this, VPNProxyServiceNio.class));
    }
    /**
     * Stores the new connection in the field, so the later unbind in onServerStopping or onDestroy
     * uses the same object passed to bindService.
     */
    private ServiceConnection createServiceConnection()
    {
        serviceConnection = new VpnServiceConnection(this);
        return serviceConnection;
    }

    @Override
    public void reload() {
        AppPrefs.init(this);
        syncCheckBoxes();
        settingsFragment.refresh();
        connectionFragment.refresh();
    }
    void syncCheckBoxes()
    {
        // These setChecked calls run after the listeners are attached in onCreate, so a reload can
        // also fire SaveProxyCheckListener and SaveCheckListener.
        this.useProxyCheckBox.setChecked(AppPrefs.isProxyEnabled());
        this.headerTweaksCheckBox.setChecked(AppPrefs.isInjectionEnabled());
    }
    /**
     * Marks the connection as started and starts the traffic timer. It can run several times per
     * session: from onCreate, and for both the plain start broadcast and the connection-success
     * broadcast.
     */
    public void onServerStarted() {
        connectionState = ConnectionState.Started;
        // While the service reports that it is still starting or reconnecting, only the state
        // field changes. The blinking text and the Cancel button stay until a later call finds the
        // service past those states.
        if(!(VPNProxyServiceNio.state == VPNProxyServiceNio.stateStarting || VPNProxyServiceNio.state == VPNProxyServiceNio.stateReconnecting)) {
            connectText.clearAnimation();
            connectText.setVisibility(View.GONE);
            connectButton.setText("DISCONNECT VPN");
            logContainer.setVisibility(View.VISIBLE);
            connectButton.getBackground().setColorFilter(new LightingColorFilter(-3406587, -3406587));
        }
        System.out.println("Starting Speed updater");
        if(preferences.getBoolean("stop_showing_advice", false) == false)
            showVpnAdvice();
        // The null check together with timerRunning keeps repeated start notices from stacking
        // timers.
        if(speedUpdateTask == null)
            startSpeedUpdates();
    }
    public void resetConnectText()
    {
        connectText.clearAnimation();
        connectText.setText("Disconnected");
    }
    /**
     * Used for user-initiated stops from onClick. Unlike stopVpn, it calls the service's
     * stopVpn(true) and stops the service through the activity's own stopService.
     */
    void disconnectVpn()
    {
        Toast.makeText(this, "Stopping VPN", Toast.LENGTH_SHORT).show();
        onServerStopping();
        // No service is bound yet when the VPN was refused or Cancel came before the bind; the
        // service, if started, is still stopped.
        if (vpnService != null)
            vpnService.stopVpn(true);
        stopService(new Intent(this, VPNProxyServiceNio.class));
    }
    @Override
    protected void onActivityResult(int request, int result, Intent data) {
        if (result == Activity.RESULT_OK) {
            switch(request)
            {
                case 500:
                    JSONObject jsonProperties;
                    // Request 500 comes from openConfigPicker, so data carries the picked file's
                    // Uri.
                    Uri fileUri = data.getData();
                    String path = getPathFromUri(this, fileUri);
                    String settingsJson = readSettingsFile(path);
                    if(settingsJson != null)
                    {
                        try {
                            jsonProperties = (JSONObject) new JSONTokener(settingsJson).nextValue();
                            Iterator<String> iterator = jsonProperties.keys();
                            System.out.println(jsonProperties.toString());
                            SharedPreferences defaultPreferences = PreferenceManager.getDefaultSharedPreferences(this);
                            String profileData = defaultPreferences.getString(AppPrefs.profileDataKey, "");
                            // An empty stored profile list makes this constructor throw
                            // JSONException, which ends in the "invalid settings" toast.
                            JSONObject profileJSONObject = new JSONObject(profileData);
                            // The new index is the current entry count. If the profile list holds
                            // two entries, the import becomes index 2, named "Profile 2", and is
                            // selected.
                            int profileIndex =  profileJSONObject.length(); //get how many profiles there are
                            String profileName = String.format("Profile %s", "" + profileIndex);
                            profileJSONObject.put(profileName, profileIndex + "");
                            SharedPreferences.Editor defaultEditor = defaultPreferences.edit();
                            defaultEditor.putString(AppPrefs.profileDataKey, profileJSONObject.toString());
                            defaultEditor.putInt(AppPrefs.selectedProfileIndexKey, profileIndex);
                            // commit writes synchronously, so the profile list and selected index
                            // are stored before the profile's own file is filled.
                            defaultEditor.commit();
                            // Each profile's settings live in a private preferences file named by
                            // its index, the same naming exportConfig reads through
                            // AppPrefs.getCurrentProfileIndex.
                            SharedPreferences sharedPreferences = getSharedPreferences((profileIndex + ""), MODE_PRIVATE);
                            SharedPreferences.Editor editor = sharedPreferences.edit();
                            String key;
                            Object value;
                            while(iterator.hasNext())
                            {
                                key = iterator.next();
                                value = jsonProperties.get(key);
                                // Only booleans and strings are stored. Numbers, nested objects
                                // and arrays show a toast and are skipped, so the rest of the file
                                // still imports.
                                if(value instanceof Boolean)
                                    editor.putBoolean(key, (Boolean)value);
                                else if(value instanceof String)
                                    editor.putString(key, (String)value);
                                else
                                    Toast.makeText(this, "An unknown key was found", Toast.LENGTH_SHORT).show();
                                iterator.remove();
                            }
                            editor.commit();
                            Toast.makeText(this, String.format("new %s created successfully. it will be used when next you start", profileName), Toast.LENGTH_SHORT).show();
                            //refresh spinner
                            com.yarolegovich.mp.events.PrefsFactory.getInstance().put(new com.yarolegovich.mp.events.ProfileEvent((profileIndex + "")));
                            // Reloads the spinner so the new profile appears in it right away.
                            profileSpinner.loadProfiles();
                        } catch (JSONException e) {
                            Toast.makeText(this, "invalid settings", Toast.LENGTH_SHORT).show();
                        }
                    }
                    break;
                default: //VPN connect
                    // startService keeps the service alive after this activity unbinds, and the
                    // bind delivers the connection through createServiceConnection.
                    Intent intent = new Intent(this, VPNProxyServiceNio.class);
                    startService(intent);
                    bindService(intent, createServiceConnection(), Context.BIND_AUTO_CREATE);
                    connectText.setText("Connecting...");
                    // Blinks "Connecting..." until onServerStarted or resetConnectText clears the
                    // animation.
                    connectText.startAnimation(blinkAnimation);
                    break;
            }
        }
    }
    @Override
    public void onBackPressed() {
        moveTaskToBack(true);
    }
    @Override
    public void onClick(View v) {
        switch (connectionState)
        {
            case Stopped:
                if(isIcsOrLater()) {
                    // prepare returns null when the user has already approved this app's VPN, so
                    // no prompt is needed.
                    Intent prepareIntent = VpnService.prepare(this);
                    if (prepareIntent != null) {
                        startActivityForResult(prepareIntent, AppPrefs.vpnPermissionRequestCode); //ask user for VPN connection permission
                    } else {
                        // Calls onActivityResult directly with null data. The default branch there
                        // never reads data, so this takes the same path as an approved prompt.
                        onActivityResult(AppPrefs.vpnPermissionRequestCode, RESULT_OK, null); // VPN has been authorised. let' start

                    }
                    NotificationManager notificationManager = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
                    notificationManager.cancel(0);
                }
                else{
                    Toast.makeText(this, "Your device does not support this feature", Toast.LENGTH_SHORT).show();
                }
                // Times are in seconds. With a last check at 1,000,000 and now 1,172,801, the
                // difference of 172,801 exceeds 172,800 and a check runs. The default of 0 makes
                // the first connect always check.
                long lastVersionCheck = preferences.getLong("last_version_check", 0);
                long currentTime = System.currentTimeMillis() / 1000;
                long timeDiff = currentTime - lastVersionCheck;
                if(timeDiff > 172800) //check for updates if the last check is more than 2 days old
                    new VersionCheckTask(this).execute();
                // Set to Starting right away, so a second tap before the service reports back acts
                // as Cancel.
                connectButton.setText("Cancel");
                connectionState = ConnectionState.Starting;
                break;
            case Starting: //cancel the VPN service as soon as it tries to starting(after allowed to) and before it (fully) starts.

                // Stops the blinking, then falls through into the Started case, so Starting and
                // Started both disconnect.
                connectText.clearAnimation();
            case Started:
                disconnectVpn();
                break;
        }

    }
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        drawerToggle.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_toolbar_prefs);
        // AppPrefs is initialised before the profile index and checkbox values are read from it.
        AppPrefs.init(this);
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        profilePreferences = getSharedPreferences(AppPrefs.getCurrentProfileIndex(), MODE_PRIVATE);
        drawerLayout = (DrawerLayout)findViewById(R.id.drawer_layout);
        navigationView = (NavigationView)findViewById(R.id.drawer_view);
        useProxyCheckBox = (CheckBox)findViewById(R.id.use_proxy_server);
        headerTweaksCheckBox = (CheckBox)findViewById(R.id.header_tweaks);
        profileSpinner = (ProfileSpinner)findViewById(R.id.profiles);
        profileSpinner.init(this);
        profileSpinner.loadProfiles();
        // Checkboxes are synced before their listeners are attached, so setting the stored values
        // does not trigger a save.
        syncCheckBoxes();
        useProxyCheckBox.setOnCheckedChangeListener(new SaveProxyCheckListener(this));
        headerTweaksCheckBox.setOnCheckedChangeListener(new SaveCheckListener(this));
        drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, R.string.drawer_opened, R.string.drawer_closed);
        drawerLayout.setDrawerListener(drawerToggle);
        Toolbar toolbar = (Toolbar)findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        navigationView.setNavigationItemSelectedListener(new NavigationItemListener(this));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        connectButton = (Button)findViewById(R.id.connect_button);
        TabLayout tabLayout = (TabLayout)findViewById(R.id.tabs);
        ViewPager viewPager = (ViewPager)findViewById(R.id.viewpager);
        settingsFragment = new VpnSettingsFragment();
        homeFragment = new HomeFragment();
        connectionFragment = new ConnectionSettingsFragment();
        BaseFragment[] fragments = {settingsFragment, homeFragment, connectionFragment};
        viewPager.setAdapter(new SectionsPagerAdapter(this, getSupportFragmentManager(), fragments));
        // A limit of 3 keeps all three fragments alive, so reload() can refresh the settings and
        // connection fragments even when their tabs are not shown.
        viewPager.setOffscreenPageLimit(3);
        tabLayout.setupWithViewPager(viewPager);
        // Opens on the middle tab, index 1 in the fragments array, which is homeFragment.
        viewPager.setCurrentItem(1);
        connectButton.setOnClickListener(this);
        connectText = (TextView)findViewById(R.id.connect_text);
        downloadCountView = (TextView)findViewById(R.id.download_count);
        uploadCountView = (TextView)findViewById(R.id.upload_count);
        downloadSpeedView = (TextView)findViewById(R.id.download_speed);
        uploadSpeedView = (TextView)findViewById(R.id.upload_speed);
        logContainer = (FrameLayout)findViewById(R.id.log_container);
        uploadLayout = (RelativeLayout)findViewById(R.id.upload);
        downloadLayout = (RelativeLayout)findViewById(R.id.download);
        blinkAnimation = new AlphaAnimation(0.0f, 1.0f);
        blinkAnimation.setDuration(200); //You can manage the blinking time with this parameter
        blinkAnimation.setRepeatMode(Animation.REVERSE);
        blinkAnimation.setRepeatCount(Animation.INFINITE);
        blinkAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
        blinkAnimation.setAnimationListener(new ConnectAnimationListener(this));
        registerUpdateReceiver();
        // The button label is set again after onServerStarted, because that method skips the
        // button while the service is still starting or reconnecting.
        if(isServiceRunning(VPNProxyServiceNio.class)) { //if service is running (might be started by previous instance), lets bind it and update UI
            bindService(new Intent(this, VPNProxyServiceNio.class), createServiceConnection(), Context.BIND_AUTO_CREATE);
            onServerStarted();
            connectButton.setText("DISCONNECT VPN");
        }
        Toast.makeText(this,  "OnCreate called again", Toast.LENGTH_SHORT).show();
        // From API 23, storage access is asked for at runtime and the Netloop folder is created in
        // onRequestPermissionsResult once granted. Earlier versions create it directly.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) { //permission handling needed on android 6>
            if ((checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.BLUETOOTH}, 1);
            }
            else {
                File folder = new File(Environment.getExternalStorageDirectory(), "Netloop");
                folder.mkdirs();

            }
        }
        else{
            File folder = new File(Environment.getExternalStorageDirectory(), "Netloop");
            folder.mkdirs();
        }
    }
    @Override
    protected void onDestroy() {
        if(serviceConnection != null)
        {
            unbindService(serviceConnection);
            serviceConnection = null;
            Log.i("Netloop", "Unbinding Service");
        }
        cancelSpeedUpdates();
        if(updateReceiver != null)
            LocalBroadcastManager.getInstance(this).unregisterReceiver(updateReceiver);

        super.onDestroy();
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Lets the drawer toggle handle the home button first; other items go to the default
        // handling.
        if(drawerToggle.onOptionsItemSelected(item))
            return true;
        return super.onOptionsItemSelected(item);
    }
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Syncs the toggle after the activity has restored its state, so the icon matches whether
        // the drawer is open.
        drawerToggle.syncState();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if(requestCode == 1) //handle permissions
        {
            if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
            {
                File folder = new File(Environment.getExternalStorageDirectory(), "Netloop");
                // mkdirs returns false when the folder already exists, so the toast shows only on
                // first creation.
                if(folder.mkdirs())
                    Toast.makeText(this, "Directories successfully created", Toast.LENGTH_SHORT).show();
            }
        }
        else if( requestCode == 200){//location access request here
            SharedPreferences.Editor editor = preferences.edit();
            editor.putBoolean("location_allowed", grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED);
            editor.commit();
        }
    }

    /**
     * Static nested receiver holding an explicit reference to the activity, so each broadcast from
     * the service can be routed to one of the activity's UI methods.
     */
    static class UpdateReceiver extends BroadcastReceiver {
        final ToolbarActivity activity;

        UpdateReceiver(ToolbarActivity activity)
        {
            this.activity = activity;
        }
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if(action.equals("com.lorririo.lorririo.SERVER_START"))
            {
                // The counter stops growing once it is stored as 12. Starts that read 9 or 10 show
                // the rate dialog: read 9, show it, store 10; read 10, show it, store 11; read 11,
                // store 12, and no more dialogs follow.
                int usageCount = activity.preferences.getInt("usage_count", 0);
                if(usageCount <= 11) {
                    SharedPreferences.Editor editor = activity.preferences.edit();
                    editor.putInt("usage_count", usageCount + 1);
                    editor.commit();
                }
                if(usageCount > 8 && usageCount < 11) //show rate dialog only twice
                    activity.showRateDialog();
                activity.onServerStarted();
            }
            else if(action.equals("com.lorririo.lorririo.SERVER_STOP"))
            {
                activity.onServerStopping();
            }
            else if(action.equals("com.lorririo.lorririo.LOG"))
            {
            }
            else if(action.equals("com.lorririo.lorririo.DOWNLOAD"))
            {
                if(activity.downloadCountView != null)
                    activity.downloadCountView.setText(ToolbarActivity.formatByteCount(AppPrefs.downloadedBytes));
            }
            else if(action.equals("com.lorririo.lorririo.UPLOAD"))
            {
                if(activity.uploadCountView != null )
                    activity.uploadCountView.setText(ToolbarActivity.formatByteCount(AppPrefs.uploadedBytes));
            }
            else if(action.equals(VPNProxyServiceNio.actionConnectionSuccess))
            {

                activity.onServerStarted();
            }
            else if(action.equals(VPNProxyServiceNio.actionConnectionFailed))
            {
                activity.resetConnectText();
                Toast.makeText (activity, "Couldn't Connect to VPN server", Toast.LENGTH_SHORT).show();
                activity.connectButton.setText("Connect VPN");
                // stopVpn resets the screen and also tells the service to disconnect and stop.
                activity.stopVpn();
            }
            else if(action.equals(VPNProxyServiceNio.actionVpnStopped))
            {
                // Same teardown as a failed connection, followed by restoring the disconnected
                // label.
                activity.stopVpn();
                activity.resetConnectText();
                activity.connectButton.setText("Connect VPN");
            }
            else if(action.equals(VPNProxyServiceNio.actionInternalConnectionFailed))
            {
                activity.resetConnectText();
                Toast.makeText (activity, "internal connection failed", Toast.LENGTH_SHORT).show();
                String error = intent.getStringExtra("error_string");
                Toast.makeText (activity, error, Toast.LENGTH_SHORT).show();
                activity.connectButton.setText("Connect VPN");
                // Uses onServerStopping rather than stopVpn, so only the screen and binding are
                // reset here; the service is not told to stop.
                activity.onServerStopping();
            }
            else if(action.equals(VPNProxyServiceNio.actionRestartInterface) || action.equals(VPNProxyServiceNio.actionInterfaceRestartDone))
            {
            }
            else if(action.equals(VPNProxyServiceNio.actionStartingBackground))
            {
                // The receiver removes itself before finishing; the unregister in onDestroy then
                // runs for a receiver that is already gone.
                LocalBroadcastManager.getInstance(activity).unregisterReceiver(this);
                activity.finish();
            }
            else if(action.equals(VPNProxyServiceNio.actionClearUi))
            {
                Log.i("New Main Activity", "clearing ui");
                activity.resetConnectText();
                // Resets the screen as for a stop but leaves the service alone.
                activity.onServerStopping();
                activity.connectButton.setText("Connect VPN");
            }
            else if(action.equals(VPNProxyServiceNio.actionConnectLog))
            {
            }
            else if(action.equals(VPNProxyServiceNio.actionTimerUpdate))
            {
            }
            else if(action.equals(VPNProxyServiceNio.actionShowPremium))
            {
            }
        }
    }
}
