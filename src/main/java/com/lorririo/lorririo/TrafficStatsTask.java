/*
 * Measures traffic by sampling AppPrefs' running byte totals on each scheduled run. The bytes
 * added since the previous run are the speed for that interval. Speed views are updated on the UI
 * thread only when a speed changed, and the totals are refreshed on every run.
 */
package com.lorririo.lorririo;

import android.support.v4.util.Pair;

import java.util.TimerTask;

class TrafficStatsTask extends TimerTask {
    /**
     * For example 512 gives ("512","B"), and 1536 gives exp 1, then ("1.5","KB") because 1536/1024
     * is 1.5; 1024 itself still counts as bytes.
     */
    private Pair formatBytes(int bytes) {
        if (bytes <= 1024) {
            return new Pair(String.format("%s", bytes), "B");
        }
        else {
            int exp = (int) (Math.log(bytes) / Math.log(1024));
            String unitPrefix = ("" + "KMGTPE".charAt(exp - 1));
            return new Pair(String.format("%.1f",bytes / Math.pow(1024d, exp)), unitPrefix + "B");
        }
    }

    /**
     * speeds[0] is the download value and speeds[1] the upload value, both in bytes per run,
     * labeled "/s"; this touches views, so it runs on the UI thread.
     */
    protected void updateSpeedText(Integer... speeds) {
        int downBytes = speeds[0];
        int upBytes = speeds[1];

        Pair down = formatBytes(downBytes);
        Pair up = formatBytes(upBytes);

        NewMainActivity.downloadRateText.setText((String) down.first);
        NewMainActivity.downloadRateUnitText.setText(down.second + "/s");

        NewMainActivity.downloadRateText.invalidate();

        NewMainActivity.uploadRateText.setText((String) up.first);
        NewMainActivity.uploadRateUnitText.setText(up.second + "/s");

        NewMainActivity.uploadRateText.invalidate();
    }

    /**
     * The baselines start at the totals when the task is built, so the first run measures only
     * what came after.
     */
    long lastTime = System.currentTimeMillis();
    long lastDown = AppPrefs.downloadedBytes;
    long lastUp = AppPrefs.uploadedBytes;
    int speedDown;
    int speedUp;
    int prevDown = 0;
    int prevUp = 0;

    final NewMainActivity activity;

    TrafficStatsTask(NewMainActivity activity) {
        this.activity = activity;
    }


    @Override
    public void run() {
        long bytesDown = AppPrefs.downloadedBytes - lastDown;
        long bytesUp = AppPrefs.uploadedBytes - lastUp;

        // While either total is still zero, or neither moved, both speeds are shown as zero; for
        // example lastDown 5000 and a total of 7000 give a download speed of 2000.
        if (AppPrefs.downloadedBytes == 0 || AppPrefs.uploadedBytes == 0 || (AppPrefs.downloadedBytes == lastDown && AppPrefs.uploadedBytes == lastUp)) {
            speedDown = 0;
            speedUp = 0;
        }
        else if (bytesDown == 0) {
            speedDown = 0;
            speedUp = (int)bytesUp;
        }
        else if (bytesUp == 0) {
            speedDown = (int)bytesDown;
            speedUp = 0;
        }
        else {
            speedDown = (int)bytesDown;
            speedUp = (int)bytesUp;
        }
        Integer[] speed = new Integer[]{speedDown, speedUp};

        // Comparing with the last posted pair skips UI work while the speed holds steady.
        if (speedDown != prevDown || speedUp != prevUp) {
            activity.runOnUiThread(new TrafficStatsUiRunnable(this, speed));
        }
        // Advanced by what was counted, so bytes added since the reads above count next time.
        lastDown += bytesDown;
        lastUp += bytesUp;

        prevDown = speedDown;
        prevUp = speedUp;

        // Posted on every run, even when the speeds did not change.
        activity.runOnUiThread(new TotalTrafficRunnable(this));
    }
}
