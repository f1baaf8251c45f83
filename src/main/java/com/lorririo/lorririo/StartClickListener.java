package com.lorririo.lorririo;

import android.view.View;

/**
 * Forwards clicks to MainActivity.onStartButtonClick.
 */
class StartClickListener implements View.OnClickListener {

    final MainActivity activity;

    StartClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.onStartButtonClick(view);
    }
}
