/*
 * Carries a speed pair onto the UI thread and hands it to TrafficStatsTask.updateSpeedText.
 */
package com.lorririo.lorririo;

class TrafficStatsUiRunnable implements Runnable {
    final TrafficStatsTask task;
    final Integer[] speeds;

    TrafficStatsUiRunnable(TrafficStatsTask task, Integer[] speeds) {
        this.task = task;
        this.speeds = speeds;
    }

    @Override
    public void run() {
        task.updateSpeedText(speeds);
    }
}
