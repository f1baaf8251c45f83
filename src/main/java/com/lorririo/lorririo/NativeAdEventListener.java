/*
 * Event listener that NativeAdLoadListener attaches to each loaded native ad; impressions and
 * clicks are received but nothing is done with them.
 */
package com.lorririo.lorririo;

import android.view.View;

import com.mopub.nativeads.NativeAd;

class NativeAdEventListener implements NativeAd.MoPubNativeEventListener {

    final NativeAdLoadListener adListener;

    NativeAdEventListener(NativeAdLoadListener listener) {
        adListener = listener;
    }

    @Override
    public void onImpression(View view) {

    }

    @Override
    public void onClick(View view) {

    }
}
