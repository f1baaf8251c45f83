/*
 * Prepends each LOG broadcast's message to the home log view, newest first, capped at 1500
 * characters.
 */
package com.lorririo.lorririo;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class HomeLogReceiver extends BroadcastReceiver {

    final HomeFragment home;

    HomeLogReceiver(HomeFragment home) {
        this.home = home;
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        String action = intent.getAction();

        if(action.equals("com.lorririo.lorririo.LOG")) {
            String logMessage = intent.getStringExtra("logmessage");

            logMessage += home.logView.getText().toString();

            // Keeps the first 1500 characters, so the oldest text is cut: 1490 characters shown
            // plus 20 new gives 1510, and the last 10 old characters are dropped.
            if(logMessage.length() > 1500)
                logMessage = logMessage.substring(0, 1500);

            home.logView.setText(logMessage);
        }
    }
}
