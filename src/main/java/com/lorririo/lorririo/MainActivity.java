/*
 * A button toggles the local proxy server. One press starts and binds ConnectionService, and the
 * next press unbinds and stops it. serviceBound decides which way a press goes, and the button's
 * text follows it.
 */
package com.lorririo.lorririo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

/**
 * The oldest main screen: one button that starts the local proxy server (ConnectionService) and
 * binds to it; a second press stops it.
 */
public class MainActivity extends Activity {
    boolean serviceBound = false;
    final MainServiceConnection serviceConnection = new MainServiceConnection(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        findViewById(R.id.start_button).setOnClickListener(new StartButtonListener(this));
    }

    void onStartButtonClick(View view) {
        Intent intent = new Intent(this, ConnectionService.class);
        // Unbinding comes before stopService because a bound service is not destroyed while a
        // client is still bound to it.
        if (serviceBound) {
            unbindService(serviceConnection);
            serviceBound = false;
            stopService(intent);
            ((Button) view).setText("Start Server");
        } else {
            // The service is started as well as bound, so it keeps running after this screen
            // unbinds or goes away.
            startService(intent);
            bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
            ((Button) view).setText("Stop Server");
        }
    }
}
