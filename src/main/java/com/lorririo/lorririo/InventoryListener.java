/*
 * Handles the inventory reply: it always closes the progress dialog, then either gives up on
 * failure or stores the inventory and fills the UI. It reaches the activity through the
 * BillingSetupListener that made the request.
 */
package com.lorririo.lorririo;

import android.widget.Toast;

import com.lorririo.exception.BillingResult;
import com.lorririo.exception.Inventory;
import com.lorririo.exception.OnInventoryListener;

class InventoryListener implements OnInventoryListener {
    final BillingSetupListener parent;


    InventoryListener(BillingSetupListener parent) {
        this.parent = parent;
    }

    @Override
    public void onInventoryReceived(BillingResult result, Inventory inventory) {
        // Dismissed before any other check, so the dialog also closes on the early return below.
        parent.activity.progressDialog.dismiss();
        if (parent.activity.billingClient == null) return;
        else if (result.isFailure()) {
            Toast.makeText(parent.activity, "Couldn't get inventory", Toast.LENGTH_SHORT).show();
            parent.activity.finish();
        } else {
            // Stored before updateUi so the refresh sees the new inventory.
            parent.activity.inventory = inventory;
            parent.activity.updateUi();
            String secondaryPrice = inventory.getSkuDetails(parent.activity.otherMonthSku).getPrice();
            String primaryPrice = inventory.getSkuDetails(parent.activity.otherYearSku).getPrice();
            // The otherMonthSku price goes to primaryPriceText and the otherYearSku price goes to
            // secondaryPriceText.
            parent.activity.primaryPriceText.setText(secondaryPrice);
            parent.activity.secondaryPriceText.setText(primaryPrice);
        }
    }
}
