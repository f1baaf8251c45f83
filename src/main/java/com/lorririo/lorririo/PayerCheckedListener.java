/*
 * Reacts to the "pay for someone else" checkbox. It shows or hides the email field, changes the
 * pay button text and moves planMode to the matching own or other mode. It then fills both price
 * views from the inventory's SKU details for the chosen payer.
 */
package com.lorririo.lorririo;

import android.view.View;
import android.widget.CompoundButton;

class PayerCheckedListener implements CompoundButton.OnCheckedChangeListener {
    final PaymentActivity activity;
    PayerCheckedListener(PaymentActivity activity){
        this.activity = activity;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if(isChecked){
            activity.emailInput.setVisibility(View.VISIBLE);
            activity.payButton.setText("Pay for Someone else");
           // Only a year mode carries over: 4 becomes 3, and any other value, 0 included, becomes
           // the month mode 1.
           if(PaymentActivity.planMode == 4) PaymentActivity.planMode = 3;
           else PaymentActivity.planMode = 1;

            // Prices come from the other-payer SKUs here, and from the own SKUs in the unchecked
            // branch.
            activity.yearPriceView.setText(activity.inventory.getSkuDetails(activity.otherYearSku).getPrice());
            activity.monthPriceView.setText(activity.inventory.getSkuDetails(activity.otherMonthSku).getPrice());
        }
        else {
            activity.emailInput.setVisibility(View.GONE);
            activity.payButton.setText("Pay for yourself");
            // When unchecked, 3 becomes 4 and every other value becomes 2.
            if(PaymentActivity.planMode == 3) PaymentActivity.planMode = 4;
            else PaymentActivity.planMode = 2;

            activity.yearPriceView.setText(activity.inventory.getSkuDetails(activity.ownYearSku).getPrice());
            activity.monthPriceView.setText(activity.inventory.getSkuDetails(activity.ownMonthSku).getPrice());
        }
    }
}
