package com.lorririo.errors;

/**
 * Thrown when the user's HTTP proxy does not open a tunnel to the VPN server.
 */
public class ProxyConnectException extends Exception {
    /**
     * The caller's message carries the detail of the proxy's failure.
     */
    public ProxyConnectException(String message) {
        super(message);
    }
}
