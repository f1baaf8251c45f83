/*
 * Dialog button listener that cancels its dialog, so any cancel listener set on the dialog also
 * runs, unlike a plain dismiss.
 */
package com.lorririo.lorririo;

import android.content.DialogInterface;

/**
 * Special listener for a dialog's cancel button
 */
class CancelDialogListener implements DialogInterface.OnClickListener {
    final ToolbarActivity activity;

    CancelDialogListener(ToolbarActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
    }
}
