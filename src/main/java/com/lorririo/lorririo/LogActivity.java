/*
 * Shows log lines and traffic totals, which LogBroadcastReceiver feeds while the screen is in
 * front, and shows an interstitial ad over it. The receiver is registered in onResume and removed
 * in onPause, so broadcasts sent while the screen is hidden never reach it. The ad is loaded on
 * create and released on destroy.
 */
package com.lorririo.lorririo;

import android.app.Activity;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.TextView;

import com.mopub.mobileads.MoPubInterstitial;

/**
 * The log screen: the log messages, newest first, and the bytes downloaded and uploaded, from
 * the broadcasts received while it is shown. Asks for an interstitial when opened.
 */
public class LogActivity extends Activity {
    TextView logText;
    TextView downloadedText;
    TextView uploadedText;
    long downloadedBytes = 0;
    long uploadedBytes = 0;
    /**
     * Keeps one receiver instance so the same object can be registered and unregistered on each
     * resume and pause.
     */
    final LogBroadcastReceiver logReceiver = new LogBroadcastReceiver(this);
    private MoPubInterstitial interstitial;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_log);
        logText = (TextView) findViewById(R.id.log_text);
        downloadedText = (TextView) findViewById(R.id.downloaded_text);
        uploadedText = (TextView) findViewById(R.id.uploaded_text);

        // The listener gets the activity, so the ad's events can act on this screen.
        interstitial = new MoPubInterstitial(this, "YOUR_INTERSTITIAL_AD_UNIT_ID");
        interstitial.setInterstitialAdListener(new LogInterstitialListener(this));
        interstitial.load();
    }

    @Override
    protected void onResume() {
        super.onResume();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.lorririo.lorririo.LOG");
        filter.addAction("com.lorririo.lorririo.DOWNLOAD");
        filter.addAction("com.lorririo.lorririo.UPLOAD");
        // The three actions match what the receiver handles: a log line, a download count and an
        // upload count.
        LocalBroadcastManager.getInstance(this).registerReceiver(logReceiver, filter);
    }

    @Override
    protected void onPause() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(logReceiver);
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        interstitial.destroy();
        super.onDestroy();
    }

    /**
     * Uses the same byte formatting as the toolbar screen, so both screens show sizes in the same
     * way.
     */
    String formatBytes(long bytes) {
        return ToolbarActivity.formatByteCount(bytes);
    }
}
