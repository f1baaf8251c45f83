package com.yarolegovich.mp.io;

/**
 * Stand-in for the material preference library's user-input module's listener: onInput(value)
 * saves the value the user gave and refreshes the preference view.
 */
public interface UserInputModule {

    interface Listener<T> {
        void onInput(T value);
    }
}
