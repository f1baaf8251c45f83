package com.lorririo.vpn;

/**
 * What the connection threads report back to the VPN service.
 */
public interface LogCallback {
    /**
     * Called on the caller's thread, e.g. ConnectionFactory's own, not the main thread.
     */
    void logMessage(String message);
}
