/*
 * Posted by SubscriptionCallback for a purchase that is not of type "subs", to resolve that plan
 * through resolveListener.
 */
package com.lorririo.lorririo;

class ProceedPaymentRunnable implements Runnable {
    final  SubscriptionCallback callback;
    ProceedPaymentRunnable(SubscriptionCallback callback){
        this.callback = callback;
    }
    @Override
    public void run() {
        callback.activity.billingClient.resolve(callback.plan,callback.activity.resolveListener);
    }
}
