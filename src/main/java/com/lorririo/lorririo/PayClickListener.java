/*
 * Starts a purchase when the pay button is tapped. The checks run in order: payment must be
 * enabled, and when paying for someone else the typed email must match Patterns.EMAIL_ADDRESS.
 * Then planMode picks the SKU and the billing call. Modes 1 and 3 use subscribeFor with the typed
 * email, and modes 2 and 4 use subscribe with the activity's own email.
 */
package com.lorririo.lorririo;

import android.util.Patterns;
import android.view.View;
import android.widget.Toast;

class PayClickListener implements View.OnClickListener {
    final PaymentActivity activity;
    PayClickListener(PaymentActivity activity){
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // When paymentActive is false, neither the email nor the plan is checked.
        if(!PaymentActivity.paymentActive) Toast.makeText(activity,"Payment is currently disabled",Toast.LENGTH_SHORT).show();
        else if(activity.payForOtherCheck.isChecked()
                && (activity.emailInput.getText().toString().isEmpty() || !Patterns.EMAIL_ADDRESS.matcher(activity.emailInput.getText()).matches())) activity.emailInput.setError("please provide a valid email address");
        else {
            // For example, planMode 3 buys otherYearSku for the email in emailInput. Any mode
            // outside 1 to 4 starts no purchase and shows nothing.
            switch (PaymentActivity.planMode){
                case 1:
                        activity.billingClient.subscribeFor(activity, activity.otherMonthSku, 500,
                                activity.developerPayload,activity.emailInput.getText().toString());
                        break;
                case 2:
                        activity.billingClient.subscribe(activity, activity.ownMonthSku, 500,
                                activity.developerPayload,activity.email);
                        break;
                case 3:
                        activity.billingClient.subscribeFor(activity, activity.otherYearSku, 500,
                                activity.developerPayload,activity.emailInput.getText().toString());
                        break;
                case 4:
                        activity.billingClient.subscribe(activity, activity.ownYearSku, 500,
                                activity.developerPayload,activity.email);
                        break;
                default:
                        break;
            }
        }
    }
}
