/*
 * Cancel listener for a WifiDirectActivity dialog; cancelling runs no code here.
 */
package com.lorririo.lorririo;

import android.content.DialogInterface;

class WifiDirectCancelListener implements DialogInterface.OnCancelListener {

    final WifiDirectActivity activity;

    WifiDirectCancelListener(WifiDirectActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCancel(DialogInterface dialog) {

    }
}
