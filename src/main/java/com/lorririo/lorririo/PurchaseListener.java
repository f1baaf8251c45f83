/*
 * Receives the billing client's purchase result. A failure shows a toast. A purchase in state 0
 * opens the progress dialog and is passed to activatePlan, with 604800 when isYearlyPlan accepts
 * it and 2419200 otherwise. The whole result is ignored when billingClient is null.
 */
package com.lorririo.lorririo;

import android.widget.Toast;

import com.lorririo.exception.BillingResult;
import com.lorririo.exception.Purchase;
import com.lorririo.exception.PurchaseCallback;

class PurchaseListener implements PurchaseCallback {
    final PaymentActivity activity;
    PurchaseListener(PaymentActivity activity){
        this.activity = activity;
    }
    @Override
    public void onPurchase(BillingResult result, Purchase purchase) {
        // called when a purchase is made;
        if(activity.billingClient != null){
            // A failed result never reaches the state check, so purchase is not read in that case.
            if(result.isFailure()){
                Toast.makeText(activity,"Purchase failed",Toast.LENGTH_SHORT).show();
            }
            else{
                // A successful result in any state other than 0 does nothing further.
                if(purchase.getState() == 0)
                {

                    //item is successfully purchased, sync it with the server
                    activity.progressDialog.setMessage("Synchronizing your purchase with our servers....");
                    activity.progressDialog.show();

                    //first try to activate user
                    if(activity.isYearlyPlan(purchase)){
                        activity.activatePlan(604800,purchase);
                    }
                    else{
                        activity.activatePlan(2419200,purchase);
                    }
                }
            }
        }
    }
}
