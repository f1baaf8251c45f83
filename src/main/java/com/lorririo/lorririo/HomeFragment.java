/*
 * Home screen that shows the app version, a banner ad when the user lacks VPN access, and a log
 * view fed by HomeLogReceiver. The receiver is registered with the local broadcast manager in
 * onCreate and unregistered in onDestroy. The ad and the log view are looked up from the activity
 * in onViewCreated, which must run before onDestroy uses the ad.
 */
package com.lorririo.lorririo;

import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mopub.mobileads.MoPubView;
import com.lorririo.fragments.BaseFragment;

public class HomeFragment extends BaseFragment {

    @Override
    public String getTitle() {
        return "Home";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_home, container, false);
    }

    MoPubView bannerAd = null;
    TextView logView = null;

    /**
     * Replaced by registerLogReceiver; the instance registered there is the one onDestroy
     * unregisters.
     */
    HomeLogReceiver logReceiver = new HomeLogReceiver(this);

    public void registerLogReceiver() {

        // A fresh receiver each time, kept in the field so that unregistering uses the same
        // object.
        logReceiver = new HomeLogReceiver(this);

        LocalBroadcastManager manager = LocalBroadcastManager.getInstance(getContext());

        IntentFilter intentFilter = new IntentFilter();
        // Only the LOG action is delivered to this receiver.
        intentFilter.addAction("com.lorririo.lorririo.LOG");

        manager.registerReceiver(logReceiver, intentFilter);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        registerLogReceiver();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Initialised before hasVpnAccess is read below.
        AppPrefs.init(getContext());

        bannerAd = (MoPubView) getActivity().findViewById(R.id.banner_ad_home);
        bannerAd.setAdUnitId("YOUR_BANNER_AD_UNIT_ID");

        // The banner is only requested when hasVpnAccess is false.
        if(!AppPrefs.hasVpnAccess())
            bannerAd.loadAd();

        logView = (TextView) getActivity().findViewById(R.id.log_messages);

        // Stays empty if the package lookup fails, so the label then ends with "ver " and no
        // number.
        String appVersionName = "";

        try {
            PackageInfo pInfo = getContext().getPackageManager().getPackageInfo(getContext().getPackageName(), 0);
            appVersionName = pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        logView.setText(String.format("Netloop VPN ver %s", appVersionName));
    }

    @Override
    public void onDestroy() {
        bannerAd.destroy();
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(logReceiver);

        super.onDestroy();
    }
}
