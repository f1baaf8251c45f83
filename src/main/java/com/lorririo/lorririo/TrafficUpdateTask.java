/*
 * Timer task that, on each run, turns the growth of the global byte counters since the previous
 * run into download and upload speeds. New speeds go to the UI thread through SpeedUpdateRunnable
 * only when they differ from the last ones. The byte totals are refreshed through
 * TextRefreshRunnable on every run. Fields keep the last counter values and speeds between runs.
 */
package com.lorririo.lorririo;

import android.support.v4.util.Pair;

import java.util.TimerTask;

/**
 * Timer task that computes traffic speeds and updates the UI
 */
class TrafficUpdateTask extends TimerTask {
    final ToolbarActivity activity;
    int uploadSpeed;
    int downloadSpeed;
    long startTime;
    /**
     * Counter values at the previous run, seeded from AppPrefs in the constructor so the first run
     * measures only new traffic.
     */
    long lastReceived;
    long lastSent;
    int lastUploadSpeed;
    int lastDownloadSpeed;

    TrafficUpdateTask(ToolbarActivity activity) {
        super();
        startTime = System.currentTimeMillis();
        lastReceived = AppPrefs.downloadedBytes;
        lastSent = AppPrefs.uploadedBytes;
        lastDownloadSpeed = 0;
        lastUploadSpeed = 0;
        this.activity = activity;
    }

    /**
     * Expects the download speed first and the upload speed second, in the order run builds them.
     */
    protected void updateSpeedLabels(Integer... speeds) {
        int downSpeed = speeds[0];
        int upSpeed = speeds[1];
        final Pair<String, String> downSpeedDescription = activity.formatSizePair(downSpeed);
        final Pair<String, String> upSpeedDescription = activity.formatSizePair(upSpeed);
        activity.downloadSpeedView.setText(downSpeedDescription.first + downSpeedDescription.second + "/s");
        activity.downloadSpeedView.invalidate();
        activity.uploadSpeedView.setText(upSpeedDescription.first + upSpeedDescription.second + "/s");
        activity.uploadSpeedView.invalidate();
    }

    @Override
    public void run() {
        long receivedDiff = AppPrefs.downloadedBytes - lastReceived;
        long sentDiff = AppPrefs.uploadedBytes - lastSent;
        // A zero total on either counter, or no change in both, gives zero for both speeds.
        if (!(AppPrefs.downloadedBytes == 0L || AppPrefs.uploadedBytes == 0L || (AppPrefs.downloadedBytes == lastReceived && AppPrefs.uploadedBytes == lastSent))) {
            // Speed is the number of bytes counted since the last run: 3000 new bytes received and
            // none sent gives download 3000 and upload 0.
            if (receivedDiff == 0L) {
                downloadSpeed = 0;
                uploadSpeed = (int) sentDiff;
            } else if (sentDiff == 0L) {
                downloadSpeed = (int) receivedDiff;
                uploadSpeed = 0;
            } else {
                downloadSpeed = (int) receivedDiff;
                uploadSpeed = (int) sentDiff;
            }
        } else {
            downloadSpeed = 0;
            uploadSpeed = 0;
        }
        Integer downloadSpeedInt = downloadSpeed;
        Integer uploadSpeedInt = uploadSpeed;
        Integer[] speeds = {downloadSpeedInt, uploadSpeedInt};
        // Unchanged speeds are not posted again.
        if (!(downloadSpeed == lastDownloadSpeed && uploadSpeed == lastUploadSpeed)) {
            activity.runOnUiThread(new SpeedUpdateRunnable(this, speeds));
        }
        // Advanced by what was counted, so bytes added since the reads above count next time.
        lastReceived += receivedDiff;
        lastSent += sentDiff;
        lastDownloadSpeed = downloadSpeed;
        lastUploadSpeed = uploadSpeed;
        activity.runOnUiThread(new TextRefreshRunnable(this));
    }
}
