package com.mopub.mobileads;

import android.app.Activity;

/**
 * Stand-in for the MoPub ad SDK's full-screen ad. No ad is served here: load() reports "no fill"
 * to the listener, so there is never an ad to show.
 */
public class MoPubInterstitial {

    public interface InterstitialAdListener {
        void onInterstitialLoaded(MoPubInterstitial interstitial);

        void onInterstitialFailed(MoPubInterstitial interstitial, MoPubErrorCode errorCode);

        void onInterstitialShown(MoPubInterstitial interstitial);

        void onInterstitialClicked(MoPubInterstitial interstitial);

        void onInterstitialDismissed(MoPubInterstitial interstitial);
    }

    private InterstitialAdListener listener = null;

    public MoPubInterstitial(Activity activity, String adUnitId) {
    }

    public void setInterstitialAdListener(InterstitialAdListener listener) {
        this.listener = listener;
    }

    public void load() {
        // Fails at once, synchronously; MoPub requests over the network and reports later.
        if (listener != null)
            listener.onInterstitialFailed(this, MoPubErrorCode.NETWORK_NO_FILL);
    }

    /**
     * Nothing is ever loaded, so nothing is shown.
     */
    public boolean show() {
        return false;
    }

    public void destroy() {
    }
}
