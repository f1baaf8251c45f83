/*
 * Callback that takes a Purchase and a BillingResult, in the reverse order from PurchaseCallback.
 */
package com.lorririo.exception;

public interface ResolveCallback {
    void onResolve(Purchase purchase, BillingResult result);
}
