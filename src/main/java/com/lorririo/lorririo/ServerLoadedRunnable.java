/*
 * Posted after a successful download: it reloads the spinner's items from storage and toasts that
 * the servers were loaded.
 */
package com.lorririo.lorririo;

import android.widget.Toast;

class ServerLoadedRunnable implements Runnable {
    final  ServerRefreshCallback callback;
    ServerLoadedRunnable(ServerRefreshCallback callback){
        this.callback = callback;
    }
    @Override
    public void run() {
        // Items are read from what ServerRefreshCallback stored under dataKey, so this must run
        // after that write.
        callback.spinner.loadItems();
        Toast.makeText(callback.spinner.getContext(),"Servers loaded", Toast.LENGTH_SHORT).show();
    }
}
