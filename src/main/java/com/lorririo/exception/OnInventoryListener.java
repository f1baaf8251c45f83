/*
 * Callback that takes a BillingResult together with the Inventory of SKU details and purchases.
 */
package com.lorririo.exception;

public interface OnInventoryListener {
    void onInventoryReceived(BillingResult result, Inventory inventory);
}
