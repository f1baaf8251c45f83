/*
 * Runs on the UI thread to show the total uploaded and downloaded byte counts in the activity's
 * counter views.
 */
package com.lorririo.lorririo;

/**
 * Runnable that refreshes the transferred byte counters
 */
class TextRefreshRunnable implements Runnable {
    final TrafficUpdateTask task;

    TextRefreshRunnable(TrafficUpdateTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        // Each view is null-checked on its own, so a missing view skips only its own counter.
        if (task.activity.uploadCountView != null) {
            task.activity.uploadCountView.setText(ToolbarActivity.formatByteCount(AppPrefs.uploadedBytes));
        }

        if (task.activity.downloadCountView != null) {
            task.activity.downloadCountView.setText(ToolbarActivity.formatByteCount(AppPrefs.downloadedBytes));
        }
    }
}
