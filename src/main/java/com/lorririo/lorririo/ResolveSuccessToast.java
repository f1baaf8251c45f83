package com.lorririo.lorririo;

import android.widget.Toast;

/**
 * Posted by ResolveListener to show a long toast with the success message it built.
 */
class ResolveSuccessToast implements Runnable {
    final String msg;
    final ResolveListener listener;
    ResolveSuccessToast(ResolveListener listener,String message){
        this.listener = listener;
        msg = message;
    }
    @Override
    public void run() {
        Toast.makeText(listener.activity, msg, Toast.LENGTH_LONG).show();
    }
}
