/*
 * Shows the running upload and download totals in the main screen's text views, whenever those
 * views exist.
 */
package com.lorririo.lorririo;

class TotalTrafficRunnable implements Runnable {
    final TrafficStatsTask task;

    TotalTrafficRunnable(TrafficStatsTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        // The views are static and may be null, for example when the main screen has no views, so
        // each one is checked on its own.
        if (NewMainActivity.uploadText != null) {
            NewMainActivity.uploadText.setText(NewMainActivity.formatByteCount(AppPrefs.uploadedBytes));
        }
        if (NewMainActivity.downloadText != null) {
            NewMainActivity.downloadText.setText(NewMainActivity.formatByteCount(AppPrefs.downloadedBytes));
        }
    }
}
