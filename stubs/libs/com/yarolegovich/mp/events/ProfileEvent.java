package com.yarolegovich.mp.events;

/**
 * Stand-in for the material preference library's event that the current profile changed; it
 * carries the new profile's index.
 */
public class ProfileEvent {

    public final String profileIndex;

    public ProfileEvent(String profileIndex) {
        this.profileIndex = profileIndex;
    }
}
