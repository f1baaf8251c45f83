package com.lorririo.vpn;

/**
 * What the connection threads report back to the VPN service.
 */
public interface Callback2 {
    void logMessage(String message);
}
