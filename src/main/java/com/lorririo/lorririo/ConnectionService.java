package com.lorririo.lorririo;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.widget.Toast;

import com.lorririo.vpn.VPNProxyServiceNio;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.stericson.RootShell.RootShell;
import com.stericson.RootShell.execution.Command;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The local proxy server mode: needs root. On start, proxy.sh (from the assets) redirects the
 * phone's traffic to the local server's port, the screens are told the server started, and the
 * user's status is checked with the API.
 */
public class ConnectionService extends Service {
    static final String TAG = "Connection Service";
    /**
     * The port that proxy.sh redirects the phone's traffic to.
     */
    static final int localServerPort = 8123;
    /**
     * Set in onCreate and ending in a slash, because copyAssets and onDestroy append file names to
     * it.
     */
    static String appDataPath;
    final ServiceBinder binder = new ServiceBinder(this);

    @Override
    public void onCreate() {
        super.onCreate();
        // Must run before onStartCommand reads the API host and the profile settings.
        AppPrefs.init(this);
        appDataPath = getFilesDir().getAbsolutePath() + "/";
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Without root, proxy.sh cannot redirect traffic. START_NOT_STICKY keeps the system from
        // restarting the service.
        if (!RootShell.isAccessGiven()) {
            Toast.makeText(this, "You need to be rooted to use this feature", Toast.LENGTH_SHORT).show();
            stopSelf();
            return START_NOT_STICKY;
        }
        // Setup runs off the main thread so that root commands and file copies do not block it.
        new Thread(new PrepareStartRunnable(this, localServerPort)).start();
        // Sent as soon as the thread starts, not when setup finishes.
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("com.lorririo.lorririo.SERVER_START"));

        // The Android ID identifies the device, and the host falls back to the given address when
        // "api_host" is empty.
        Request request = new Request.Builder()
                .url("http://" + AppPrefs.getApiHost("203.0.113.10") + ":8050/userstatus?deviceid=" + AppPrefs.getAndroidId(this))
                .build();
        new OkHttpClient().newCall(request).enqueue(new ConnectionStatusCallback(this));
        // START_STICKY asks the system to restart the service if it kills it.
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onDestroy() {
        // Undoes the redirect before the screens are told the server stopped; without root the
        // command is dropped.
        runRootCommand(new Command(11, appDataPath + "proxy.sh stop"));
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("com.lorririo.lorririo.SERVER_STOP"));
        super.onDestroy();
    }

    /**
     * Copies the programs that PrepareStartRunnable names from the assets into appDataPath; only
     * proxy.sh is shipped, the others are the phone's.
     */
    void copyAssets() {
        // A name missing from the assets is logged, and the loop goes on to the next one.
        for (String name : new String[]{"iptables", "redsocks", "proxy.sh", "cntlm", "stunnel", "shrpx"}) {
            try (InputStream in = getAssets().open(name);
                 OutputStream out = new FileOutputStream(appDataPath + name)) {
                byte[] buffer = new byte[4096];
                int read;
                while ((read = in.read(buffer)) > 0)
                    out.write(buffer, 0, read);
            } catch (IOException e) {
                Log.i(TAG, name + " is not in the assets");
            }
        }
    }

    // Without root access the command is dropped.
    void runRootCommand(Command command) {
        VPNProxyServiceNio.runRootCommand(command);
    }
}
