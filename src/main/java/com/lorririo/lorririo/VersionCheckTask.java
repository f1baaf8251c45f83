/*
 * Fetches the latest app version as JSON in the background and, back on the UI thread, decides
 * whether to show an update dialog. A server version above the one last stored resets the
 * stop-showing flag, so a new release is offered even after an earlier notice was dismissed.
 * Otherwise a set flag ends the check early. The installed version code is compared with the
 * server's, and the server version and check time are then stored.
 */
package com.lorririo.lorririo;

import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;

import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The result is the parsed JSON, or null when the request or the parsing fails.
 */
class VersionCheckTask extends AsyncTask<Void, Void, JSONObject> {
    final ToolbarActivity activity;

    VersionCheckTask(ToolbarActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    protected JSONObject doInBackground(Void... params) {
        OkHttpClient httpClient = new OkHttpClient();
        // The host comes from AppPrefs with a fallback address, while the port and path are fixed.
        Request request = new Request.Builder().url("http://" + AppPrefs.getApiHost("203.0.113.5") + ":8050/latestversion").build();
        Response response;
        try {
            response = httpClient.newCall(request).execute();
            return new JSONObject(response.body().string());
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected void onPostExecute(JSONObject jsonObject) {
        // A null result skips everything, including recording the check time.
        if (jsonObject != null) {
            try {
                int serverVersion = jsonObject.getInt("version_code");
                String serverVersionName = jsonObject.getString("version_name");
                // With the default of zero, the first successful check treats any positive server
                // code as a new version.
                int localServerVersion = activity.preferences.getInt("online_version_code", 0);
                if (serverVersion > localServerVersion) {
                    SharedPreferences.Editor editor = activity.preferences.edit();
                    editor.putBoolean(AppPrefs.stopShowingUpdateKey, false);
                    editor.commit();
                } else {
                    boolean stopShowingUpdate = activity.preferences.getBoolean(AppPrefs.stopShowingUpdateKey, false);
                    if (stopShowingUpdate) {
                        // Returning here also skips storing the check time and the server version.
                        return;
                    }
                }
                PackageInfo info = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
                String currentVersionName = info.versionName;
                int currentVersion = info.versionCode;
                // For example, installed code 10 and server code 12 shows the dialog; equal codes
                // do not.
                if (serverVersion > currentVersion) {
                    activity.showUpdateDialog(currentVersionName, serverVersionName);
                }
                SharedPreferences.Editor editor = activity.preferences.edit();
                // The check time is stored in seconds, not milliseconds.
                long currentTime = System.currentTimeMillis() / 1000;
                editor.putLong("last_version_check", currentTime);
                editor.putString("online_version", serverVersionName);
                editor.putInt("online_version_code", serverVersion);
                editor.commit();
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
    }
}
