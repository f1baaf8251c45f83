/*
 * A dialog button handler that only closes the dialog that was clicked, whichever button it was.
 */
package com.lorririo.lorririo;

import android.content.DialogInterface;

class DialogDismissListener implements DialogInterface.OnClickListener {

    final PaymentActivity activity;

    DialogDismissListener(PaymentActivity activity){
        this.activity = activity;
    }
    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
