/*
 * Snackbar action that opens the payment screen, using the activity held by the snackbar listener
 * that created it.
 */
package com.lorririo.lorririo;

import android.content.Intent;
import android.view.View;

/**
 * Class to hold the onclick event for premium upgrade
 */
class PremiumClickListener implements View.OnClickListener {
    final PremiumSnackbarListener owner;

    PremiumClickListener(PremiumSnackbarListener container) {
        this.owner = container;
    }

    @Override
    public void onClick(View v) {
        final Intent upgrade = new Intent(owner.activity, PaymentActivity.class);
        owner.activity.startActivity(upgrade);
    }
}
