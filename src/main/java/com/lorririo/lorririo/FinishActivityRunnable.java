/*
 * Closes the payment activity; it is posted to the UI thread when the payment check fails.
 */
package com.lorririo.lorririo;

class FinishActivityRunnable implements Runnable {
    final PaymentCheckCallback parent;

    FinishActivityRunnable(PaymentCheckCallback parent) {
        this.parent = parent;
    }

    @Override
    public void run() {
        parent.activity.finish();
    }
}
