package com.lorririo.vpn;

import android.widget.Toast;

/**
 * Posted to the service's main handler: shows the message as a toast and adds it to the
 * connection log.
 */
public class LogMessageTask implements Runnable {
    final VPNProxyServiceNio service;
    final String message;

    public LogMessageTask(VPNProxyServiceNio service, String message) {
        this.service = service;
        this.message = message;
    }

    /**
     * Must run on the main thread because of the toast; callers post it to a handler.
     */
    @Override
    public void run() {
        Toast.makeText(service, message, Toast.LENGTH_SHORT).show();
        service.logMessage(message);
    }
}
