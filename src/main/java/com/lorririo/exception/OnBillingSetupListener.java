/*
 * Callback that takes the BillingResult once billing setup has finished.
 */
package com.lorririo.exception;

public interface OnBillingSetupListener {
    void onSetupFinished(BillingResult result);
}
