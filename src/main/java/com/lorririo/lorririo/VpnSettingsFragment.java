/*
 * VPN settings screen built from material preferences. Most values are stored in the
 * SharedPreferences file named by the current profile index, while the restart duration and
 * hotspot-to-VPN preferences use the default shared preferences and so are not tied to a profile.
 * onCreate builds the profile storage module. onViewCreated wires the views, the text-input
 * dialog, a native ad and the hotspot listeners, and refresh points the screen at the current
 * profile again. The root-shell helpers here are used by the hotspot click listeners and their
 * commands.
 */
package com.lorririo.lorririo;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.preference.PreferenceManager;
import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.mopub.nativeads.MoPubNative;
import com.mopub.nativeads.MoPubStaticNativeAdRenderer;
import com.mopub.nativeads.ViewBinder;
import com.lorririo.fragments.BaseFragment;
import com.stericson.RootShell.RootShell;
import com.stericson.RootShell.exceptions.RootDeniedException;
import com.stericson.RootShell.execution.Command;
import com.yarolegovich.mp.MaterialCheckboxPreference;
import com.yarolegovich.mp.MaterialEditTextPreference;
import com.yarolegovich.mp.MaterialPreferenceScreen;
import com.yarolegovich.mp.MaterialStandardPreference;
import com.yarolegovich.mp.io.MaterialPreferences;
import com.yarolegovich.mp.io.SharedPreferenceStorageModule;

import java.io.IOException;
import java.lang.reflect.Method;
import java.util.concurrent.TimeoutException;

public class VpnSettingsFragment extends BaseFragment {

    public static int downloadType = 0;
    public static int uploadType = 1;

    /**
     * Also used as the log tag by FixHotspotFlushRouteCommand.
     */
    String title = "VPN Settings";

    @Override
    public String getTitle() {
        return title;
    }

    /**
     * Adds an rm command to the root shell, with the name inserted into the command text as given;
     * it returns once the command is added.
     */
    public void deleteFile(String fileName) {
        Command command = new Command(0, String.format("rm %s", fileName));
        runCommand(command);
    }

    /**
     * Adds "mv fileName newFileName" to the root shell as a MoveFileCommand and returns without
     * waiting for it.
     */
    void moveFile(String fileName, String newFileName) {
        MoveFileCommand command = new MoveFileCommand(this, 0, String.format("mv %s %s", fileName, newFileName));
        runCommand(command);
    }

    /**
     * Both are assigned in onViewCreated; refresh and the hotspot listeners use them afterwards.
     */
    MaterialCheckboxPreference hotspotToVpnPref;
    MaterialEditTextPreference restartDurationPref;

    @Override
    public void refresh() {
        // Nothing happens while the fragment is not attached to an activity.
        if(getActivity() == null)
            return;

        // Rebuilt so that a profile switch is picked up, since the file name is the current
        // profile index.
        dataStore = new SharedPreferenceStorageModule(getActivity().getSharedPreferences(AppPrefs.getCurrentProfileIndex(), Context.MODE_PRIVATE));
        screen.setStorageModule(dataStore);

        // Set again after the screen's module changes, keeping these two on the default
        // preferences shared by all profiles.
        hotspotToVpnPref.setStorageModule(new SharedPreferenceStorageModule(PreferenceManager.getDefaultSharedPreferences(getContext())));
        restartDurationPref.setStorageModule(new SharedPreferenceStorageModule(PreferenceManager.getDefaultSharedPreferences(getContext())));

        screen.invalidate();
    }

    private MaterialPreferenceScreen screen = null;

    /**
     * Adds cmd to the root shell; if the shell cannot be opened or root is denied, the error is
     * printed and the command is dropped.
     */
    void runCommand(Command cmd) {
        try {
            RootShell.getShell(true).add(cmd);
        } catch (IOException | TimeoutException | RootDeniedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Per-profile preferences, loaded in onViewCreated and reloaded by EditTextDialogPreference
     * each time its dialog opens.
     */
    SharedPreferences preferences = null;
    MoPubNative nativeAd = null;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Must run before getCurrentProfileIndex and the other AppPrefs reads below.
        AppPrefs.init(getContext());

        screen = (MaterialPreferenceScreen) getActivity().findViewById(R.id.vpn_screen);

        preferences = getActivity().getSharedPreferences(AppPrefs.getCurrentProfileIndex(), Context.MODE_PRIVATE);

        screen.setUserInputModule(new EditTextDialogPreference(this, getContext()));

        // dataStore comes from onCreate, which runs before onViewCreated.
        screen.setStorageModule(dataStore);

        MaterialStandardPreference configureHotspotPref = (MaterialStandardPreference) getActivity().findViewById(R.id.configure_hotspot);
        MaterialStandardPreference fixHotspotPref = (MaterialStandardPreference) getActivity().findViewById(R.id.fix_vpn_hotspot);

        restartDurationPref = (MaterialEditTextPreference) getActivity().findViewById(R.id.restart_duration);
        hotspotToVpnPref = (MaterialCheckboxPreference) getActivity().findViewById(R.id.hotspot_to_vpn);

        // Given after the screen's module, in the same order refresh uses.
        restartDurationPref.setStorageModule(new SharedPreferenceStorageModule(PreferenceManager.getDefaultSharedPreferences(getContext())));
        hotspotToVpnPref.setStorageModule(new SharedPreferenceStorageModule(PreferenceManager.getDefaultSharedPreferences(getContext())));

        hotspotToVpnPref.invalidate();
        restartDurationPref.invalidate();

        CardView nativeAdContainer = (CardView) getActivity().findViewById(R.id.native_ad_container);

        nativeAd = new MoPubNative(getActivity(), "YOUR_NATIVE_AD_UNIT_ID", new NativeAdLoadListener(this, nativeAdContainer));

        ViewBinder adViewBinder = new ViewBinder.Builder(R.layout.fragment_general_settings)
                .iconImageId(R.id.native_ad_icon_image_vpn)
                .mainImageId(R.id.native_ad_main_image_vpn)
                .textId(R.id.native_ad_text_vpn)
                .titleId(R.id.native_ad_title_vpn)
                .callToActionId(R.id.native_ad_call_to_action_vpn)
                .build();
        MoPubStaticNativeAdRenderer adRenderer = new MoPubStaticNativeAdRenderer(adViewBinder);

        nativeAd.registerAdRenderer(adRenderer);

        // The native ad is only requested when hasVpnAccess is false.
        if(!AppPrefs.hasVpnAccess())
            nativeAd.makeRequest();

        SharedPreferences defaultPreferences = PreferenceManager.getDefaultSharedPreferences(getContext());

        // While AppPrefs reports no interface, the option is disabled; HotspotSetupClickListener
        // enables it after storing one.
        if(AppPrefs.getInterface().isEmpty()) {
            hotspotToVpnPref.setEnabled(false);
        }

        // The setup listener writes to the default preferences, like the two preferences above.
        configureHotspotPref.setOnClickListener(new HotspotSetupClickListener(this, defaultPreferences));
        fixHotspotPref.setOnClickListener(new FixHotspotClickListener(this));
    }

    final void showToast(String message) {
        Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Static, and called from FixHotspotClickListener and FixHotspotFlushRouteCommand without a
     * fragment instance; an IOException is only printed.
     */
    static void closeShell() {
        try {
            RootShell.closeShell(true);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Storage module for the current profile's preferences, built in onCreate and rebuilt by
     * refresh.
     */
    SharedPreferenceStorageModule dataStore = null;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_vpn_settings, container, false);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Initialised before the profile index is read below.
        AppPrefs.init(getContext());

        dataStore = new SharedPreferenceStorageModule(getActivity().getSharedPreferences(AppPrefs.getCurrentProfileIndex(), Context.MODE_PRIVATE));
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Saving and restoring go through the library's global storage module, not dataStore.
        MaterialPreferences.getStorageModule(getContext()).onSaveInstanceState(outState);
    }

    @Override
    public void onDestroy() {
        nativeAd.destroy();

        super.onDestroy();
    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);

        MaterialPreferences.getStorageModule(getContext()).onRestoreInstanceState(savedInstanceState);
    }

    /**
     * Returns false on any failure, including a missing method or a null result, because every
     * Throwable is caught.
     */
    public static boolean isHotspotEnabled(Context context) {
        boolean enabled = false;

        WifiManager manager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);

        try {
            // isWifiApEnabled is hidden from the public API, so it is called by reflection
            Method method = manager.getClass().getDeclaredMethod("isWifiApEnabled");
            method.setAccessible(true);
            enabled = (Boolean) method.invoke(manager);
        }
        catch (Throwable e) {
        }

        return enabled;
    }
}
