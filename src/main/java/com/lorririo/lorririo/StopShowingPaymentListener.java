/*
 * Saves the "don't show payment again" checkbox into the payment activity's preferences each time
 * it changes.
 */
package com.lorririo.lorririo;

import android.content.SharedPreferences;
import android.widget.CompoundButton;

class StopShowingPaymentListener implements CompoundButton.OnCheckedChangeListener {

    final PaymentActivity activity;

    StopShowingPaymentListener(PaymentActivity activity){
        this.activity = activity;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        SharedPreferences.Editor editor = activity.prefs.edit();
        editor.putBoolean("stop_showing_payment", isChecked);
        // apply writes in the background, so the UI thread does not wait.
        editor.apply();
    }
}
