/*
 * Interstitial ad callbacks for LogActivity: the ad is shown as soon as it finishes loading, and
 * failure, show, click and dismiss events are ignored.
 */
package com.lorririo.lorririo;

import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubInterstitial;

class LogInterstitialListener implements MoPubInterstitial.InterstitialAdListener {

    final LogActivity activity;

    LogInterstitialListener(LogActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onInterstitialLoaded(MoPubInterstitial interstitial) {
        // Shows the ad whenever loading completes, with no further step needed.
        interstitial.show();
    }

    @Override
    public void onInterstitialFailed(MoPubInterstitial interstitial, MoPubErrorCode errorCode) {
    }

    @Override
    public void onInterstitialShown(MoPubInterstitial interstitial) {
    }

    @Override
    public void onInterstitialClicked(MoPubInterstitial interstitial) {
    }

    @Override
    public void onInterstitialDismissed(MoPubInterstitial interstitial) {
    }
}
