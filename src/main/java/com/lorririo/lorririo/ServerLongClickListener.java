/*
 * A long press on the server spinner shows a toast and starts downloadServerList.
 */
package com.lorririo.lorririo;

import android.view.View;
import android.widget.Toast;

class ServerLongClickListener implements View.OnLongClickListener {
    final ServerSpinner spinner;
    ServerLongClickListener(ServerSpinner spinner){
        this.spinner = spinner;
    }
    @Override
    public boolean onLongClick(View v) {
        Toast.makeText(spinner.getContext(), "refreshing servers", Toast.LENGTH_SHORT).show();
        spinner.downloadServerList();
        // Returning true consumes the long press, so no click follows it.
        return true;
    }
}
