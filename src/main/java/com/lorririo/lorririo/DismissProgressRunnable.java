/*
 * Posted to the UI thread by SubscriptionCallback when the payment request fails, to close the
 * progress dialog.
 */
package com.lorririo.lorririo;

class DismissProgressRunnable implements Runnable {
    final SubscriptionCallback callback;
    DismissProgressRunnable(SubscriptionCallback callback){
        this.callback = callback;
    }
    @Override
    public void run() {
        callback.activity.progressDialog.dismiss();
    }
}
