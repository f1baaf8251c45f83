package com.yarolegovich.mp.events;

/**
 * Stand-in for the material preference library's event hub: put(event) announces a profile change
 * to the subscriber, on the caller's thread. There is one subscriber at a time; a new one
 * replaces the last.
 */
public class PrefsFactory {

    public interface Subscriber {
        void onEvent(ProfileEvent event);
    }

    private static final PrefsFactory instance = new PrefsFactory();

    private Subscriber subscriber = null;

    public static PrefsFactory getInstance() {
        return instance;
    }

    public void setSubscriber(Subscriber subscriber) {
        this.subscriber = subscriber;
    }

    public void put(ProfileEvent event) {
        if (subscriber != null)
            subscriber.onEvent(event);
    }
}
