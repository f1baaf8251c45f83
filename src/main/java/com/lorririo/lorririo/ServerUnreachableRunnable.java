/*
 * Posted by ActivateCallback after a network failure; it toasts the error and closes the progress
 * dialog.
 */
package com.lorririo.lorririo;

import android.widget.Toast;

class ServerUnreachableRunnable implements Runnable {
    final  ActivateCallback callback;
    ServerUnreachableRunnable(ActivateCallback callback){
        this.callback = callback;
    }

    @Override
    public void run() {
        Toast.makeText(callback.clickListener.activity,"Couldn't reach server. Try again later", Toast.LENGTH_SHORT).show();
        callback.clickListener.activity.progressDialog.dismiss();
    }
}
