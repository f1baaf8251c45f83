package com.lorririo.errors;

/**
 * Thrown when no VPN server address can be used, or the server gave no address for the interface.
 */
public class AddressConnectException extends Exception {
    /**
     * Both failure cases share this one fixed message.
     */
    public AddressConnectException() {
        super("Could not get a VPN server address");
    }
}
