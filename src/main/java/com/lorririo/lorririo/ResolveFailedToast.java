/*
 * Posted to the UI thread by ResolveListener to toast that resolving a purchase failed.
 */
package com.lorririo.lorririo;

import android.widget.Toast;

class ResolveFailedToast implements Runnable {
    final  ResolveListener listener;
    ResolveFailedToast(ResolveListener listener){
        this.listener = listener;
    }

    @Override
    public void run() {
        Toast.makeText(listener.activity,"Resolving failed",Toast.LENGTH_SHORT).show();
    }
}
