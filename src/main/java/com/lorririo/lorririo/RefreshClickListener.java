/*
 * Refreshes the plans shown in the payment screen when its button is tapped.
 */
package com.lorririo.lorririo;

import android.view.View;

class RefreshClickListener implements View.OnClickListener {
    final PaymentActivity activity;
    RefreshClickListener(PaymentActivity activity){
        this.activity = activity;
    }
    @Override
    public void onClick(View v) {
        activity.refreshPlans();
    }
}
