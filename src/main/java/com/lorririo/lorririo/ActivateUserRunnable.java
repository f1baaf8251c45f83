/*
 * Run on the UI thread by UserExistsCallback once the server says the user exists; it resolves
 * that callback's purchase through resolveListener.
 */
package com.lorririo.lorririo;

class ActivateUserRunnable implements Runnable {
    final UserExistsCallback callback;
    ActivateUserRunnable(UserExistsCallback callback){
        this.callback = callback;
    }
    @Override
    public void run() {
        callback.activity.billingClient.resolve(callback.plan,callback.activity.resolveListener);
    }
}
