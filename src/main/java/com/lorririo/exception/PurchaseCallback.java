/*
 * Callback that takes a purchase attempt's BillingResult along with its Purchase.
 */
package com.lorririo.exception;

public interface PurchaseCallback {
    void onPurchase(BillingResult result, Purchase purchase);
}
