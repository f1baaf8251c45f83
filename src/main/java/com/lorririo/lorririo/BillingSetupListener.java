/*
 * Starts the billing flow once setup reports back: a failed setup closes the payment screen, and a
 * successful one asks for the four subscription SKUs. The results are handed on to
 * InventoryListener.
 */
package com.lorririo.lorririo;

import android.widget.Toast;

import java.util.ArrayList;

import com.lorririo.exception.BillingResult;
import com.lorririo.exception.OnBillingSetupListener;

class BillingSetupListener implements OnBillingSetupListener {
    final PaymentActivity activity;

    BillingSetupListener(PaymentActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSetupFinished(BillingResult result) {
        // A failed setup leaves no billing to offer, so the screen shows why and closes.
        if (!result.isSuccess()) {
            Toast.makeText(activity, "setting up In-app billing failed: " + result, Toast.LENGTH_SHORT).show();
            activity.finish();
        }
        else if (activity.billingClient == null) return;
        else {
            // The same four SKUs are read back by InventoryListener, which looks up prices for the
            // two "other" ones.
            ArrayList<String> moreSkus = new ArrayList<>();
            moreSkus.add(activity.ownMonthSku);
            moreSkus.add(activity.ownYearSku);
            moreSkus.add(activity.otherYearSku);
            moreSkus.add(activity.otherMonthSku);
            // Passing this listener lets InventoryListener reach the activity through its parent
            // field.
            activity.billingClient.queryInventory(true, moreSkus, new InventoryListener(this));
        }
    }

}
