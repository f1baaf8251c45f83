package com.lorririo.lorririo;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

/**
 * The update dialog's "Get Update" button: opens the app's store page.
 */
class GetUpdateClickListener implements DialogInterface.OnClickListener {
    final ToolbarActivity activity;

    GetUpdateClickListener(ToolbarActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The activity starts the intent because the listener is not a Context.
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + activity.getPackageName())));
    }
}
