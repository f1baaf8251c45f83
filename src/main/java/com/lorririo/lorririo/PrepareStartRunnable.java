/*
 * Prepares the proxy tools on a worker thread before first use. It announces the start, copies the
 * assets, marks six tool files as owner-only executables through root, starts the HTTP proxy
 * script on the given port, announces the stop, and records that the move is done.
 */
package com.lorririo.lorririo;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.stericson.RootShell.execution.Command;

class PrepareStartRunnable implements Runnable {
    final ConnectionService service;
    final int port;

    PrepareStartRunnable(ConnectionService service, int port) {
        this.service = service;
        this.port = port;
    }

    @Override
    public void run() {
        LocalBroadcastManager manager = LocalBroadcastManager.getInstance(service);

        // Local broadcasts stay within the app; PREPARE_START and PREPARE_STOP bracket the whole
        // preparation.
        manager.sendBroadcast(new Intent("com.lorririo.lorririo.PREPARE_START"));
        service.copyAssets();

        // Every path is built as appDataPath plus a file name, so appDataPath has to end with a
        // separator.
        Command command = new Command(10,
                String.format("chmod 700 %siptables", ConnectionService.appDataPath),
                String.format("chmod 700 %sredsocks", ConnectionService.appDataPath),
                String.format("chmod 700 %sproxy.sh", ConnectionService.appDataPath),
                String.format("chmod 700 %scntlm", ConnectionService.appDataPath),
                String.format("chmod 700 %sstunnel", ConnectionService.appDataPath),
                String.format("chmod 700 %sshrpx", ConnectionService.appDataPath));
        service.runRootCommand(command);
        Command httpCommand = new Command(9, ConnectionService.appDataPath + String.format("proxy.sh start http 127.0.0.1 %s false \"%s\" \"%s\" ", port, "", ""));
        service.runRootCommand(httpCommand);
        manager.sendBroadcast(new Intent("com.lorririo.lorririo.PREPARE_STOP"));
        // Set last, after both root commands have been issued.
        AppPrefs.setAlreadyMoved(true);
    }
}
