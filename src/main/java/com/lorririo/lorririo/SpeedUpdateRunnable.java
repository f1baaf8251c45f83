package com.lorririo.lorririo;

/**
 * Runnable that shows the computed speeds on the UI thread
 */
class SpeedUpdateRunnable implements Runnable {
    final TrafficUpdateTask task;
    final Integer[] speeds;

    /**
     * Holds the speeds as download first, then upload, the order updateSpeedLabels reads them.
     */
    SpeedUpdateRunnable(TrafficUpdateTask task, Integer[] speedValues) {
        this.task = task;
        this.speeds = speedValues;
    }

    @Override
    public void run() {
        task.updateSpeedLabels(speeds);
    }
}
