/*
 * Receives native ad load results for VpnSettingsFragment and puts a loaded ad into the given card
 * view.
 */
package com.lorririo.lorririo;

import android.support.v7.widget.CardView;
import android.view.View;

import com.mopub.nativeads.MoPubNative;
import com.mopub.nativeads.NativeAd;
import com.mopub.nativeads.NativeErrorCode;

class NativeAdLoadListener implements MoPubNative.MoPubNativeNetworkListener {

    final VpnSettingsFragment fragment;
    final CardView adContainer;

    NativeAdLoadListener(VpnSettingsFragment fragment, CardView adContainer) {

        this.fragment = fragment;
        this.adContainer = adContainer;
    }

    @Override
    public void onNativeLoad(NativeAd nativeAd) {
        nativeAd.setMoPubNativeEventListener(new NativeAdEventListener(this));

        // Renders the ad into the container, then calls prepare on the same view; the card is made
        // visible only after both steps.
        nativeAd.renderAdView(adContainer);
        nativeAd.prepare(adContainer);

        adContainer.setVisibility(View.VISIBLE);
    }

    @Override
    public void onNativeFail(NativeErrorCode errorCode) {
    }
}
