package com.lorririo.lorririo;

import android.content.DialogInterface;

/**
 * Special listener for the second dismiss dialog button event
 */
class DismissDialogListener2 implements DialogInterface.OnClickListener {
    final ToolbarActivity activity;

    DismissDialogListener2(ToolbarActivity activity) {
        this.activity = activity;
    }

    /**
     * Only dismisses the dialog; the activity reference is not used.
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
