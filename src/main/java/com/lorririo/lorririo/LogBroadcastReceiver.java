/*
 * Updates LogActivity from local broadcasts. LOG messages are prepended to its log text and capped
 * at 900 characters, while DOWNLOAD and UPLOAD add the "transferred" count to the activity's byte
 * totals and refresh the matching label.
 */
package com.lorririo.lorririo;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class LogBroadcastReceiver extends BroadcastReceiver {

    final LogActivity activity;

    LogBroadcastReceiver(LogActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        String action = intent.getAction();

        if(action.equals("com.lorririo.lorririo.LOG")) {
            String logMessage = intent.getStringExtra("logmessage");

            logMessage += this.activity.logText.getText().toString();

            // Trims the end, so the oldest text is dropped first.
            if(logMessage.length() > 900)
                logMessage = logMessage.substring(0, 900);

            this.activity.logText.setText(logMessage);
        } else if(action.equals("com.lorririo.lorririo.DOWNLOAD")) {
            // A missing extra counts as 0.
            int transferred = intent.getIntExtra("transferred", 0);

            this.activity.downloadedBytes += transferred;

            this.activity.downloadedText.setText(this.activity.formatBytes(AppPrefs.downloadedBytes));
        } else if(action.equals("com.lorririo.lorririo.UPLOAD")) {
            int transferred = intent.getIntExtra("transferred", 0);

            this.activity.uploadedBytes += transferred;

            this.activity.uploadedText.setText(this.activity.formatBytes(AppPrefs.uploadedBytes));
        }
    }
}
