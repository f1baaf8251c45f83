/*
 * Four connection lifecycle states, each paired with a numeric code from 1 to 4 in declaration
 * order.
 */
package com.lorririo.lorririo;

/**
 * Enum to hold connection states
 */
public enum ConnectionState {
    Starting(1), Started(2), Stopping(3), Stopped(4);
    private int code = 1;

    ConnectionState(int code) {
        this.code = code;
    }

    public static ConnectionState[] valuesCopy() {
        return values().clone();
    }
}
