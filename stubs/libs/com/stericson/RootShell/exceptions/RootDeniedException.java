package com.stericson.RootShell.exceptions;

/**
 * Stand-in for the RootShell library's RootDeniedException: a root shell was asked for while root
 * access is not given.
 */
public class RootDeniedException extends Exception {

    public RootDeniedException(String message) {
        super(message);
    }
}
