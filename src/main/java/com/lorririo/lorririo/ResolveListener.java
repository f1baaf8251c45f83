/*
 * Receives the billing client's resolve result. It always posts the dialog dismissal first. When
 * billingClient is set, it reports failure with a toast, or success with a message. That message
 * names the typed email when emailInput is not empty.
 */
package com.lorririo.lorririo;

import com.lorririo.exception.BillingResult;
import com.lorririo.exception.Purchase;
import com.lorririo.exception.ResolveCallback;

class ResolveListener implements ResolveCallback {
    final PaymentActivity activity;
    ResolveListener(PaymentActivity activity){
        this.activity = activity;
    }
    @Override
    public void onResolve(Purchase purchase, BillingResult result) {
        // called when a purchase is resolved
        activity.runOnUiThread (new DismissResolveRunnable(this));
        if(activity.billingClient != null){
            if(!result.isSuccess()){
                activity.runOnUiThread(new ResolveFailedToast(this));
            }
            else{
                //confirm that the item has been resolved
                String msg;
                // An empty email field means the purchase was for the user, so only a generic
                // success message is shown.
                if(activity.emailInput.getText().toString().isEmpty()){
                     activity.showMessage("Resolve is successful");
                }
                else{
                     msg = String.format("You have successfully paid for %s",activity.emailInput.getText().toString());
                    activity.runOnUiThread( new ResolveSuccessToast(this,msg) );
                }

            }
        }
    }
}
