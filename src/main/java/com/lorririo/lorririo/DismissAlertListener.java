package com.lorririo.lorririo;

import android.content.DialogInterface;

/**
 * Special listener for a class which has dialogs with just a dismiss button
 */
class DismissAlertListener implements DialogInterface.OnClickListener {
    final ToolbarActivity activity;

    DismissAlertListener(ToolbarActivity activity) {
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
