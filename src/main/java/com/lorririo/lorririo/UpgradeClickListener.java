/*
 * Opens the payment screen when the upgrade view is tapped, starting it from the activity held by
 * the update receiver.
 */
package com.lorririo.lorririo;

import android.content.Intent;
import android.view.View;

class UpgradeClickListener implements View.OnClickListener {

    final NewMainActivity.UpdateReceiver receiver;

    UpgradeClickListener(NewMainActivity.UpdateReceiver receiver){
        this.receiver = receiver;
    }

    @Override
    public void onClick(View v) {
        receiver.activity.startActivity(new Intent(receiver.activity, PaymentActivity.class));
    }
}
