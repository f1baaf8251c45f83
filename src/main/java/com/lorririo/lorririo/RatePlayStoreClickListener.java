package com.lorririo.lorririo;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

/**
 * The rate dialog's "Rate" button: opens the app's store page to rate it.
 */
class RatePlayStoreClickListener implements DialogInterface.OnClickListener {
    final ToolbarActivity activity;

    RatePlayStoreClickListener(ToolbarActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + activity.getPackageName())));
    }
}
