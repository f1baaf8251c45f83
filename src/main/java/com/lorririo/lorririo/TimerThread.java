/*
 * Ticks the main screen's countdown about once a second by posting a tick to the UI thread unless
 * paused, and stops when asked to or when interrupted.
 */
package com.lorririo.lorririo;

import android.util.Log;

class TimerThread extends Thread {
    /**
     * volatile so a stop request from another thread is seen on the next loop pass; after that the
     * thread exits within about a second.
     */
    volatile boolean stopRequested;
    boolean paused;
    int remainingSeconds;
    NewMainActivity activity;

    @Override
    public void run() {
        while (!(stopRequested)) {
            try {
                Thread.sleep(1000);
                if (!paused) {
                    activity.runOnUiThread(new TimerTickRunnable(this));
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
                NewMainActivity.statusText.clearComposingText();
                break;
            }
        }
        Log.i("NewMainActivity", "stopped timer thread");
    }
}
