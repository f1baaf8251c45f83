package com.lorririo.lorririo;

import android.support.v4.util.Pair;

import java.util.TimerTask;

class TrafficStatsTask extends TimerTask {
    private Pair formatBytes(int bytes) {
        if (bytes <= 1024) {
            return new Pair(String.format("%s", bytes), "B");
        }
        else {
            int exp = (int) (Math.log(bytes) / Math.log(1024));
            String pre = ("" + "KMGTPE".charAt(exp - 1));
            return new Pair(String.format("%.1f",(double)bytes / Math.pow(1024d, exp)), pre + "B");
        }
    }

    protected void updateSpeedText(Integer... speed) {
        int downBytes = speed[0];
        int upBytes = speed[1];

        Pair down = formatBytes(downBytes);
        Pair up = formatBytes(upBytes);

        NewMainActivity.proxyText.setText((String) down.first);
        NewMainActivity.connectionsText.setText(down.second + "/s");

        NewMainActivity.proxyText.invalidate();

        NewMainActivity.addressText.setText((String) up.first);
        NewMainActivity.trafficText.setText(up.second + "/s");

        NewMainActivity.addressText.invalidate();
    }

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

        if (speedDown != prevDown || speedUp != prevUp) {
            activity.runOnUiThread(new TrafficStatsUiRunnable(this, speed));
        }
        // Advanced by what was counted, so bytes added since the reads above count next time.
        lastDown += bytesDown;
        lastUp += bytesUp;

        prevDown = speedDown;
        prevUp = speedUp;

        activity.runOnUiThread(new TotalTrafficRunnable(this));
    }
}
