package com.lorririo.exception;

/**
 * Outcome of a billing call: a response code (0 is success) and its message.
 */
public class BillingResult {
    /**
     * Only this code counts as success; every other code, negative ones included, is a failure.
     */
    public static final int OK = 0;
    final int response;
    final String message;

    public BillingResult(int response, String message) {
        this.response = response;
        this.message = message;
    }

    public boolean isSuccess() {
        return response == OK;
    }

    public boolean isFailure() {
        return !isSuccess();
    }

    @Override
    public String toString() {
        // Example: message "Item owned" with code 7 prints "Item owned (response 7)".
        return message + " (response " + response + ")";
    }
}
