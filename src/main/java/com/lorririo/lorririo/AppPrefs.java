package com.lorririo.lorririo;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.provider.Settings;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Static holder of the app's settings: the default preferences and the current profile's
 * preferences (the file named by "current_profile", which both profile choosers write), loaded by
 * init, and the traffic counters shared by the service and the screens.
 */
public class AppPrefs {

    // default preferences: the profile spinner's keys
    public static final String profileDataKey = "profile_data";
    public static final String selectedProfileIndexKey = "selected_profile_index";
    public static final String selectedProfileNameKey = "selected_profile_name";
    // default preferences: the current profile's index, and the settings screens' profile names
    public static final String currentProfileKey = "current_profile";
    // default preferences: device settings of the VPN settings tab, the update dialog, the API host
    public static final String linkHotspotToVpnKey = "pref_link_hotspot_to_vpn";
    public static final String interfaceRestartDurationKey = "pref_interface_restart_duration";
    public static final String stopShowingUpdateKey = "stop_showing_update";
    public static final String apiHostKey = "api_host";
    // current profile: the main screen's checkboxes
    public static final String enableProxyKey = "pref_enable_proxy_key";
    public static final String enableInjectionKey = "pref_enable_injection_key";
    // current profile: the connection tab's settings
    static final String proxyHostKey = "pref_proxy_host";
    static final String proxyPortKey = "pref_proxy_port";
    static final String useTcpKey = "pref_use_tcp";
    static final String useDnsKey = "pref_use_dns";
    static final String serverConnectTimeoutKey = "pref_server_connect_timeout";
    static final String autoConnectVpnKey = "pref_auto_connect_vpn";
    static final String disconnectNotificationKey = "pref_disconnect_notification";
    static final String safeModeKey = "pref_safe_mode";

    /** Request code that onActivityResult treats as "VPN permission granted". */
    public static int vpnPermissionRequestCode = 0;
    /**
     * Traffic totals shared by the service and the screens. Being static, they last as long as the
     * process.
     */
    public static long downloadedBytes = 0;
    public static long uploadedBytes = 0;

    /**
     * Null until init runs, so every getter below needs init to have been called first.
     */
    private static SharedPreferences defaultPreferences = null;
    private static SharedPreferences profilePreferences = null;
    private static String apiHost = "";

    public static void init(Context context) {
        defaultPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        // On first run, seeds the list with the spinner's add row at index 0 and "Profile 1" at
        // index 1, and makes 1 the current profile.
        if (defaultPreferences.getString("profiles", "").isEmpty())
            defaultPreferences.edit().putString("profiles", "[\"" + ProfileSpinner.addProfileRow + "\",\"Profile 1\"]")
                    .putString(currentProfileKey, getCurrentProfileIndex()).commit();
        // Loaded after the seeding, so the index read here matches the one just stored.
        profilePreferences = context.getSharedPreferences(getCurrentProfileIndex(), Context.MODE_PRIVATE);
        // Read only once, here, so a later change to "api_host" takes effect on the next init.
        apiHost = defaultPreferences.getString(apiHostKey, "");
    }

    /** The host for the API addresses the code names: the "api_host" setting, or the given one. */
    public static String getApiHost(String givenHost) {
        // An empty setting means none is set, so the caller's host is used.
        return apiHost.isEmpty() ? givenHost : apiHost;
    }

    public static String getCurrentProfileIndex() {
        // Kept as a string because it is also a preferences file name. "1" matches the seeded
        // first profile.
        return defaultPreferences.getString(currentProfileKey, "1");
    }

    /** The current profile's name in the profile list. */
    public static String getCurrentProfileName() {
        try {
            // Position 0 holds the add row, so "1" names the first real profile. An index past the
            // list's end throws JSONException and gives an empty name.
            return new JSONArray(defaultPreferences.getString("profiles", "[]")).getString(Integer.parseInt(getCurrentProfileIndex()));
        } catch (JSONException e) {
            return "";
        }
    }

    /** Status 3 is an active subscription and gives VPN access; 1 and 2 take it away. */
    public static void applyAccessMode(int status) {
        // Any other status, such as 0, leaves the stored access unchanged.
        if (status == 3)
            defaultPreferences.edit().putBoolean("access_vpn", true).commit();
        else if (status == 1 || status == 2)
            defaultPreferences.edit().putBoolean("access_vpn", false).commit();
    }

    public static boolean hasVpnAccess() {
        // False until a status of 3 has been applied.
        return defaultPreferences.getBoolean("access_vpn", false);
    }

    public static void setAlreadyMoved(boolean moved) {
        defaultPreferences.edit().putBoolean("already_moved", moved).commit();
    }

    public static String getInterface() {
        return defaultPreferences.getString("interface", "");
    }

    public static boolean isLinkHotspotToVpn() {
        return defaultPreferences.getBoolean(linkHotspotToVpnKey, false);
    }

    /** Seconds the VPN interface stays down when it is restarted. */
    public static int getInterfaceRestartDuration() {
        // The setting is stored as text, hence the parse; text that is not a number throws
        // NumberFormatException.
        return Integer.parseInt(defaultPreferences.getString(interfaceRestartDurationKey, "3"));
    }

    public static int getMtu() {
        // The VPN interface's packet size in bytes, 1400 when the profile sets none.
        return Integer.parseInt(profilePreferences.getString("pref_mtu", "1400"));
    }

    public static boolean isProxyEnabled() {
        return profilePreferences.getBoolean(enableProxyKey, false);
    }

    public static boolean isInjectionEnabled() {
        return profilePreferences.getBoolean(enableInjectionKey, false);
    }

    public static boolean isInjectionActive() {
        // Same as isInjectionEnabled; no other condition is checked.
        return isInjectionEnabled();
    }

    public static String getProxyHost() {
        return profilePreferences.getString(proxyHostKey, "");
    }

    public static int getProxyPort() {
        // Parsed from text, with 8080 used when the profile sets none.
        return Integer.parseInt(profilePreferences.getString(proxyPortKey, "8080"));
    }

    /** The default protocol is UDP; the connection tab's "use TCP" turns it off. */
    public static boolean usesDefaultProtocol() {
        return !profilePreferences.getBoolean(useTcpKey, false);
    }

    public static boolean isUseDns() {
        // DNS is on by default for a new profile.
        return profilePreferences.getBoolean(useDnsKey, true);
    }

    /** Seconds to wait for the VPN server's answer. */
    public static int getServerConnectTimeout() {
        // Example: the default "10" gives a 10-second wait.
        return Integer.parseInt(profilePreferences.getString(serverConnectTimeoutKey, "10"));
    }

    public static boolean isAutoConnectVpn() {
        return profilePreferences.getBoolean(autoConnectVpnKey, false);
    }

    /** 0 silent, 1 sound, 2 vibration, 3 both. */
    public static int getDisconnectNotificationType() {
        return Integer.parseInt(profilePreferences.getString(disconnectNotificationKey, "0"));
    }

    public static int getSafeMode() {
        // The checkbox is on by default, so a new profile runs in defaultMode; unchecking it
        // selects activeMode.
        return profilePreferences.getBoolean(safeModeKey, true) ? SettingsActivity.defaultMode : SettingsActivity.activeMode;
    }

    /** The service mode of the settings list: "0" local server, "1" VPN. */
    public static int getCurrentService() {
        // Defaults to 1, which is the VPN mode.
        return Integer.parseInt(profilePreferences.getString("pref_current_service", "1"));
    }

    /** The server chosen in the connection tab's server spinner. */
    public static String getVpnServer() {
        // The value the server spinner stores, empty until a server has been selected.
        return profilePreferences.getString("selected_server_value", "");
    }

    public static String getAndroidId(Context context) {
        // Sent as the device id in the API's user status request.
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /** SHA-1 of the installed package file, in hex; empty when the file cannot be read. */
    public static String getApkChecksum(Context context) {
        StringBuilder checksum = new StringBuilder();
        // This is the installed APK's path, and try-with-resources closes the stream on every
        // exit.
        try (InputStream input = new FileInputStream(context.getPackageCodePath())) {
            MessageDigest digest = MessageDigest.getInstance("SHA-1");
            byte[] buffer = new byte[8192];
            int read;
            // With a non-empty buffer read never returns 0, only -1 at the end, so this reads the
            // whole file.
            while ((read = input.read(buffer)) > 0)
                digest.update(buffer, 0, read);
            // Each byte becomes two lowercase hex digits, so the result is 40 characters.
            for (byte b : digest.digest())
                checksum.append(String.format("%02x", b));
        } catch (IOException | NoSuchAlgorithmException e) {
            e.printStackTrace();
            // Callers get an empty string rather than an exception.
            return "";
        }
        return checksum.toString();
    }
}
