/*
 * Selects the own plan: it unchecks the external plan and sets planMode to 1 when paying for
 * someone else, or 2 otherwise.
 */
package com.lorririo.lorririo;

import android.view.View;

class OwnPlanClickListener implements View.OnClickListener {
    final PaymentActivity activity;
    OwnPlanClickListener(PaymentActivity activity){
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.externalPlanCheck.setChecked(false);
        // This follows the same checkbox split as ExternalPlanClickListener, which uses 3 and 4
        // for the other plan.
        if(activity.payForOtherCheck.isChecked())
           activity.planMode = 1;
        else
            activity.planMode = 2;

    }
}
