/*
 * Selects the external plan: it unchecks the own plan and sets planMode to 3 or 4, depending on
 * the payer checkbox.
 */
package com.lorririo.lorririo;

import android.view.View;

class ExternalPlanClickListener implements View.OnClickListener {
    final PaymentActivity activity;
    ExternalPlanClickListener(PaymentActivity activity){
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.ownPlanCheck.setChecked(false);
        // Mode 3 means paying for someone else and 4 means paying for yourself; PayClickListener
        // maps these to the year SKUs.
        if(activity.payForOtherCheck.isChecked())
            activity.planMode = 3;
        else
            activity.planMode = 4;
    }
}
