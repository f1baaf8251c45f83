/*
 * Replaces the two-digit countdown at the end of the status text with the next value, and it is
 * run on the UI thread by TimerThread.
 */
package com.lorririo.lorririo;

class TimerTickRunnable implements Runnable {
    final TimerThread timer;

    TimerTickRunnable(TimerThread timer) {
        this.timer = timer;
    }

    @Override
    public void run() {
        int length = NewMainActivity.statusText.getEditableText().length();
        // The status text has to end with the two digits and hold at least two characters, or the
        // delete start goes negative.
        NewMainActivity.statusText.getEditableText().delete(length - 2, length);
        // The count stops at zero; for example 01 becomes 00 and then stays 00.
        if (timer.remainingSeconds != 0) {
            timer.remainingSeconds--;
        }
        NewMainActivity.statusText.getEditableText().append(timer.activity.formatTwoDigits(timer.remainingSeconds));
    }
}
