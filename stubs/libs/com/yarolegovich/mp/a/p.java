package com.yarolegovich.mp.a;

/**
 * Stand-in for the material preference library's user-input listener (obfuscated name, used by
 * the callers): b(value) saves the value the user gave and refreshes the preference view.
 */
public interface p {
    void b(String value);
}
