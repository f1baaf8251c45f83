/*
 * Closes the payment screen's progress dialog and shows a short message; it is posted to the UI
 * thread.
 */
package com.lorririo.lorririo;

import android.widget.Toast;

class ToastRunnable implements Runnable {

    final PaymentActivity activity;
    final String message;

    ToastRunnable(PaymentActivity activity, String message) {
        this.activity = activity;
        this.message = message;
    }

    @Override
    public void run() {
        activity.progressDialog.dismiss();
        Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
    }
}
