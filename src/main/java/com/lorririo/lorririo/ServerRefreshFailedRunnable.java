/*
 * Posted by ServerRefreshCallback to toast that the server list could not be downloaded.
 */
package com.lorririo.lorririo;

import android.widget.Toast;

class ServerRefreshFailedRunnable implements Runnable {
    final  ServerRefreshCallback callback;
    ServerRefreshFailedRunnable(ServerRefreshCallback callback){
        this.callback = callback;
    }
    @Override
    public void run() {
        Toast.makeText(callback.spinner.getContext(),"Server refresh failed",Toast.LENGTH_SHORT).show();
    }
}
