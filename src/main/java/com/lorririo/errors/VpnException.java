package com.lorririo.errors;

/**
 * Thrown when the tunnel to the VPN server cannot be set up: the header tweak request is refused
 * or the handshake cannot be made.
 */
public class VpnException extends Exception {
    /**
     * The message tells which step failed: the header tweak or the handshake.
     */
    public VpnException(String message) {
        super(message);
    }
}
