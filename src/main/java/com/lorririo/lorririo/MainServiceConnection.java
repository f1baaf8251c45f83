/*
 * Keeps MainActivity.serviceBound in step with the service binding: true once connected, false
 * when the connection is lost.
 */
package com.lorririo.lorririo;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

class MainServiceConnection implements ServiceConnection {

    final MainActivity activity;

    MainServiceConnection(MainActivity activity) {

        this.activity = activity;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder binder) {
        // The cast throws ClassCastException if the service returns any other binder type.
        ServiceBinder b = (ServiceBinder) binder;

        this.activity.serviceBound = true;
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        this.activity.serviceBound = false;
    }
}
