package com.lorririo.errors;

/**
 * Thrown when the VPN server's configuration reply does not arrive in time or cannot be read.
 */
public class ConfigReceiveException extends Exception {
    /**
     * A late reply and an unreadable one share this fixed message.
     */
    public ConfigReceiveException() {
        super("Connection Timeout");
    }
}
