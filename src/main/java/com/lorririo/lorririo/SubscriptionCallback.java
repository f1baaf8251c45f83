/*
 * Handles the server's reply after a payment is sent. A network failure posts
 * DismissProgressRunnable. Status 400 and any other code except 200 each show an error message. On
 * 200, a "subs" purchase turns on the "remove_ad" and "access_vpn" flags. Any other item type is
 * resolved through ProceedPaymentRunnable on the UI thread.
 */
package com.lorririo.lorririo;

import android.util.Log;

import com.lorririo.exception.Purchase;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;

class SubscriptionCallback implements Callback{
    final PaymentActivity activity;
    final Purchase plan;
    SubscriptionCallback(PaymentActivity activity, Purchase plan){
        this.activity = activity;
        this.plan = plan;
    }
    @Override
    public void onFailure(Request request, IOException e) {
        Log.i("Payment","Payment failed ");
        e.printStackTrace();
        activity.runOnUiThread(new DismissProgressRunnable(this));
    }

    @Override
    public void onResponse(Response response) {
        // called when the server responds to the payment request
        if(response.code() == 400) activity.showMessage("Please pay for a plan through a valid method");
        else if(response.code() != 200){
            // For example, a 500 reply lands here, while 400 has its own message above.
            activity.showMessage("Remote Server error");
        }
        else{
            // Only the exact item type "subs" is treated as a subscription; every other type is
            // resolved as a one-time item.
            if(plan.getItemType().equals("subs")){
                activity.saveFlag("remove_ad",true);
                activity.saveFlag("access_vpn",true);
                activity.showMessage("Subscription Successful");
            }
            else{
                //in case this is an in-app product, resolve the purchase
                activity.runOnUiThread(new ProceedPaymentRunnable(this));}
        }
    }
}
