/*
 * Posted by ResolveListener at the start of each resolve result, to close the progress dialog.
 */
package com.lorririo.lorririo;

class DismissResolveRunnable implements Runnable {
    final ResolveListener listener;
    DismissResolveRunnable(ResolveListener listener){
        this.listener = listener;
    }

    @Override
    public void run() {
        listener.activity.progressDialog.dismiss();
    }
}
