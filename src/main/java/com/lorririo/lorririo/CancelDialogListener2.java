package com.lorririo.lorririo;

import android.content.DialogInterface;

/**
 * Special listener for the second cancel dialog button event
 */
class CancelDialogListener2 implements DialogInterface.OnClickListener {
    final ToolbarActivity activity;

    CancelDialogListener2(ToolbarActivity activity) {
        this.activity = activity;
    }

    /**
     * Cancels rather than dismisses, so any cancel listener on the dialog also runs.
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
    }
}
