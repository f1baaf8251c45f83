/*
 * Forwards start button clicks, with the clicked view, to MainActivity.onStartButtonClick.
 */
package com.lorririo.lorririo;

import android.view.View;

class StartButtonListener implements View.OnClickListener {

    final MainActivity activity;

    StartButtonListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.onStartButtonClick(view);
    }
}
